/*
 * Stand-in for the maker's agent (not available): the trigger misfire event (newer API).
 */
package com.selnotec.agent.api.scheduler.quartz.trigger;

import com.selnotec.agent.api.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;

import java.util.Calendar;

/**
 * A trigger that missed its fire time.
 */
public class QuartzTriggerMisfiredEvent
  extends QuartzEvent
{
  private String triggerGroupName;

  private String triggerName;

  private QuartzTriggerType triggerType;

  private int triggerMisfireInstruction;

  private String jobGroupName;

  private String jobName;

  private Calendar missedFireTime;

  public String getTriggerGroupName()
  {
    return triggerGroupName;
  }

  public void setTriggerGroupName( String triggerGroupName )
  {
    this.triggerGroupName = triggerGroupName;
  }

  public String getTriggerName()
  {
    return triggerName;
  }

  public void setTriggerName( String triggerName )
  {
    this.triggerName = triggerName;
  }

  public QuartzTriggerType getTriggerType()
  {
    return triggerType;
  }

  public void setTriggerType( QuartzTriggerType triggerType )
  {
    this.triggerType = triggerType;
  }

  public int getTriggerMisfireInstruction()
  {
    return triggerMisfireInstruction;
  }

  public void setTriggerMisfireInstruction( int triggerMisfireInstruction )
  {
    this.triggerMisfireInstruction = triggerMisfireInstruction;
  }

  public String getJobGroupName()
  {
    return jobGroupName;
  }

  public void setJobGroupName( String jobGroupName )
  {
    this.jobGroupName = jobGroupName;
  }

  public String getJobName()
  {
    return jobName;
  }

  public void setJobName( String jobName )
  {
    this.jobName = jobName;
  }

  public Calendar getMissedFireTime()
  {
    return missedFireTime;
  }

  public void setMissedFireTime( Calendar missedFireTime )
  {
    this.missedFireTime = missedFireTime;
  }
}
