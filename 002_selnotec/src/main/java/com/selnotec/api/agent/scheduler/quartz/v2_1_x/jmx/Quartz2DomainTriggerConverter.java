/*
 * Turns Quartz 2.x triggers into the agent's domain trigger objects. convertTrigger checks which
 * Quartz trigger interface the object implements and hands it to a per-type method. That method
 * first copies the shared key, job, calendar, timing and job data through
 * populateCommonTriggerAttributes, then adds its own fields with chained with-calls. The locale is
 * used only to render time zone display names, and the scheduler version given at construction
 * decides whether calendar-interval triggers get their time zone and daylight-saving fields.
 * Unlike Domain2QuartzTriggerConverter, this direction also records previous, next and final fire
 * times.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_1_x.jmx;

import com.selnotec.agent.common.CommonConst;
import com.selnotec.agent.common.CommonUtils;
import com.selnotec.agent.common.text.DateTimeUtils;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.DayTime;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.TimeZone;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Version;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Weekday;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.quartz.CalendarIntervalTrigger;
import org.quartz.CronTrigger;
import org.quartz.DailyTimeIntervalTrigger;
import org.quartz.DateBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TimeOfDay;

class Quartz2DomainTriggerConverter
{
  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger( Quartz2DomainTriggerConverter.class );

  /**
   * Quartz scheduler version.
   */
  private Version schedulerVersion;

  // ~ Constructors ---------------------------------------------------------------------------------------------------

  /**
   * Creates converter instance.
   *
   * @param schedulerVersion Quartz scheduler version.
   */
  protected Quartz2DomainTriggerConverter( Version schedulerVersion )
  {
    // Stored without a null check, so a null version fails only when a calendar-interval trigger
    // is converted.
    this.schedulerVersion = schedulerVersion;
  }

  // ~ Methods --------------------------------------------------------------------------------------------------------

  @SuppressWarnings( { "unchecked", "ConstantConditions" } )
  public <T extends QuartzTrigger> T convertTrigger( org.quartz.Trigger quartzTrigger,
                                               Locale locale )
  {
    // Triggers are matched by Quartz interface, so any implementation of these interfaces is
    // accepted, not just the standard impl classes. T is an unchecked cast whose type the caller
    // chooses, so a mismatch fails at the call site.
    if ( quartzTrigger instanceof SimpleTrigger )
    {
      return (T) convertSimpleTrigger( (SimpleTrigger) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof CronTrigger )
    {
      return (T) convertCronTrigger( (CronTrigger) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof CalendarIntervalTrigger )
    {
      return (T) convertCalendarIntervalTrigger( (CalendarIntervalTrigger) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof DailyTimeIntervalTrigger )
    {
      return (T) convertDailyTimeIntervalTrigger( (DailyTimeIntervalTrigger) quartzTrigger, locale );
    }
    else
    {
      // A null trigger fails every instanceof test and also lands here.
      throw new RuntimeException( "Unexpected Quartz trigger type: " + quartzTrigger );
    }
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger convertSimpleTrigger( SimpleTrigger quartzTrigger,
                                              Locale locale )
  {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger trigger = populateCommonTriggerAttributes(
      new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger(), quartzTrigger, locale );
    trigger.withRepeatCount( quartzTrigger.getRepeatCount() )
           .withRepeatInterval( quartzTrigger.getRepeatInterval() );
    return trigger;
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger convertCronTrigger( CronTrigger quartzTrigger,
                                          Locale locale )
  {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger trigger = populateCommonTriggerAttributes(
      new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger(), quartzTrigger, locale );
    // The time zone goes through convertTimeZone, the only place the locale is used.
    trigger.withCronExpression( quartzTrigger.getCronExpression() )
           .withTimeZone( convertTimeZone( quartzTrigger.getTimeZone(), locale ) );
    return trigger;
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger convertCalendarIntervalTrigger( CalendarIntervalTrigger quartzTrigger,
                                                                  Locale locale )
  {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger trigger = populateCommonTriggerAttributes(
      new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger(),
      quartzTrigger,
      locale );
    trigger.withRepeatIntervalUnit( convertIntervalUnit( quartzTrigger.getRepeatIntervalUnit() ) )
           .withRepeatInterval( quartzTrigger.getRepeatInterval() );

    // Quartz 2.1.3 is the first Quartz version that provides the following attributes
    if ( schedulerVersion.getMaintenance() >= 3 )
    {
      trigger.withTimeZone( convertTimeZone( quartzTrigger.getTimeZone(), locale ) )
             .withPreserveHourOfDayAcrossDaylightSavings( quartzTrigger.isPreserveHourOfDayAcrossDaylightSavings() )
             .withSkipDayIfHourDoesNotExist( quartzTrigger.isSkipDayIfHourDoesNotExist() );
    }

    return trigger;
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger convertDailyTimeIntervalTrigger( DailyTimeIntervalTrigger quartzTrigger,
                                                                    Locale locale )
  {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger trigger = populateCommonTriggerAttributes(
      new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger(),
      quartzTrigger,
      locale );
    // Each value goes through its helper, and the null checks in those helpers let a trigger
    // without a unit, time of day or day set convert without error.
    trigger.withRepeatIntervalUnit( convertIntervalUnit( quartzTrigger.getRepeatIntervalUnit() ) )
           .withRepeatCount( quartzTrigger.getRepeatCount() )
           .withRepeatInterval( quartzTrigger.getRepeatInterval() )
           .withStartTimeOfDay( convertTimeOfDay( quartzTrigger.getStartTimeOfDay() ) )
           .withEndTimeOfDay( convertTimeOfDay( quartzTrigger.getEndTimeOfDay() ) )
           .withDaysOfWeek( convertDaysOfWeek( quartzTrigger.getDaysOfWeek() ) );
    return trigger;
  }

  private <T extends QuartzTrigger, Q extends org.quartz.Trigger> T populateCommonTriggerAttributes( T trigger,
                                                                                               Q quartzTrigger,
                                                                                               Locale locale )
  {
    // getKey and getJobKey are dereferenced directly, so the Quartz trigger must have both, and
    // each group name is wrapped in a fresh group object that carries only the name. All five
    // dates become Calendars in the UTC zone constant. The previous, next and final fire times are
    // runtime state that Domain2QuartzTriggerConverter does not copy back.
    trigger.withName( quartzTrigger.getKey().getName() )
           .withGroup( new QuartzTriggerGroup().withName( quartzTrigger.getKey().getGroup() ) )
           .withJobName( quartzTrigger.getJobKey().getName() )
           .withJobGroup( new QuartzJobGroup().withName( quartzTrigger.getJobKey().getGroup() ) )
           .withCalendar( convertCalendar( quartzTrigger.getCalendarName() ) )
           .withDescription( quartzTrigger.getDescription() )
           .withPriority( quartzTrigger.getPriority() )
           .withMisfireInstruction( quartzTrigger.getMisfireInstruction() )
           .withStartTime( DateTimeUtils.date2Calendar( quartzTrigger.getStartTime(), CommonConst.TIME_ZONE_UTC ) )
           .withEndTime( DateTimeUtils.date2Calendar( quartzTrigger.getEndTime(), CommonConst.TIME_ZONE_UTC ) )
           .withPreviousFireTime( DateTimeUtils.date2Calendar( quartzTrigger.getPreviousFireTime(), CommonConst.TIME_ZONE_UTC ) )
           .withNextFireTime( DateTimeUtils.date2Calendar( quartzTrigger.getNextFireTime(), CommonConst.TIME_ZONE_UTC ) )
           .withFinalFireTime( DateTimeUtils.date2Calendar( quartzTrigger.getFinalFireTime(), CommonConst.TIME_ZONE_UTC ) )
           .withJobDataMap( convertJobDataMap( quartzTrigger.getJobDataMap() ) );
    return trigger;
  }

  private RepeatIntervalUnit convertIntervalUnit( DateBuilder.IntervalUnit intervalUnit )
  {
    // Mapped by constant name, so each Quartz IntervalUnit needs a same-named RepeatIntervalUnit
    // or valueOf throws IllegalArgumentException; for example IntervalUnit.MINUTE becomes
    // RepeatIntervalUnit.MINUTE.
    return intervalUnit == null ? null : RepeatIntervalUnit.valueOf( intervalUnit.name() );
  }

  private DayTime convertTimeOfDay( TimeOfDay quartzTimeOfDay )
  {
    // Only hour, minute and second are carried over, and null stays null.
    return quartzTimeOfDay == null
      ? null
      : new DayTime().withHours( quartzTimeOfDay.getHour() )
                     .withMinutes( quartzTimeOfDay.getMinute() )
                     .withSeconds( quartzTimeOfDay.getSecond() );
  }

  private Collection<Weekday> convertDaysOfWeek( Set<Integer> quartzDaysOfWeek )
  {
    if ( quartzDaysOfWeek == null ) return null;

    // An EnumSet drops duplicate weekdays and iterates in Weekday declaration order, whatever
    // order the Quartz set had. A null element fails with NullPointerException when the Integer is
    // unboxed for the switch.
    Set<Weekday> weekdays = EnumSet.noneOf( Weekday.class );
    for ( Integer dayOfWeek : quartzDaysOfWeek )
    {
      switch ( dayOfWeek )
      {
        case DateBuilder.MONDAY:
          weekdays.add( Weekday.MONDAY );
          break;
        case DateBuilder.TUESDAY:
          weekdays.add( Weekday.TUESDAY );
          break;
        case DateBuilder.WEDNESDAY:
          weekdays.add( Weekday.WEDNESDAY );
          break;
        case DateBuilder.THURSDAY:
          weekdays.add( Weekday.THURSDAY );
          break;
        case DateBuilder.FRIDAY:
          weekdays.add( Weekday.FRIDAY );
          break;
        case DateBuilder.SATURDAY:
          weekdays.add( Weekday.SATURDAY );
          break;
        case DateBuilder.SUNDAY:
          weekdays.add( Weekday.SUNDAY );
          break;
        default:
          // Quartz day numbers outside the seven DateBuilder constants, such as 0 or 8, stop the
          // conversion here.
          throw new IllegalArgumentException( "Unexpected day of week value: " + dayOfWeek );
      }
    }
    return weekdays;
  }

  private QuartzJobDataMap convertJobDataMap( org.quartz.JobDataMap quartzJobDataMap )
  {
    if ( quartzJobDataMap == null ) return null;

    // Entries are added in the Quartz map's iteration order, and each value passes through
    // CommonUtils.safeToString before being stored.
    QuartzJobDataMap jobDataMap = new QuartzJobDataMap();
    for ( Map.Entry<String, ?> entry : quartzJobDataMap.entrySet() )
    {
      jobDataMap.getEntry().add( new QuartzJobDataMapEntry().withName( entry.getKey() )
                                                      .withValue( CommonUtils.safeToString( entry.getValue() ) ) );
    }
    return jobDataMap;
  }

  private QuartzCalendar convertCalendar( String quartzCalendarName )
  {
    if ( quartzCalendarName == null ) return null;

    // Quartz exposes only the calendar name, so it serves as both id and display name, and
    // Domain2QuartzTriggerConverter reads the id back, so the name survives a round trip.
    return new QuartzCalendar().withId( quartzCalendarName ).withDisplayName( quartzCalendarName );
  }

  private TimeZone convertTimeZone( java.util.TimeZone quartzTimeZone, Locale locale )
  {
    if ( quartzTimeZone == null ) return null;

    // The stored offset is the raw offset in seconds, which leaves out daylight saving. For a zone
    // at UTC+05:30, getRawOffset returns 19800000 ms and the offset becomes 19800. The display
    // name comes from DateTimeUtils.formatTimeZone with the caller's locale.
    return new TimeZone().withId( quartzTimeZone.getID() )
                         .withDisplayName( DateTimeUtils.formatTimeZone( quartzTimeZone, locale ) )
                         .withOffset( quartzTimeZone.getRawOffset() / 1000 );
  }
}
