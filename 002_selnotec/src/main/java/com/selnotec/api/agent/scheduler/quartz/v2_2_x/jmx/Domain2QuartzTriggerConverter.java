/*
 * Builds Quartz trigger implementation objects from the agent's domain trigger model.
 * convertTrigger picks one of four type-specific converters by the domain trigger's runtime type.
 * Each converter creates a fresh Quartz implementation, fills the fields every trigger shares
 * through populateCommonTriggerAttributes, then sets its own schedule fields. Small helpers
 * translate optional nested values such as interval unit, time of day, weekdays, job data,
 * calendar and time zone. Each of those helpers returns null when the domain value is null, so the
 * Quartz setter receives null rather than a default.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_2_x.jmx;

import com.selnotec.agent.common.text.DateTimeUtils;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.DayTime;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Version;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Weekday;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.quartz.DateBuilder;
import org.quartz.JobDataMap;
import org.quartz.TimeOfDay;
import org.quartz.Trigger;
import org.quartz.impl.triggers.AbstractTrigger;
import org.quartz.impl.triggers.CalendarIntervalTriggerImpl;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.quartz.impl.triggers.DailyTimeIntervalTriggerImpl;
import org.quartz.impl.triggers.SimpleTriggerImpl;

@SuppressWarnings("WeakerAccess")
class Domain2QuartzTriggerConverter {

  private static final Logger log = LoggerFactory.getLogger( Domain2QuartzTriggerConverter.class );

  private Version schedulerVersion;

  // ---------------------------------------------------------------------------------------------------------------------
  // Constructors
  // ---------------------------------------------------------------------------------------------------------------------

  protected Domain2QuartzTriggerConverter( Version schedulerVersion ) {
    this.schedulerVersion = schedulerVersion;
  }

  // ---------------------------------------------------------------------------------------------------------------------
  // Methods
  // ---------------------------------------------------------------------------------------------------------------------

  public <T extends com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger, Q extends Trigger> Q convertTrigger( T trigger ) throws Exception {
    // The result is cast unchecked to Q. A caller that assigns it to a different Quartz type than
    // the branch produces, such as a CronTrigger variable for a simple domain trigger, gets a
    // ClassCastException at its own assignment rather than here. A null trigger matches no branch
    // and ends in the RuntimeException below.
    if ( trigger instanceof com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger ) {
      return (Q) convertSimpleTrigger( (com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger) trigger );
    }
    else if ( trigger instanceof com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger ) {
      return (Q) convertCronTrigger( (com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger) trigger );
    }
    else if ( trigger instanceof com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger ) {
      return (Q) convertCalendarIntervalTrigger( (com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger) trigger );
    }
    else if ( trigger instanceof com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger ) {
      return (Q) convertDailyTimeIntervalTrigger( (com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger) trigger );
    }
    else {
      throw new RuntimeException( "Unexpected domain trigger type: " + trigger );
    }
  }

  private org.quartz.SimpleTrigger convertSimpleTrigger( com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger trigger ) throws Exception {
    SimpleTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new SimpleTriggerImpl(), trigger );

    // Repeat count and interval are copied unchanged, with no conversion or range check in this
    // method.
    quartzTrigger.setRepeatCount( trigger.getRepeatCount() );
    quartzTrigger.setRepeatInterval( trigger.getRepeatInterval() );

    return quartzTrigger;
  }

  private org.quartz.CronTrigger convertCronTrigger( com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger trigger ) throws Exception {
    CronTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new CronTriggerImpl(), trigger );

    // CronTriggerImpl.setCronExpression parses the string and throws java.text.ParseException for
    // an invalid expression, which is why this converter and convertTrigger declare throws
    // Exception.
    quartzTrigger.setCronExpression( trigger.getCronExpression() );
    quartzTrigger.setTimeZone( convertTimeZone( trigger.getTimeZone() ) );

    return quartzTrigger;
  }

  private org.quartz.CalendarIntervalTrigger convertCalendarIntervalTrigger( com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger trigger ) {
    CalendarIntervalTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new CalendarIntervalTriggerImpl(), trigger );

    // The unit is matched by enum constant name, so this throws IllegalArgumentException if the
    // domain enum holds a name that Quartz's IntervalUnit lacks.
    quartzTrigger.setRepeatIntervalUnit( convertIntervalUnit( trigger.getRepeatIntervalUnit() ) );
    quartzTrigger.setRepeatInterval( trigger.getRepeatInterval() );
    quartzTrigger.setTimeZone( convertTimeZone( trigger.getTimeZone() ) );
    quartzTrigger.setPreserveHourOfDayAcrossDaylightSavings( trigger.isPreserveHourOfDayAcrossDaylightSavings() );
    quartzTrigger.setSkipDayIfHourDoesNotExist( trigger.isSkipDayIfHourDoesNotExist() );

    return quartzTrigger;
  }

  private org.quartz.DailyTimeIntervalTrigger convertDailyTimeIntervalTrigger( com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger trigger ) {
    DailyTimeIntervalTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new DailyTimeIntervalTriggerImpl(), trigger );

    quartzTrigger.setRepeatIntervalUnit( convertIntervalUnit( trigger.getRepeatIntervalUnit() ) );
    quartzTrigger.setRepeatCount( trigger.getRepeatCount() );
    quartzTrigger.setRepeatInterval( trigger.getRepeatInterval() );
    quartzTrigger.setStartTimeOfDay( convertTimeOfDay( trigger.getStartTimeOfDay() ) );
    quartzTrigger.setEndTimeOfDay( convertTimeOfDay( trigger.getEndTimeOfDay() ) );
    // Weekdays become Quartz's integer day constants; a null collection stays null and is passed
    // to the setter as such.
    quartzTrigger.setDaysOfWeek( convertDaysOfWeek( trigger.getDaysOfWeek() ) );

    return quartzTrigger;
  }

  private <T extends com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger, Q extends AbstractTrigger<?>> Q populateCommonTriggerAttributes( Q quartzTrigger, T trigger ) {
    // Group and job group are read through getName(), so both must be non-null on the domain
    // trigger or this throws NullPointerException. Start and end times go through
    // DateTimeUtils.calendar2Date to become java.util.Date values.
    quartzTrigger.setName( trigger.getName() );
    quartzTrigger.setGroup( trigger.getGroup().getName() );
    quartzTrigger.setJobName( trigger.getJobName() );
    quartzTrigger.setJobGroup( trigger.getJobGroup().getName() );
    // Quartz refers to a calendar only by name, so just the domain calendar's id is kept.
    quartzTrigger.setCalendarName( convertCalendar( trigger.getCalendar() ) );
    quartzTrigger.setDescription( trigger.getDescription() );
    quartzTrigger.setPriority( trigger.getPriority() );
    quartzTrigger.setMisfireInstruction( trigger.getMisfireInstruction() );
    quartzTrigger.setStartTime( DateTimeUtils.calendar2Date( trigger.getStartTime() ) );
    quartzTrigger.setEndTime( DateTimeUtils.calendar2Date( trigger.getEndTime() ) );

    // convertJobDataMap builds a new map, so later changes to the domain entry list do not reach
    // the Quartz trigger.
    quartzTrigger.setJobDataMap( convertJobDataMap( trigger.getJobDataMap() ) );

    return quartzTrigger;
  }

  private DateBuilder.IntervalUnit convertIntervalUnit( RepeatIntervalUnit intervalUnit ) {
    // Matching is by name: a domain constant named DAY would map to DateBuilder.IntervalUnit.DAY,
    // and valueOf throws for a name Quartz does not define.
    return intervalUnit == null ? null : DateBuilder.IntervalUnit.valueOf( intervalUnit.name() );
  }

  private TimeOfDay convertTimeOfDay( DayTime dayTime ) {
    // Hours, minutes and seconds are unboxed with intValue, so once dayTime is present each of
    // them must be non-null.
    return dayTime == null ?
             null :
             new TimeOfDay( dayTime.getHours().intValue(), dayTime.getMinutes().intValue(), dayTime.getSeconds().intValue() );
  }

  private Set<Integer> convertDaysOfWeek( Collection<Weekday> daysOfWeek ) {
    if ( daysOfWeek == null ) {
      return null;
    }

    // The HashSet collapses repeats: domain days MONDAY, MONDAY, FRIDAY give a two-element set
    // holding DateBuilder.MONDAY and DateBuilder.FRIDAY.
    Set<Integer> weekdays = new HashSet<Integer>();

    for ( Weekday dayOfWeek : daysOfWeek ) {
      // A null element makes the enum switch throw NullPointerException. Any Weekday constant not
      // listed reaches default, so the whole conversion fails rather than dropping that day.
      switch ( dayOfWeek ) {
        case MONDAY:
          weekdays.add( DateBuilder.MONDAY );
          break;

        case TUESDAY:
          weekdays.add( DateBuilder.TUESDAY );
          break;

        case WEDNESDAY:
          weekdays.add( DateBuilder.WEDNESDAY );
          break;

        case THURSDAY:
          weekdays.add( DateBuilder.THURSDAY );
          break;

        case FRIDAY:
          weekdays.add( DateBuilder.FRIDAY );
          break;

        case SATURDAY:
          weekdays.add( DateBuilder.SATURDAY );
          break;

        case SUNDAY:
          weekdays.add( DateBuilder.SUNDAY );
          break;

        default:
          throw new IllegalArgumentException( "Unexpected day of week value: " + dayOfWeek );
      }
    }

    return weekdays;
  }

  private JobDataMap convertJobDataMap( com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap jobDataMap ) {
    if ( jobDataMap == null ) {
      return null;
    }

    // An empty entry list still yields an empty, non-null map. Entries are put in list order, so a
    // repeated name keeps its last value.
    JobDataMap quartzJobDataMap = new JobDataMap();

    for ( QuartzJobDataMapEntry entry : jobDataMap.getEntry() ) {
      quartzJobDataMap.put( entry.getName(), entry.getValue() );
    }

    return quartzJobDataMap;
  }

  private String convertCalendar( QuartzCalendar calendar ) {
    if ( calendar == null ) {
      return null;
    }
    else {
      // The id becomes the calendar name stored on the Quartz trigger.
      return calendar.getId();
    }
  }

  private TimeZone convertTimeZone( com.selnotec.agent.shaded.com.selnotec.domain.model.common.TimeZone timeZone ) {
    if ( timeZone == null ) {
      return null;
    }
    else {
      // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so an unknown id
      // yields a GMT zone instead of an error.
      return TimeZone.getTimeZone( timeZone.getId() );
    }
  }
}
