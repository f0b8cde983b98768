/*
 * Stand-in for the maker's agent (not available): a trigger misfire as the agent keeps it.
 */
package com.selnotec.agent.scheduler.quartz;

import com.selnotec.agent.api.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.agent.api.scheduler.quartz.trigger.QuartzTriggerMisfiredEvent;

import java.util.Calendar;

import javax.management.ObjectName;

/**
 * A trigger that missed its fire time.
 */
public class QuartzTriggerMisfire
{
  private final long id;

  private final Calendar detectedAt = Calendar.getInstance();

  private final ObjectName schedulerObjectName;

  private final String triggerGroupName;

  private final String triggerName;

  private final QuartzTriggerType triggerType;

  private final int triggerMisfireInstruction;

  private final String jobGroupName;

  private final String jobName;

  private final Calendar missedFireTime;

  QuartzTriggerMisfire( long id, QuartzTriggerMisfiredEvent event )
  {
    this.id = id;
    schedulerObjectName = event.getSchedulerObjectName();
    triggerGroupName = event.getTriggerGroupName();
    triggerName = event.getTriggerName();
    triggerType = event.getTriggerType();
    triggerMisfireInstruction = event.getTriggerMisfireInstruction();
    jobGroupName = event.getJobGroupName();
    jobName = event.getJobName();
    missedFireTime = event.getMissedFireTime();
  }

  public long getId()
  {
    return id;
  }

  /**
   * @return when the agent was told of the misfire.
   */
  public Calendar getDetectedAt()
  {
    return detectedAt;
  }

  public ObjectName getSchedulerObjectName()
  {
    return schedulerObjectName;
  }

  public String getTriggerGroupName()
  {
    return triggerGroupName;
  }

  public String getTriggerName()
  {
    return triggerName;
  }

  public QuartzTriggerType getTriggerType()
  {
    return triggerType;
  }

  public int getTriggerMisfireInstruction()
  {
    return triggerMisfireInstruction;
  }

  public String getJobGroupName()
  {
    return jobGroupName;
  }

  public String getJobName()
  {
    return jobName;
  }

  public Calendar getMissedFireTime()
  {
    return missedFireTime;
  }
}
