/*
 * Stand-in for the maker's agent (not available): the kinds of scheduler lifecycle event.
 */
package com.selnotec.agent.api.scheduler.quartz.scheduler;

public enum QuartzSchedulerLifecycleEventType
{
  STARTED,
  STANDBY,
  SHUTDOWN
}
