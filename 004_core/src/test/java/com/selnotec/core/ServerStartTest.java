package com.selnotec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.api.web.initializer.IApplicationInitializer;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The server's own context, as web.xml loads it, on the test work directory.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class ServerStartTest
{
  @Autowired
  private IApplicationInitializer applicationInitializer;

  @Autowired
  private Scheduler internalScheduler;

  @Test
  void startsFromTheWorkDirectoryAndRunsTheInternalScheduler()
    throws Exception
  {
    assertEquals( new File( System.getProperty( "selnotec-web.work.dir" ), "tmp" ).getAbsoluteFile(),
                  applicationInitializer.getTempDir().getAbsoluteFile() );
    assertEquals( "8080", applicationInitializer.getNonDefaultConfigProperties().getProperty( "server.http.port" ) );

    // started by the startup task t90, not by itself
    assertTrue( internalScheduler.isStarted() );
    assertFalse( internalScheduler.isInStandbyMode() );
  }
}
