/*
 * Runs the shared remote scheduler tests against one host JVM of the v1_8_x line on Quartz 1.8.6,
 * which is started before all the tests and stopped after them, and reports Quartz major 1.
 */
package com.selnotec.core.scheduler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Quartz 1.8.6: the V1 connector.
 */
class QuartzV1RemoteSchedulerTest
  extends AbstractRemoteSchedulerTest
{
  private static HostProcess host;

  @BeforeAll
  static void startHost()
    throws Exception
  {
    host = HostProcess.start( "v1_8_x", "1.8.6" );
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
    return 1;
  }
}
