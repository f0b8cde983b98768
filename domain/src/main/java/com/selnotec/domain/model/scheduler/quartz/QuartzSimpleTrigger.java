/*
 * Adds a repeat count and a repeat interval to the shared trigger bean. Every inherited
 * with-method is overridden only to return QuartzSimpleTrigger, calling the inherited setter and
 * returning this, so a chain can set base and own properties in any order. Neither value is
 * checked here, and changing them does not recompute the inherited previous, next or final fire
 * times.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.scheduler.ExecHealthIndicator;

import java.util.Calendar;

/**
 * A simple trigger: fires a given number of times with a fixed interval (milliseconds) between.
 */
public class QuartzSimpleTrigger
  extends QuartzTrigger
{
  private static final long serialVersionUID = 1L;

  /**
   * Boxed Integer, null when unset. There is no range check, so negative counts are stored as
   * given.
   */
  private Integer repeatCount;
  /**
   * A Long rather than an Integer because intervals in milliseconds outgrow int quickly. Thirty
   * days is 2592000000 ms, which exceeds Integer.MAX_VALUE of 2147483647.
   */
  private Long repeatInterval;

  public Integer getRepeatCount()
  {
    return repeatCount;
  }

  public void setRepeatCount( Integer value )
  {
    this.repeatCount = value;
  }

  public QuartzSimpleTrigger withRepeatCount( Integer value )
  {
    setRepeatCount( value );
    return this;
  }

  public Long getRepeatInterval()
  {
    return repeatInterval;
  }

  public void setRepeatInterval( Long value )
  {
    this.repeatInterval = value;
  }

  public QuartzSimpleTrigger withRepeatInterval( Long value )
  {
    setRepeatInterval( value );
    return this;
  }

  /**
   * This override lets withName("t").withRepeatInterval(60000L) chain. Without it withName would
   * return QuartzTrigger, which has no withRepeatInterval.
   */
  @Override
  public QuartzSimpleTrigger withName( String value )
  {
    setName( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withGroup( QuartzTriggerGroup value )
  {
    setGroup( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withState( TriggerState value )
  {
    setState( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withJobName( String value )
  {
    setJobName( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withJobGroup( QuartzJobGroup value )
  {
    setJobGroup( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withCalendar( QuartzCalendar value )
  {
    setCalendar( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withDescription( String value )
  {
    setDescription( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withPriority( Integer value )
  {
    setPriority( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withMisfireInstruction( Integer value )
  {
    setMisfireInstruction( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withStartTime( Calendar value )
  {
    setStartTime( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withEndTime( Calendar value )
  {
    setEndTime( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withPreviousFireTime( Calendar value )
  {
    setPreviousFireTime( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withNextFireTime( Calendar value )
  {
    setNextFireTime( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withFinalFireTime( Calendar value )
  {
    setFinalFireTime( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withJobDataMap( QuartzJobDataMap value )
  {
    setJobDataMap( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withMergedJobDataMap( QuartzJobDataMap value )
  {
    setMergedJobDataMap( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withVolatility( Boolean value )
  {
    setVolatility( value );
    return this;
  }

  @Override
  public QuartzSimpleTrigger withMonitoringUrl( String value )
  {
    setMonitoringUrl( value );
    return this;
  }

  /**
   * A with-method added to QuartzTrigger needs a matching override here as well, or chains through
   * it lose this class as their static type.
   */
  @Override
  public QuartzSimpleTrigger withExecHealthIndicator( ExecHealthIndicator value )
  {
    setExecHealthIndicator( value );
    return this;
  }
}
