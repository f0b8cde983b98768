/*
 * Starts the server's full Spring context from its application context file. It then checks that
 * the initializer uses the work directory and its config, that the internal Quartz scheduler runs
 * with the expected set of jobs, and that a transactional service reads from the initial data.
 */
package com.selnotec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.api.web.initializer.IApplicationInitializer;

import com.selnotec.core.config.IApplicationConfigService;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;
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

  @Autowired
  private IApplicationConfigService applicationConfigService;

  @Test
  void startsFromTheWorkDirectoryAndRunsTheInternalScheduler()
    throws Exception
  {
    // The temp dir must be tmp under the directory named by the selnotec-web.work.dir system
    // property; both sides are made absolute, so a relative property value still compares equal.
    assertEquals( new File( System.getProperty( "selnotec-web.work.dir" ), "tmp" ).getAbsoluteFile(),
                  applicationInitializer.getTempDir().getAbsoluteFile() );
    // The port must come back among the non-default config properties with the value 8080.
    assertEquals( "8080", applicationInitializer.getNonDefaultConfigProperties().getProperty( "server.http.port" ) );

    // started by the startup task t90, not by itself
    assertTrue( internalScheduler.isStarted() );
    assertFalse( internalScheduler.isInStandbyMode() );

    // Job classes are compared by simple name in sorted sets, so neither the order of job keys nor
    // one class used in several groups matters, while an extra or missing class fails the test.
    Set<String> jobClasses = new TreeSet<>();
    for ( JobKey jobKey : internalScheduler.getJobKeys( GroupMatcher.anyJobGroup() ) )
      jobClasses.add( internalScheduler.getJobDetail( jobKey ).getJobClass().getSimpleName() );
    assertEquals( new TreeSet<>( Set.of( "AgentConnectionSyncJob", "AgentExecHistoryLogPurgingJob", "AgentExecHistoryPurgingJob",
                                         "AgentExecStatisticsJob", "AgentMessageProcessingJob", "AgentMessagePurgingJob",
                                         "AgentMisfiredTriggerPurgingJob", "AuditTrailPurgingJob", "RandomKeyJob",
                                         "UnlockUserAccountJob", "UpdateEndpointRegistryJob", "UserSessionJob" ) ),
                  jobClasses );

    // a service answers through its transaction, from the initial data
    assertNotNull( applicationConfigService.getTimeZone( "timeZone" ) );
  }
}
