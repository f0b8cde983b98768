/*
 * Describes one future firing as a mutable bean: when it fires, the full job detail object, the
 * trigger named by group name and name, and two job data maps. Properties are set through setters
 * or through with-methods that return this, and QuartzPlannedJobExecutions gathers instances into
 * a list.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

import java.util.Calendar;

/**
 * A planned (future) execution of a job by a trigger.
 */
public class QuartzPlannedJobExecution
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private Calendar fireTime;
  /**
   * The job is held as a QuartzJobDetail object while the trigger is only named by strings, so
   * identifying the trigger means matching both triggerGroupName and triggerName.
   */
  private QuartzJobDetail jobDetail;
  private String triggerGroupName;
  private String triggerName;
  private QuartzJobDataMap triggerJobDataMap;
  /**
   * Nothing here derives the merged map from the trigger map and the job detail. Both maps are
   * stored exactly as set and may differ or be null.
   */
  private QuartzJobDataMap mergedJobDataMap;

  public Calendar getFireTime()
  {
    return fireTime;
  }

  public void setFireTime( Calendar value )
  {
    this.fireTime = value;
  }

  public QuartzPlannedJobExecution withFireTime( Calendar value )
  {
    setFireTime( value );
    return this;
  }

  public QuartzJobDetail getJobDetail()
  {
    return jobDetail;
  }

  public void setJobDetail( QuartzJobDetail value )
  {
    this.jobDetail = value;
  }

  public QuartzPlannedJobExecution withJobDetail( QuartzJobDetail value )
  {
    setJobDetail( value );
    return this;
  }

  public String getTriggerGroupName()
  {
    return triggerGroupName;
  }

  public void setTriggerGroupName( String value )
  {
    this.triggerGroupName = value;
  }

  public QuartzPlannedJobExecution withTriggerGroupName( String value )
  {
    setTriggerGroupName( value );
    return this;
  }

  public String getTriggerName()
  {
    return triggerName;
  }

  public void setTriggerName( String value )
  {
    this.triggerName = value;
  }

  public QuartzPlannedJobExecution withTriggerName( String value )
  {
    setTriggerName( value );
    return this;
  }

  public QuartzJobDataMap getTriggerJobDataMap()
  {
    return triggerJobDataMap;
  }

  public void setTriggerJobDataMap( QuartzJobDataMap value )
  {
    this.triggerJobDataMap = value;
  }

  public QuartzPlannedJobExecution withTriggerJobDataMap( QuartzJobDataMap value )
  {
    setTriggerJobDataMap( value );
    return this;
  }

  public QuartzJobDataMap getMergedJobDataMap()
  {
    return mergedJobDataMap;
  }

  public void setMergedJobDataMap( QuartzJobDataMap value )
  {
    this.mergedJobDataMap = value;
  }

  public QuartzPlannedJobExecution withMergedJobDataMap( QuartzJobDataMap value )
  {
    setMergedJobDataMap( value );
    return this;
  }
}
