package com.selnotec.api.agent.scheduler.quartz.v1_8_x;

import com.selnotec.host.AbstractHostTest;

/**
 * The agent side of Quartz line v1_8_x, run in the host with this line's Quartz.
 */
class HostTest
  extends AbstractHostTest
{
}
