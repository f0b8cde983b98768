/*
 * Carries one set of execution figures for a time window: how many runs ended in success, veto or
 * error, the total time spent in each outcome, the average time per outcome, and the job and
 * trigger names the figures belong to. It is a mutable bean in which every field has a getter, a
 * setter and a with-method that calls the setter and returns this, so chained calls fill one
 * instance. The class computes nothing; every count, total and average is stored exactly as a
 * caller supplies it.
 */
package com.selnotec.domain.model.scheduler.quartz.stats;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.common.TimePeriodLength;

import java.util.Calendar;

/**
 * Execution statistics of a job or trigger (or of a whole scheduler) in one time period.
 */
public class QuartzExecStatData
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  /**
   * Together with periodStart, fixes the window the figures cover; neither field is checked
   * against the other.
   */
  private TimePeriodLength periodLength;
  /**
   * The setter keeps the Calendar passed in and the getter hands out that same object, so changing
   * it later through either reference moves this window's start.
   */
  private Calendar periodStart;
  /**
   * Boxed, so it can be null as well as true or false; a test such as if (getComplete()) throws
   * NullPointerException while it is unset.
   */
  private Boolean complete;
  /**
   * These four names are independent strings, all null until set; the class requires none of them
   * and does not check that the trigger names belong to the job names.
   */
  private String jobGroupName;
  private String jobName;
  private String triggerGroupName;
  private String triggerName;
  /**
   * The counts are boxed Integers, null until set; unboxing one, for example in countSuccess +
   * countError, throws NullPointerException if it was never filled.
   */
  private Integer countSuccess;
  private Integer countVeto;
  private Integer countError;
  /**
   * Stored on its own rather than summed: setting countSuccess or countError leaves it unchanged,
   * so after withCountSuccess(3).withCountError(2) it stays null until a caller sets it to 5.
   */
  private Integer countSuccessAndError;
  /**
   * The totals are boxed Longs held as given; the class attaches no unit to them.
   */
  private Long timeSuccess;
  private Long timeVeto;
  private Long timeError;
  private Long timeSuccessAndError;
  /**
   * The averages are not computed from the totals and counts: with timeSuccess 900 and
   * countSuccess 3, avgTimeSuccess stays null until a caller sets it, for instance to 300.
   */
  private Long avgTimeSuccess;
  private Long avgTimeVeto;
  private Long avgTimeError;
  private Long avgTimeSuccessAndError;

  public TimePeriodLength getPeriodLength()
  {
    return periodLength;
  }

  public void setPeriodLength( TimePeriodLength value )
  {
    this.periodLength = value;
  }

  public QuartzExecStatData withPeriodLength( TimePeriodLength value )
  {
    setPeriodLength( value );
    return this;
  }

  public Calendar getPeriodStart()
  {
    return periodStart;
  }

  public void setPeriodStart( Calendar value )
  {
    this.periodStart = value;
  }

  public QuartzExecStatData withPeriodStart( Calendar value )
  {
    setPeriodStart( value );
    return this;
  }

  public Boolean getComplete()
  {
    return complete;
  }

  public void setComplete( Boolean value )
  {
    this.complete = value;
  }

  public QuartzExecStatData withComplete( Boolean value )
  {
    setComplete( value );
    return this;
  }

  public String getJobGroupName()
  {
    return jobGroupName;
  }

  public void setJobGroupName( String value )
  {
    this.jobGroupName = value;
  }

  public QuartzExecStatData withJobGroupName( String value )
  {
    setJobGroupName( value );
    return this;
  }

  public String getJobName()
  {
    return jobName;
  }

  public void setJobName( String value )
  {
    this.jobName = value;
  }

  public QuartzExecStatData withJobName( String value )
  {
    setJobName( value );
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

  public QuartzExecStatData withTriggerGroupName( String value )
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

  public QuartzExecStatData withTriggerName( String value )
  {
    setTriggerName( value );
    return this;
  }

  public Integer getCountSuccess()
  {
    return countSuccess;
  }

  public void setCountSuccess( Integer value )
  {
    this.countSuccess = value;
  }

  public QuartzExecStatData withCountSuccess( Integer value )
  {
    setCountSuccess( value );
    return this;
  }

  public Integer getCountVeto()
  {
    return countVeto;
  }

  public void setCountVeto( Integer value )
  {
    this.countVeto = value;
  }

  public QuartzExecStatData withCountVeto( Integer value )
  {
    setCountVeto( value );
    return this;
  }

  public Integer getCountError()
  {
    return countError;
  }

  public void setCountError( Integer value )
  {
    this.countError = value;
  }

  public QuartzExecStatData withCountError( Integer value )
  {
    setCountError( value );
    return this;
  }

  public Integer getCountSuccessAndError()
  {
    return countSuccessAndError;
  }

  public void setCountSuccessAndError( Integer value )
  {
    this.countSuccessAndError = value;
  }

  public QuartzExecStatData withCountSuccessAndError( Integer value )
  {
    setCountSuccessAndError( value );
    return this;
  }

  public Long getTimeSuccess()
  {
    return timeSuccess;
  }

  public void setTimeSuccess( Long value )
  {
    this.timeSuccess = value;
  }

  public QuartzExecStatData withTimeSuccess( Long value )
  {
    setTimeSuccess( value );
    return this;
  }

  public Long getTimeVeto()
  {
    return timeVeto;
  }

  public void setTimeVeto( Long value )
  {
    this.timeVeto = value;
  }

  public QuartzExecStatData withTimeVeto( Long value )
  {
    setTimeVeto( value );
    return this;
  }

  public Long getTimeError()
  {
    return timeError;
  }

  public void setTimeError( Long value )
  {
    this.timeError = value;
  }

  public QuartzExecStatData withTimeError( Long value )
  {
    setTimeError( value );
    return this;
  }

  public Long getTimeSuccessAndError()
  {
    return timeSuccessAndError;
  }

  public void setTimeSuccessAndError( Long value )
  {
    this.timeSuccessAndError = value;
  }

  public QuartzExecStatData withTimeSuccessAndError( Long value )
  {
    setTimeSuccessAndError( value );
    return this;
  }

  public Long getAvgTimeSuccess()
  {
    return avgTimeSuccess;
  }

  public void setAvgTimeSuccess( Long value )
  {
    this.avgTimeSuccess = value;
  }

  public QuartzExecStatData withAvgTimeSuccess( Long value )
  {
    setAvgTimeSuccess( value );
    return this;
  }

  public Long getAvgTimeVeto()
  {
    return avgTimeVeto;
  }

  public void setAvgTimeVeto( Long value )
  {
    this.avgTimeVeto = value;
  }

  public QuartzExecStatData withAvgTimeVeto( Long value )
  {
    setAvgTimeVeto( value );
    return this;
  }

  public Long getAvgTimeError()
  {
    return avgTimeError;
  }

  public void setAvgTimeError( Long value )
  {
    this.avgTimeError = value;
  }

  public QuartzExecStatData withAvgTimeError( Long value )
  {
    setAvgTimeError( value );
    return this;
  }

  public Long getAvgTimeSuccessAndError()
  {
    return avgTimeSuccessAndError;
  }

  public void setAvgTimeSuccessAndError( Long value )
  {
    this.avgTimeSuccessAndError = value;
  }

  public QuartzExecStatData withAvgTimeSuccessAndError( Long value )
  {
    setAvgTimeSuccessAndError( value );
    return this;
  }
}
