package com.selnotec.api.agent.scheduler.quartz.v2_1_x;

import com.selnotec.host.AbstractHostTest;

/**
 * The agent side of Quartz line v2_1_x, run in the host with this line's Quartz.
 */
class HostTest
  extends AbstractHostTest
{
}
