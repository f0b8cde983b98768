/*
 * Carries a cron trigger's cron expression and time zone on top of the shared trigger properties
 * inherited from QuartzTrigger. Each with-method calls its setter and returns this instance. The
 * inherited with-methods are overridden to return this class, so one chain of calls can set both
 * shared and cron-specific fields without losing the type.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.common.TimeZone;
import com.selnotec.domain.model.scheduler.ExecHealthIndicator;

import java.util.Calendar;

/**
 * A cron trigger: fires at the times of a cron expression in a time zone.
 */
public class QuartzCronTrigger
  extends QuartzTrigger
{
  private static final long serialVersionUID = 1L;

  /**
   * Kept as raw text and never parsed in this class, so any string, including null or an invalid
   * expression, is stored as given.
   */
  private String cronExpression;
  /**
   * The zone the expression's times are meant in; stored as passed, and a null is accepted.
   */
  private TimeZone timeZone;

  public String getCronExpression()
  {
    return cronExpression;
  }

  public void setCronExpression( String value )
  {
    this.cronExpression = value;
  }

  /**
   * Returns the same instance, so withCronExpression(...).withTimeZone(...) sets both fields on
   * one object.
   */
  public QuartzCronTrigger withCronExpression( String value )
  {
    setCronExpression( value );
    return this;
  }

  public TimeZone getTimeZone()
  {
    return timeZone;
  }

  public void setTimeZone( TimeZone value )
  {
    this.timeZone = value;
  }

  public QuartzCronTrigger withTimeZone( TimeZone value )
  {
    setTimeZone( value );
    return this;
  }

  /**
   * Covariant override: the inherited setName does the storing, and returning QuartzCronTrigger
   * lets a chain such as withName(...).withCronExpression(...) compile without a cast. The
   * overrides that follow work the same way for the other shared properties.
   */
  @Override
  public QuartzCronTrigger withName( String value )
  {
    setName( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withGroup( QuartzTriggerGroup value )
  {
    setGroup( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withState( TriggerState value )
  {
    setState( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withJobName( String value )
  {
    setJobName( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withJobGroup( QuartzJobGroup value )
  {
    setJobGroup( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withCalendar( QuartzCalendar value )
  {
    setCalendar( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withDescription( String value )
  {
    setDescription( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withPriority( Integer value )
  {
    setPriority( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withMisfireInstruction( Integer value )
  {
    setMisfireInstruction( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withStartTime( Calendar value )
  {
    setStartTime( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withEndTime( Calendar value )
  {
    setEndTime( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withPreviousFireTime( Calendar value )
  {
    setPreviousFireTime( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withNextFireTime( Calendar value )
  {
    setNextFireTime( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withFinalFireTime( Calendar value )
  {
    setFinalFireTime( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withJobDataMap( QuartzJobDataMap value )
  {
    setJobDataMap( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withMergedJobDataMap( QuartzJobDataMap value )
  {
    setMergedJobDataMap( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withVolatility( Boolean value )
  {
    setVolatility( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withMonitoringUrl( String value )
  {
    setMonitoringUrl( value );
    return this;
  }

  @Override
  public QuartzCronTrigger withExecHealthIndicator( ExecHealthIndicator value )
  {
    setExecHealthIndicator( value );
    return this;
  }
}
