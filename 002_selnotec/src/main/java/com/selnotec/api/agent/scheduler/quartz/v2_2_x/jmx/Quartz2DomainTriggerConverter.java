/*
 * Turns Quartz trigger objects into the agent's domain trigger model, the reverse of
 * Domain2QuartzTriggerConverter. convertTrigger dispatches on the Quartz trigger interface to one
 * of four converters. Each converter creates an empty domain object, fills the shared fields
 * through populateCommonTriggerAttributes with fluent with-calls, then adds its own schedule
 * fields. Unlike the other direction, it also copies the previous, next and final fire times. The
 * Locale is used only to render time zone display names; all Date values become Calendars in UTC,
 * and null optional Quartz values become null domain values.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_2_x.jmx;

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

@SuppressWarnings("WeakerAccess")
class Quartz2DomainTriggerConverter {

  private static final Logger log = LoggerFactory.getLogger( Quartz2DomainTriggerConverter.class );

  private Version schedulerVersion;

  // ---------------------------------------------------------------------------------------------------------------------
  // Constructors
  // ---------------------------------------------------------------------------------------------------------------------

  protected Quartz2DomainTriggerConverter( Version schedulerVersion ) {
    this.schedulerVersion = schedulerVersion;
  }

  // ---------------------------------------------------------------------------------------------------------------------
  // Methods
  // ---------------------------------------------------------------------------------------------------------------------

  public <T extends QuartzTrigger> T convertTrigger( org.quartz.Trigger quartzTrigger, Locale locale ) {
    // The checks run in order, and the first interface the trigger implements decides the branch.
    // The cast to T is unchecked, so a caller expecting another domain subtype gets a
    // ClassCastException at its own assignment. A null trigger matches nothing and reaches the
    // RuntimeException.
    if ( quartzTrigger instanceof SimpleTrigger ) {
      return (T) convertSimpleTrigger( (SimpleTrigger) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof CronTrigger ) {
      return (T) convertCronTrigger( (CronTrigger) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof CalendarIntervalTrigger ) {
      return (T) convertCalendarIntervalTrigger( (CalendarIntervalTrigger) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof DailyTimeIntervalTrigger ) {
      return (T) convertDailyTimeIntervalTrigger( (DailyTimeIntervalTrigger) quartzTrigger, locale );
    }
    else {
      throw new RuntimeException( "Unexpected Quartz trigger type: " + quartzTrigger );
    }
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger convertSimpleTrigger( SimpleTrigger quartzTrigger, Locale locale ) {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger trigger = populateCommonTriggerAttributes( new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger(), quartzTrigger, locale );

    // An endless Quartz trigger reports SimpleTrigger.REPEAT_INDEFINITELY as its count; the value
    // is copied as is, with no translation into another form.
    trigger.withRepeatCount( quartzTrigger.getRepeatCount() )
      .withRepeatInterval( quartzTrigger.getRepeatInterval() );

    return trigger;
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger convertCronTrigger( CronTrigger quartzTrigger, Locale locale ) {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger trigger = populateCommonTriggerAttributes( new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger(), quartzTrigger, locale );

    // The expression is copied as text and not re-parsed, so this direction cannot fail on an
    // invalid expression.
    trigger.withCronExpression( quartzTrigger.getCronExpression() )
      .withTimeZone( convertTimeZone( quartzTrigger.getTimeZone(), locale ) );

    return trigger;
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger convertCalendarIntervalTrigger( CalendarIntervalTrigger quartzTrigger, Locale locale ) {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger trigger = populateCommonTriggerAttributes( new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger(), quartzTrigger, locale );

    // The unit is matched by constant name; a Quartz unit missing from RepeatIntervalUnit makes
    // valueOf throw IllegalArgumentException.
    trigger.withRepeatIntervalUnit( convertIntervalUnit( quartzTrigger.getRepeatIntervalUnit() ) )
      .withRepeatInterval( quartzTrigger.getRepeatInterval() )
      .withTimeZone( convertTimeZone( quartzTrigger.getTimeZone(), locale ) )
      .withPreserveHourOfDayAcrossDaylightSavings( quartzTrigger.isPreserveHourOfDayAcrossDaylightSavings() )
      .withSkipDayIfHourDoesNotExist( quartzTrigger.isSkipDayIfHourDoesNotExist() );

    return trigger;
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger convertDailyTimeIntervalTrigger( DailyTimeIntervalTrigger quartzTrigger, Locale locale ) {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger trigger = populateCommonTriggerAttributes( new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger(), quartzTrigger, locale );

    // Days of week arrive as an EnumSet from convertDaysOfWeek, so their order follows the Weekday
    // enum rather than Quartz's set.
    trigger.withRepeatIntervalUnit( convertIntervalUnit( quartzTrigger.getRepeatIntervalUnit() ) )
      .withRepeatCount( quartzTrigger.getRepeatCount() )
      .withRepeatInterval( quartzTrigger.getRepeatInterval() )
      .withStartTimeOfDay( convertTimeOfDay( quartzTrigger.getStartTimeOfDay() ) )
      .withEndTimeOfDay( convertTimeOfDay( quartzTrigger.getEndTimeOfDay() ) )
      .withDaysOfWeek( convertDaysOfWeek( quartzTrigger.getDaysOfWeek() ) );

    return trigger;
  }

  private <T extends QuartzTrigger, Q extends org.quartz.Trigger> T populateCommonTriggerAttributes( T trigger, Q quartzTrigger, Locale locale ) {
    // Name and group come from the TriggerKey and JobKey; each group is wrapped in a fresh group
    // object carrying only its name. Every Date, including the three fire times, becomes a
    // Calendar in the fixed zone CommonConst.TIME_ZONE_UTC rather than the JVM default. The locale
    // parameter is not read in this method.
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
      .withJobDataMap( convertJobDataMap( quartzTrigger.getJobDataMap() ) )
    ;

    return trigger;
  }

  private RepeatIntervalUnit convertIntervalUnit( DateBuilder.IntervalUnit intervalUnit ) {
    // For example, IntervalUnit.HOUR becomes the domain constant named HOUR, if RepeatIntervalUnit
    // declares one; otherwise valueOf throws IllegalArgumentException.
    return intervalUnit == null ? null : RepeatIntervalUnit.valueOf( intervalUnit.name() );
  }

  private DayTime convertTimeOfDay( TimeOfDay quartzTimeOfDay ) {
    // Each Quartz int field is boxed with Integer.valueOf, because the DayTime with-methods take
    // Integer values.
    return quartzTimeOfDay == null ?
             null :
             new DayTime().withHours( Integer.valueOf( quartzTimeOfDay.getHour() ) )
               .withMinutes( Integer.valueOf( quartzTimeOfDay.getMinute() ) )
               .withSeconds( Integer.valueOf( quartzTimeOfDay.getSecond() ) );
  }

  private Collection<Weekday> convertDaysOfWeek( Set<Integer> quartzDaysOfWeek ) {
    if ( quartzDaysOfWeek == null ) {
      return null;
    }

    // EnumSet drops duplicates and iterates in the Weekday enum's declaration order, whatever
    // order Quartz's set had.
    Set<Weekday> weekdays = EnumSet.noneOf( Weekday.class );

    for ( Integer dayOfWeek : quartzDaysOfWeek ) {
      // Unboxing a null Integer element for the switch throws NullPointerException. Any number
      // other than the seven DateBuilder day constants reaches default and aborts the whole
      // conversion.
      switch ( dayOfWeek ) {
        case DateBuilder.SUNDAY:
          weekdays.add( Weekday.SUNDAY );
          break;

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

        default:
          throw new IllegalArgumentException( "Unexpected day of week value: " + dayOfWeek );
      }
    }

    return weekdays;
  }

  private QuartzJobDataMap convertJobDataMap( org.quartz.JobDataMap quartzJobDataMap ) {
    if ( quartzJobDataMap == null ) {
      return null;
    }

    QuartzJobDataMap jobDataMap = new QuartzJobDataMap();

    // Each value is passed through CommonUtils.safeToString before storage, so the domain entry
    // holds its text form and not the original object. Entries follow the map's iteration order,
    // which this method does not sort.
    for ( Map.Entry<String, ?> entry : quartzJobDataMap.entrySet() ) {
      jobDataMap.getEntry().add( new QuartzJobDataMapEntry()
        .withName( entry.getKey() )
        .withValue( CommonUtils.safeToString( entry.getValue() ) )
      );
    }

    return jobDataMap;
  }

  private QuartzCalendar convertCalendar( String quartzCalendarName ) {
    if ( quartzCalendarName == null ) {
      return null;
    }
    else {
      // Quartz gives only the calendar name here, so the name fills both id and display name;
      // Domain2QuartzTriggerConverter reads only the id back.
      return new QuartzCalendar()
        .withId( quartzCalendarName )
        .withDisplayName( quartzCalendarName );
    }
  }

  private TimeZone convertTimeZone( java.util.TimeZone quartzTimeZone, Locale locale ) {
    if ( quartzTimeZone == null ) {
      return null;
    }
    else {
      // The id from getID is what Domain2QuartzTriggerConverter later resolves with
      // TimeZone.getTimeZone. The display name is rendered for the caller's locale. getRawOffset
      // ignores daylight saving, so a zone with raw offset 3,600,000 ms is stored as 3600, and
      // integer division drops any sub-second remainder.
      return new TimeZone()
        .withId( quartzTimeZone.getID() )
        .withDisplayName( DateTimeUtils.formatTimeZone( quartzTimeZone, locale ) )
        .withOffset( quartzTimeZone.getRawOffset() / 1000 ); // store in seconds, not milliseconds
    }
  }

}
