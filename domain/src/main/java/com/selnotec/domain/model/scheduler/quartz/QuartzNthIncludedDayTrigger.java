/*
 * Extends the shared trigger bean with the settings of an nth-included-day schedule: the day
 * number, the interval kind it counts within, the time of day to fire, a time zone and a next-fire
 * cutoff. Every inherited with-method is overridden only to narrow its return type to this class;
 * each calls the inherited setter and returns this, so a chain can mix inherited and own
 * properties. None of the values are checked against each other here, so nthDay is not bounded by
 * the interval kind.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.common.DayTime;
import com.selnotec.domain.model.common.TimeZone;
import com.selnotec.domain.model.scheduler.ExecHealthIndicator;

import java.util.Calendar;

/**
 * An nth included day trigger (Quartz 1.8): fires on the nth day of a week, month or year.
 */
public class QuartzNthIncludedDayTrigger
  extends QuartzTrigger
{
  private static final long serialVersionUID = 1L;

  /**
   * Boxed Integer, null when unset and not limited to any range, so values such as 0, negative
   * numbers or 400 are accepted as given.
   */
  private Integer nthDay;
  private IntervalType intervalType;
  /**
   * The time of day is a DayTime, separate from the inherited start and end instants, which are
   * java.util.Calendar values.
   */
  private DayTime fireAt;
  /**
   * This TimeZone is the domain type imported from com.selnotec.domain.model.common, not
   * java.util.TimeZone, and here it is only stored.
   */
  private TimeZone timeZone;
  /**
   * Stored exactly as given; this class neither fixes its unit nor checks its sign.
   */
  private Integer nextFireCutoffInterval;

  public Integer getNthDay()
  {
    return nthDay;
  }

  public void setNthDay( Integer value )
  {
    this.nthDay = value;
  }

  public QuartzNthIncludedDayTrigger withNthDay( Integer value )
  {
    setNthDay( value );
    return this;
  }

  public IntervalType getIntervalType()
  {
    return intervalType;
  }

  public void setIntervalType( IntervalType value )
  {
    this.intervalType = value;
  }

  public QuartzNthIncludedDayTrigger withIntervalType( IntervalType value )
  {
    setIntervalType( value );
    return this;
  }

  public DayTime getFireAt()
  {
    return fireAt;
  }

  public void setFireAt( DayTime value )
  {
    this.fireAt = value;
  }

  public QuartzNthIncludedDayTrigger withFireAt( DayTime value )
  {
    setFireAt( value );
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

  public QuartzNthIncludedDayTrigger withTimeZone( TimeZone value )
  {
    setTimeZone( value );
    return this;
  }

  public Integer getNextFireCutoffInterval()
  {
    return nextFireCutoffInterval;
  }

  public void setNextFireCutoffInterval( Integer value )
  {
    this.nextFireCutoffInterval = value;
  }

  public QuartzNthIncludedDayTrigger withNextFireCutoffInterval( Integer value )
  {
    setNextFireCutoffInterval( value );
    return this;
  }

  /**
   * Overrides like this one let new QuartzNthIncludedDayTrigger().withName("n").withNthDay(3)
   * compile. Without it withName would return QuartzTrigger, which has no withNthDay.
   */
  @Override
  public QuartzNthIncludedDayTrigger withName( String value )
  {
    setName( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withGroup( QuartzTriggerGroup value )
  {
    setGroup( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withState( TriggerState value )
  {
    setState( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withJobName( String value )
  {
    setJobName( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withJobGroup( QuartzJobGroup value )
  {
    setJobGroup( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withCalendar( QuartzCalendar value )
  {
    setCalendar( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withDescription( String value )
  {
    setDescription( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withPriority( Integer value )
  {
    setPriority( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withMisfireInstruction( Integer value )
  {
    setMisfireInstruction( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withStartTime( Calendar value )
  {
    setStartTime( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withEndTime( Calendar value )
  {
    setEndTime( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withPreviousFireTime( Calendar value )
  {
    setPreviousFireTime( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withNextFireTime( Calendar value )
  {
    setNextFireTime( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withFinalFireTime( Calendar value )
  {
    setFinalFireTime( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withJobDataMap( QuartzJobDataMap value )
  {
    setJobDataMap( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withMergedJobDataMap( QuartzJobDataMap value )
  {
    setMergedJobDataMap( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withVolatility( Boolean value )
  {
    setVolatility( value );
    return this;
  }

  @Override
  public QuartzNthIncludedDayTrigger withMonitoringUrl( String value )
  {
    setMonitoringUrl( value );
    return this;
  }

  /**
   * When a with-method is added to QuartzTrigger, a matching override belongs here too. Otherwise
   * a chain through that method loses this class as its static type.
   */
  @Override
  public QuartzNthIncludedDayTrigger withExecHealthIndicator( ExecHealthIndicator value )
  {
    setExecHealthIndicator( value );
    return this;
  }
}
