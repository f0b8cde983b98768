/*
 * Carries the settings of a trigger that repeats by a count of calendar units, on top of the
 * trigger properties inherited from QuartzTrigger: the unit, the interval, a time zone and two
 * daylight-saving flags. Each with-method calls the matching setter and returns this same
 * instance. The inherited with-methods are overridden to return this class, so a chain that starts
 * with a shared property can go on with the calendar-interval ones. The two Boolean flags have two
 * readers each: the get form returns the stored value, null included, while the is form maps an
 * unset flag to false.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.common.TimeZone;
import com.selnotec.domain.model.scheduler.ExecHealthIndicator;

import java.util.Calendar;

/**
 * A calendar interval trigger (Quartz 2.x): fires every n calendar units.
 */
public class QuartzCalendarIntervalTrigger
  extends QuartzTrigger
{
  private static final long serialVersionUID = 1L;

  /**
   * Together with repeatInterval this gives the step between firings; for example, an interval of
   * 3 in a unit of days means every third day.
   */
  private RepeatIntervalUnit repeatIntervalUnit;
  /**
   * Boxed, so an interval that was never set stays null instead of reading as 0; no range check is
   * made, so zero or a negative value is stored as given.
   */
  private Integer repeatInterval;
  private TimeZone timeZone;
  /**
   * Stored boxed so that an unset flag (null) can be told apart from an explicit false through
   * getPreserveHourOfDayAcrossDaylightSavings.
   */
  private Boolean preserveHourOfDayAcrossDaylightSavings;
  private Boolean skipDayIfHourDoesNotExist;

  public RepeatIntervalUnit getRepeatIntervalUnit()
  {
    return repeatIntervalUnit;
  }

  public void setRepeatIntervalUnit( RepeatIntervalUnit value )
  {
    this.repeatIntervalUnit = value;
  }

  /**
   * Returns this instance, not a copy, so every call in a chain changes the same object.
   */
  public QuartzCalendarIntervalTrigger withRepeatIntervalUnit( RepeatIntervalUnit value )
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

  public QuartzCalendarIntervalTrigger withRepeatInterval( Integer value )
  {
    setRepeatInterval( value );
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

  /**
   * The zone is only stored here; nothing in this class converts any time with it.
   */
  public QuartzCalendarIntervalTrigger withTimeZone( TimeZone value )
  {
    setTimeZone( value );
    return this;
  }

  /**
   * May return null when the flag was never set; callers that need a plain true or false should
   * use the is form instead.
   */
  public Boolean getPreserveHourOfDayAcrossDaylightSavings()
  {
    return preserveHourOfDayAcrossDaylightSavings;
  }

  /**
   * Unset reads as false.
   */
  public Boolean isPreserveHourOfDayAcrossDaylightSavings()
  {
    // Boolean.TRUE.equals is null-safe: both null and FALSE give false, so reading an unset flag
    // here can never throw on unboxing.
    return Boolean.TRUE.equals( preserveHourOfDayAcrossDaylightSavings );
  }

  public void setPreserveHourOfDayAcrossDaylightSavings( Boolean value )
  {
    this.preserveHourOfDayAcrossDaylightSavings = value;
  }

  public QuartzCalendarIntervalTrigger withPreserveHourOfDayAcrossDaylightSavings( Boolean value )
  {
    setPreserveHourOfDayAcrossDaylightSavings( value );
    return this;
  }

  /**
   * Unlike isSkipDayIfHourDoesNotExist, this returns null when the flag was never set, so unboxing
   * the result directly can throw a NullPointerException.
   */
  public Boolean getSkipDayIfHourDoesNotExist()
  {
    return skipDayIfHourDoesNotExist;
  }

  /**
   * Unset reads as false.
   */
  public Boolean isSkipDayIfHourDoesNotExist()
  {
    return Boolean.TRUE.equals( skipDayIfHourDoesNotExist );
  }

  public void setSkipDayIfHourDoesNotExist( Boolean value )
  {
    this.skipDayIfHourDoesNotExist = value;
  }

  public QuartzCalendarIntervalTrigger withSkipDayIfHourDoesNotExist( Boolean value )
  {
    setSkipDayIfHourDoesNotExist( value );
    return this;
  }

  /**
   * This override and the ones after it follow one pattern: the inherited setter stores the value,
   * and the narrower return type keeps a chain such as withName(...).withRepeatInterval(...)
   * compiling without a cast.
   */
  @Override
  public QuartzCalendarIntervalTrigger withName( String value )
  {
    setName( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withGroup( QuartzTriggerGroup value )
  {
    setGroup( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withState( TriggerState value )
  {
    setState( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withJobName( String value )
  {
    setJobName( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withJobGroup( QuartzJobGroup value )
  {
    setJobGroup( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withCalendar( QuartzCalendar value )
  {
    setCalendar( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withDescription( String value )
  {
    setDescription( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withPriority( Integer value )
  {
    setPriority( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withMisfireInstruction( Integer value )
  {
    setMisfireInstruction( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withStartTime( Calendar value )
  {
    setStartTime( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withEndTime( Calendar value )
  {
    setEndTime( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withPreviousFireTime( Calendar value )
  {
    setPreviousFireTime( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withNextFireTime( Calendar value )
  {
    setNextFireTime( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withFinalFireTime( Calendar value )
  {
    setFinalFireTime( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withJobDataMap( QuartzJobDataMap value )
  {
    setJobDataMap( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withMergedJobDataMap( QuartzJobDataMap value )
  {
    setMergedJobDataMap( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withVolatility( Boolean value )
  {
    setVolatility( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withMonitoringUrl( String value )
  {
    setMonitoringUrl( value );
    return this;
  }

  @Override
  public QuartzCalendarIntervalTrigger withExecHealthIndicator( ExecHealthIndicator value )
  {
    setExecHealthIndicator( value );
    return this;
  }
}
