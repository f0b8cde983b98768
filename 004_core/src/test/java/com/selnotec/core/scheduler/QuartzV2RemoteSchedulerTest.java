/*
 * Runs the shared remote scheduler tests against one host JVM of the v2_2_x line on Quartz 2.2.3,
 * which is started before all the tests and stopped after them, and reports Quartz major 2.
 */
package com.selnotec.core.scheduler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Quartz 2.2.3: the V2 connector.
 */
class QuartzV2RemoteSchedulerTest
  extends AbstractRemoteSchedulerTest
{
  private static HostProcess host;

  @BeforeAll
  static void startHost()
    throws Exception
  {
    host = HostProcess.start( "v2_2_x", "2.2.3" );
  }

  @AfterAll
  static void stopHost()
    throws Exception
  {
    host.stop();
  }

  @Override
  HostProcess host()
  {
    return host;
  }

  @Override
  Integer quartzMajor()
  {
    return 2;
  }
}
