/*
 * Carries a trigger that repeats every given number of date units, holding only a unit and an
 * interval on top of the shared QuartzTrigger properties. Each with-method calls its setter and
 * returns this instance. The inherited with-methods are overridden to narrow the return type to
 * this class, so a chain keeps access to withRepeatIntervalUnit and withRepeatInterval after
 * setting a shared property.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.scheduler.ExecHealthIndicator;

import java.util.Calendar;

/**
 * A date interval trigger (Quartz 1.8): fires every n date units.
 */
public class QuartzDateIntervalTrigger
  extends QuartzTrigger
{
  private static final long serialVersionUID = 1L;

  /**
   * Unit and interval together give the step between firings; for example, an interval of 2 in a
   * unit of weeks means every second week. Either may be null, since nothing here requires them to
   * be set.
   */
  private RepeatIntervalUnit repeatIntervalUnit;
  /**
   * Boxed Integer, so unset stays null; zero or a negative value is accepted as given.
   */
  private Integer repeatInterval;

  public RepeatIntervalUnit getRepeatIntervalUnit()
  {
    return repeatIntervalUnit;
  }

  public void setRepeatIntervalUnit( RepeatIntervalUnit value )
  {
    this.repeatIntervalUnit = value;
  }

  public QuartzDateIntervalTrigger withRepeatIntervalUnit( RepeatIntervalUnit value )
  {
    setRepeatIntervalUnit( value );
    return this;
  }

  public Integer getRepeatInterval()
  {
    return repeatInterval;
  }

  public void setRepeatInterval( Integer value )
  {
    this.repeatInterval = value;
  }

  /**
   * Returns this, so withRepeatIntervalUnit(...).withRepeatInterval(...) configures one and the
   * same object.
   */
  public QuartzDateIntervalTrigger withRepeatInterval( Integer value )
  {
    setRepeatInterval( value );
    return this;
  }

  /**
   * The inherited setName does the storing; this override, like the ones after it, exists so the
   * chain keeps the QuartzDateIntervalTrigger type.
   */
  @Override
  public QuartzDateIntervalTrigger withName( String value )
  {
    setName( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withGroup( QuartzTriggerGroup value )
  {
    setGroup( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withState( TriggerState value )
  {
    setState( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withJobName( String value )
  {
    setJobName( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withJobGroup( QuartzJobGroup value )
  {
    setJobGroup( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withCalendar( QuartzCalendar value )
  {
    setCalendar( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withDescription( String value )
  {
    setDescription( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withPriority( Integer value )
  {
    setPriority( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withMisfireInstruction( Integer value )
  {
    setMisfireInstruction( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withStartTime( Calendar value )
  {
    setStartTime( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withEndTime( Calendar value )
  {
    setEndTime( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withPreviousFireTime( Calendar value )
  {
    setPreviousFireTime( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withNextFireTime( Calendar value )
  {
    setNextFireTime( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withFinalFireTime( Calendar value )
  {
    setFinalFireTime( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withJobDataMap( QuartzJobDataMap value )
  {
    setJobDataMap( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withMergedJobDataMap( QuartzJobDataMap value )
  {
    setMergedJobDataMap( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withVolatility( Boolean value )
  {
    setVolatility( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withMonitoringUrl( String value )
  {
    setMonitoringUrl( value );
    return this;
  }

  @Override
  public QuartzDateIntervalTrigger withExecHealthIndicator( ExecHealthIndicator value )
  {
    setExecHealthIndicator( value );
    return this;
  }
}
