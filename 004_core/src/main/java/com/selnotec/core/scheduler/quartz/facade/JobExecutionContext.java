/*
 * Mutable holder for one job execution, filled through setters and read through getters, with no
 * checks. Every field starts null and stays null until it is set. Boolean and Integer wrappers
 * keep a missing value apart from false or 0. It shares its simple name with Quartz's own
 * JobExecutionContext, which AbstractJob uses, so code that needs both must qualify one of them.
 */
package com.selnotec.core.scheduler.quartz.facade;

import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;

import java.util.Calendar;

/**
 * A job execution as the Quartz scheduler MBean lists it among its currently executing jobs.
 */
public class JobExecutionContext
{
  /**
   * Job group and job name together identify the job that is running.
   */
  private String jobGroupName;
  private String jobName;
  /**
   * Group and name of the trigger that fired this execution.
   */
  private String triggerGroupName;
  private String triggerName;
  /**
   * Job data held in the domain form rather than as a Quartz map.
   */
  private QuartzJobDataMap jobDataMap;
  private String calendarName;
  /**
   * Null when the listing did not report whether the execution is a recovery.
   */
  private Boolean recovering;
  private Integer refireCount;
  /**
   * The actual and the scheduled fire time are kept apart, so a late firing shows as a difference
   * between the two.
   */
  private Calendar fireTime;
  private Calendar scheduledFireTime;
  /**
   * Previous and next fire times may stay null when there is none.
   */
  private Calendar previousFireTime;
  private Calendar nextFireTime;
  /**
   * Kept as a plain string with no check of its form.
   */
  private String fireInstanceId;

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

  public QuartzJobDataMap getJobDataMap()
  {
    return jobDataMap;
  }

  public void setJobDataMap( QuartzJobDataMap jobDataMap )
  {
    this.jobDataMap = jobDataMap;
  }

  public String getCalendarName()
  {
    return calendarName;
  }

  public void setCalendarName( String calendarName )
  {
    this.calendarName = calendarName;
  }

  public Boolean getRecovering()
  {
    return recovering;
  }

  public void setRecovering( Boolean recovering )
  {
    this.recovering = recovering;
  }

  public Integer getRefireCount()
  {
    return refireCount;
  }

  public void setRefireCount( Integer refireCount )
  {
    this.refireCount = refireCount;
  }

  /**
   * Returns the stored Calendar itself, so changing it changes this object.
   */
  public Calendar getFireTime()
  {
    return fireTime;
  }

  /**
   * Keeps the caller's Calendar instance, not a copy.
   */
  public void setFireTime( Calendar fireTime )
  {
    this.fireTime = fireTime;
  }

  public Calendar getScheduledFireTime()
  {
    return scheduledFireTime;
  }

  public void setScheduledFireTime( Calendar scheduledFireTime )
  {
    this.scheduledFireTime = scheduledFireTime;
  }

  public Calendar getPreviousFireTime()
  {
    return previousFireTime;
  }

  public void setPreviousFireTime( Calendar previousFireTime )
  {
    this.previousFireTime = previousFireTime;
  }

  public Calendar getNextFireTime()
  {
    return nextFireTime;
  }

  public void setNextFireTime( Calendar nextFireTime )
  {
    this.nextFireTime = nextFireTime;
  }

  public String getFireInstanceId()
  {
    return fireInstanceId;
  }

  public void setFireInstanceId( String fireInstanceId )
  {
    this.fireInstanceId = fireInstanceId;
  }
}
