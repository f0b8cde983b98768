/*
 * Carries the settings of a trigger that repeats inside a daily window, on top of the shared
 * QuartzTrigger properties: unit, interval, repeat count, start and end time of day, and the
 * weekdays it applies to. The scalar properties follow the setter plus chaining with-method
 * pattern. The weekday list has no setter: getDaysOfWeek creates it on first use, and the two
 * withDaysOfWeek methods append to it through that getter. The inherited with-methods are
 * overridden so that chains keep this type.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.common.DayTime;
import com.selnotec.domain.model.common.Weekday;
import com.selnotec.domain.model.scheduler.ExecHealthIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * A daily time interval trigger (Quartz 2.1+): fires every n units between a start and an end time of
 * day, on given days of the week.
 */
public class QuartzDailyTimeIntervalTrigger
  extends QuartzTrigger
{
  private static final long serialVersionUID = 1L;

  private RepeatIntervalUnit repeatIntervalUnit;
  /**
   * Boxed, so a count that was never set stays null rather than reading as 0; any value is stored
   * without a range check.
   */
  private Integer repeatCount;
  private Integer repeatInterval;
  /**
   * Start and end of the daily window; each is stored as given, and nothing in this class compares
   * the two.
   */
  private DayTime startTimeOfDay;
  private DayTime endTimeOfDay;
  /**
   * Null until the first call to getDaysOfWeek, so code in this class reads and writes the list
   * through that getter rather than through the field.
   */
  private List<Weekday> daysOfWeek;

  public RepeatIntervalUnit getRepeatIntervalUnit()
  {
    return repeatIntervalUnit;
  }

  public void setRepeatIntervalUnit( RepeatIntervalUnit value )
  {
    this.repeatIntervalUnit = value;
  }

  public QuartzDailyTimeIntervalTrigger withRepeatIntervalUnit( RepeatIntervalUnit value )
  {
    setRepeatIntervalUnit( value );
    return this;
  }

  public Integer getRepeatCount()
  {
    return repeatCount;
  }

  public void setRepeatCount( Integer value )
  {
    this.repeatCount = value;
  }

  public QuartzDailyTimeIntervalTrigger withRepeatCount( Integer value )
  {
    setRepeatCount( value );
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

  public QuartzDailyTimeIntervalTrigger withRepeatInterval( Integer value )
  {
    setRepeatInterval( value );
    return this;
  }

  public DayTime getStartTimeOfDay()
  {
    return startTimeOfDay;
  }

  public void setStartTimeOfDay( DayTime value )
  {
    this.startTimeOfDay = value;
  }

  public QuartzDailyTimeIntervalTrigger withStartTimeOfDay( DayTime value )
  {
    setStartTimeOfDay( value );
    return this;
  }

  public DayTime getEndTimeOfDay()
  {
    return endTimeOfDay;
  }

  public void setEndTimeOfDay( DayTime value )
  {
    this.endTimeOfDay = value;
  }

  public QuartzDailyTimeIntervalTrigger withEndTimeOfDay( DayTime value )
  {
    setEndTimeOfDay( value );
    return this;
  }

  /**
   * Never returns null: the first call stores a new empty ArrayList in the field, and later calls
   * return that same list. Changes a caller makes to the returned list, such as adding or clearing
   * entries, therefore stay in this trigger.
   */
  public List<Weekday> getDaysOfWeek()
  {
    if ( daysOfWeek == null )
    {
      daysOfWeek = new ArrayList<Weekday>();
    }
    return daysOfWeek;
  }

  /**
   * Appends in the order given and keeps duplicates, so calling it twice with the same weekday
   * leaves that weekday in the list twice. A null array adds nothing, but a null element inside
   * the array is added as a null entry.
   */
  public QuartzDailyTimeIntervalTrigger withDaysOfWeek( Weekday... values )
  {
    if ( values != null )
    {
      for ( Weekday value : values )
      {
        getDaysOfWeek().add( value );
      }
    }
    return this;
  }

  /**
   * Appends with the same rules as the varargs form: a null collection is ignored, duplicates are
   * kept, and null elements inside the collection are added as null entries.
   */
  public QuartzDailyTimeIntervalTrigger withDaysOfWeek( Collection<Weekday> values )
  {
    if ( values != null )
    {
      getDaysOfWeek().addAll( values );
    }
    return this;
  }

  /**
   * Covariant override: the inherited setter stores the value, and returning this class lets a
   * chain go on with withDaysOfWeek or the other window settings. The overrides that follow repeat
   * this for each shared property.
   */
  @Override
  public QuartzDailyTimeIntervalTrigger withName( String value )
  {
    setName( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withGroup( QuartzTriggerGroup value )
  {
    setGroup( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withState( TriggerState value )
  {
    setState( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withJobName( String value )
  {
    setJobName( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withJobGroup( QuartzJobGroup value )
  {
    setJobGroup( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withCalendar( QuartzCalendar value )
  {
    setCalendar( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withDescription( String value )
  {
    setDescription( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withPriority( Integer value )
  {
    setPriority( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withMisfireInstruction( Integer value )
  {
    setMisfireInstruction( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withStartTime( Calendar value )
  {
    setStartTime( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withEndTime( Calendar value )
  {
    setEndTime( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withPreviousFireTime( Calendar value )
  {
    setPreviousFireTime( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withNextFireTime( Calendar value )
  {
    setNextFireTime( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withFinalFireTime( Calendar value )
  {
    setFinalFireTime( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withJobDataMap( QuartzJobDataMap value )
  {
    setJobDataMap( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withMergedJobDataMap( QuartzJobDataMap value )
  {
    setMergedJobDataMap( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withVolatility( Boolean value )
  {
    setVolatility( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withMonitoringUrl( String value )
  {
    setMonitoringUrl( value );
    return this;
  }

  @Override
  public QuartzDailyTimeIntervalTrigger withExecHealthIndicator( ExecHealthIndicator value )
  {
    setExecHealthIndicator( value );
    return this;
  }
}
