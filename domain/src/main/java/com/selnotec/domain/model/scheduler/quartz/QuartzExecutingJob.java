/*
 * Describes one running job as a set of nullable properties. These are the trigger and job detail
 * behind it, its exec type, job data map and calendar name, the identifiers of this firing, the
 * fire times around it, recovery and refire state, and the job chain link, if any. Each field has
 * a getter, a setter and a with-method that calls the setter and returns this for chained
 * building. Objects are held by reference, so changes made to the returned trigger, job detail or
 * data map show through this object.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.scheduler.ExecType;

import java.util.Calendar;

/**
 * A job that is executing in a Quartz scheduler.
 */
public class QuartzExecutingJob
  implements DomainModel
{
  /**
   * Serialization version. Java serialization rejects a stored instance whose number differs, so
   * changing it breaks reading earlier forms.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Held by reference along with jobDetail. This class does not copy them or check that the
   * trigger belongs to the job detail.
   */
  private QuartzTrigger trigger;
  private QuartzJobDetail jobDetail;
  private ExecType execType;
  /**
   * A field separate from the map inside jobDetail; nothing here keeps the two in step or merges
   * them.
   */
  private QuartzJobDataMap jobDataMap;
  private String calendarName;
  /**
   * Two distinct string identifiers, stored as given; neither is derived from the other.
   */
  private String fireInstanceId;
  private String jobExecutionId;
  /**
   * Four independent times. No order among scheduled, actual, previous and next fire time is
   * checked, and any of them may be null.
   */
  private Calendar fireTime;
  private Calendar scheduledFireTime;
  private Calendar nextFireTime;
  private Calendar previousFireTime;
  /**
   * Nullable wrappers, so unboxing a null recovering flag or refire count throws
   * NullPointerException.
   */
  private Boolean recovering;
  private Integer refireCount;
  /**
   * The three job chain fields are set or left null independently; this class does not require all
   * of them or none.
   */
  private Long jobChainId;
  private String jobChainFlowId;
  private Long jobChainSrcExecHistoryId;

  public QuartzTrigger getTrigger()
  {
    return trigger;
  }

  public void setTrigger( QuartzTrigger value )
  {
    this.trigger = value;
  }

  /**
   * Every with-method delegates to its setter and returns this, e.g. new
   * QuartzExecutingJob().withFireInstanceId( id ).withRefireCount( 0 ).
   */
  public QuartzExecutingJob withTrigger( QuartzTrigger value )
  {
    setTrigger( value );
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

  public QuartzExecutingJob withJobDetail( QuartzJobDetail value )
  {
    setJobDetail( value );
    return this;
  }

  public ExecType getExecType()
  {
    return execType;
  }

  public void setExecType( ExecType value )
  {
    this.execType = value;
  }

  public QuartzExecutingJob withExecType( ExecType value )
  {
    setExecType( value );
    return this;
  }

  public QuartzJobDataMap getJobDataMap()
  {
    return jobDataMap;
  }

  public void setJobDataMap( QuartzJobDataMap value )
  {
    this.jobDataMap = value;
  }

  public QuartzExecutingJob withJobDataMap( QuartzJobDataMap value )
  {
    setJobDataMap( value );
    return this;
  }

  public String getCalendarName()
  {
    return calendarName;
  }

  public void setCalendarName( String value )
  {
    this.calendarName = value;
  }

  public QuartzExecutingJob withCalendarName( String value )
  {
    setCalendarName( value );
    return this;
  }

  public String getFireInstanceId()
  {
    return fireInstanceId;
  }

  public void setFireInstanceId( String value )
  {
    this.fireInstanceId = value;
  }

  public QuartzExecutingJob withFireInstanceId( String value )
  {
    setFireInstanceId( value );
    return this;
  }

  public String getJobExecutionId()
  {
    return jobExecutionId;
  }

  public void setJobExecutionId( String value )
  {
    this.jobExecutionId = value;
  }

  public QuartzExecutingJob withJobExecutionId( String value )
  {
    setJobExecutionId( value );
    return this;
  }

  public Calendar getFireTime()
  {
    return fireTime;
  }

  public void setFireTime( Calendar value )
  {
    this.fireTime = value;
  }

  public QuartzExecutingJob withFireTime( Calendar value )
  {
    setFireTime( value );
    return this;
  }

  public Calendar getScheduledFireTime()
  {
    return scheduledFireTime;
  }

  public void setScheduledFireTime( Calendar value )
  {
    this.scheduledFireTime = value;
  }

  public QuartzExecutingJob withScheduledFireTime( Calendar value )
  {
    setScheduledFireTime( value );
    return this;
  }

  public Calendar getNextFireTime()
  {
    return nextFireTime;
  }

  public void setNextFireTime( Calendar value )
  {
    this.nextFireTime = value;
  }

  public QuartzExecutingJob withNextFireTime( Calendar value )
  {
    setNextFireTime( value );
    return this;
  }

  public Calendar getPreviousFireTime()
  {
    return previousFireTime;
  }

  public void setPreviousFireTime( Calendar value )
  {
    this.previousFireTime = value;
  }

  public QuartzExecutingJob withPreviousFireTime( Calendar value )
  {
    setPreviousFireTime( value );
    return this;
  }

  public Boolean getRecovering()
  {
    return recovering;
  }

  public void setRecovering( Boolean value )
  {
    this.recovering = value;
  }

  public QuartzExecutingJob withRecovering( Boolean value )
  {
    setRecovering( value );
    return this;
  }

  public Integer getRefireCount()
  {
    return refireCount;
  }

  public void setRefireCount( Integer value )
  {
    this.refireCount = value;
  }

  public QuartzExecutingJob withRefireCount( Integer value )
  {
    setRefireCount( value );
    return this;
  }

  public Long getJobChainId()
  {
    return jobChainId;
  }

  public void setJobChainId( Long value )
  {
    this.jobChainId = value;
  }

  public QuartzExecutingJob withJobChainId( Long value )
  {
    setJobChainId( value );
    return this;
  }

  public String getJobChainFlowId()
  {
    return jobChainFlowId;
  }

  public void setJobChainFlowId( String value )
  {
    this.jobChainFlowId = value;
  }

  public QuartzExecutingJob withJobChainFlowId( String value )
  {
    setJobChainFlowId( value );
    return this;
  }

  public Long getJobChainSrcExecHistoryId()
  {
    return jobChainSrcExecHistoryId;
  }

  public void setJobChainSrcExecHistoryId( Long value )
  {
    this.jobChainSrcExecHistoryId = value;
  }

  public QuartzExecutingJob withJobChainSrcExecHistoryId( Long value )
  {
    setJobChainSrcExecHistoryId( value );
    return this;
  }
}
