/*
 * Stand-in for the maker's agent (not available): the scheduler lifecycle event (newer API).
 */
package com.selnotec.agent.api.scheduler.quartz.scheduler;

import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;

/**
 * A scheduler that started, went to stand-by or shut down.
 */
public class QuartzSchedulerLifecycleEvent
  extends QuartzEvent
{
  private QuartzSchedulerLifecycleEventType lifecycleEventType;

  public QuartzSchedulerLifecycleEventType getLifecycleEventType()
  {
    return lifecycleEventType;
  }

  public void setLifecycleEventType( QuartzSchedulerLifecycleEventType lifecycleEventType )
  {
    this.lifecycleEventType = lifecycleEventType;
  }
}
