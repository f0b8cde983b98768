/*
 * Builds Quartz 2.x trigger implementations from the agent's domain trigger descriptions.
 * convertTrigger picks a conversion by the domain trigger's runtime type. Each per-type method
 * first fills the attributes every trigger shares through populateCommonTriggerAttributes, then
 * sets its own scheduling fields. Small helpers translate interval units, times of day, weekdays,
 * job data, calendar references and time zones, and each returns null for null input. The
 * scheduler version given at construction is the only instance state, and it decides whether
 * calendar-interval triggers receive their time zone and daylight-saving fields.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_1_x.jmx;

import com.selnotec.agent.common.text.DateTimeUtils;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.DayTime;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Version;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Weekday;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;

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

class Domain2QuartzTriggerConverter
{
  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger( Domain2QuartzTriggerConverter.class );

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
  protected Domain2QuartzTriggerConverter( Version schedulerVersion )
  {
    // There is no null check here, so a null version fails only later, when a calendar-interval
    // trigger is converted.
    this.schedulerVersion = schedulerVersion;
  }

  // ~ Methods --------------------------------------------------------------------------------------------------------

  @SuppressWarnings( { "unchecked", "ConstantConditions" } )
  public <T extends com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger, Q extends Trigger> Q convertTrigger( T trigger )
    throws Exception
  {
    // The caller chooses the return type Q and the cast is unchecked, so asking for a Quartz type
    // that does not match the domain subtype fails with ClassCastException at the call site, not
    // in this method.
    if ( trigger instanceof QuartzSimpleTrigger )
    {
      return (Q) convertSimpleTrigger( (QuartzSimpleTrigger) trigger );
    }
    else if ( trigger instanceof QuartzCronTrigger )
    {
      return (Q) convertCronTrigger( (QuartzCronTrigger) trigger );
    }
    else if ( trigger instanceof QuartzCalendarIntervalTrigger )
    {
      return (Q) convertCalendarIntervalTrigger( (QuartzCalendarIntervalTrigger) trigger );
    }
    else if ( trigger instanceof QuartzDailyTimeIntervalTrigger )
    {
      return (Q) convertDailyTimeIntervalTrigger( (QuartzDailyTimeIntervalTrigger) trigger );
    }
    else
    {
      // A null trigger matches no branch and also ends here, with a message ending in null.
      throw new RuntimeException( "Unexpected domain trigger type: " + trigger );
    }
  }

  private org.quartz.SimpleTrigger convertSimpleTrigger( QuartzSimpleTrigger trigger )
    throws Exception
  {
    SimpleTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new SimpleTriggerImpl(), trigger );
    // Repeat count and interval are copied as given, with no unit conversion or range check.
    quartzTrigger.setRepeatCount( trigger.getRepeatCount() );
    quartzTrigger.setRepeatInterval( trigger.getRepeatInterval() );
    return quartzTrigger;
  }

  private org.quartz.CronTrigger convertCronTrigger( QuartzCronTrigger trigger )
    throws Exception
  {
    CronTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new CronTriggerImpl(), trigger );
    // setCronExpression parses the string and throws ParseException for an invalid expression,
    // which is why this method and convertTrigger declare Exception.
    quartzTrigger.setCronExpression( trigger.getCronExpression() );
    quartzTrigger.setTimeZone( convertTimeZone( trigger.getTimeZone() ) );
    return quartzTrigger;
  }

  private org.quartz.CalendarIntervalTrigger convertCalendarIntervalTrigger( QuartzCalendarIntervalTrigger trigger )
  {
    CalendarIntervalTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new CalendarIntervalTriggerImpl(), trigger );
    quartzTrigger.setRepeatIntervalUnit( convertIntervalUnit( trigger.getRepeatIntervalUnit() ) );
    quartzTrigger.setRepeatInterval( trigger.getRepeatInterval() );

    // Quartz 2.1.3 is the first Quartz version that provides the following attributes
    if ( schedulerVersion.getMaintenance() >= 3 )
    {
      quartzTrigger.setTimeZone( convertTimeZone( trigger.getTimeZone() ) );
      quartzTrigger.setPreserveHourOfDayAcrossDaylightSavings( trigger.isPreserveHourOfDayAcrossDaylightSavings() );
      quartzTrigger.setSkipDayIfHourDoesNotExist( trigger.isSkipDayIfHourDoesNotExist() );
    }

    return quartzTrigger;
  }

  private org.quartz.DailyTimeIntervalTrigger convertDailyTimeIntervalTrigger( QuartzDailyTimeIntervalTrigger trigger )
  {
    DailyTimeIntervalTriggerImpl quartzTrigger = populateCommonTriggerAttributes( new DailyTimeIntervalTriggerImpl(),
                                                                                  trigger );

    // The unit is mapped by enum name, so the domain enum needs a constant of the same name for
    // each Quartz unit used.
    quartzTrigger.setRepeatIntervalUnit( convertIntervalUnit( trigger.getRepeatIntervalUnit() ) );

    quartzTrigger.setRepeatCount( trigger.getRepeatCount() );
    quartzTrigger.setRepeatInterval( trigger.getRepeatInterval() );
    // Start and end of day pass through convertTimeOfDay, which keeps null as null, and days of
    // week become Quartz integer constants through convertDaysOfWeek.
    quartzTrigger.setStartTimeOfDay( convertTimeOfDay( trigger.getStartTimeOfDay() ) );
    quartzTrigger.setEndTimeOfDay( convertTimeOfDay( trigger.getEndTimeOfDay() ) );
    quartzTrigger.setDaysOfWeek( convertDaysOfWeek( trigger.getDaysOfWeek() ) );
    return quartzTrigger;
  }

  private <T extends com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger, Q extends AbstractTrigger<?>> Q populateCommonTriggerAttributes( Q quartzTrigger,
                                                                                               T trigger )
  {
    quartzTrigger.setName( trigger.getName() );
    // Group and job group are dereferenced without a null check, so a domain trigger must carry
    // both or a NullPointerException results.
    quartzTrigger.setGroup( trigger.getGroup().getName() );
    quartzTrigger.setJobName( trigger.getJobName() );
    quartzTrigger.setJobGroup( trigger.getJobGroup().getName() );
    // Only the calendar's id is kept, and Quartz refers to the calendar by that name.
    quartzTrigger.setCalendarName( convertCalendar( trigger.getCalendar() ) );
    quartzTrigger.setDescription( trigger.getDescription() );
    quartzTrigger.setPriority( trigger.getPriority() );
    quartzTrigger.setMisfireInstruction( trigger.getMisfireInstruction() );
    quartzTrigger.setStartTime( DateTimeUtils.calendar2Date( trigger.getStartTime() ) );
    quartzTrigger.setEndTime( DateTimeUtils.calendar2Date( trigger.getEndTime() ) );
    quartzTrigger.setJobDataMap( convertJobDataMap( trigger.getJobDataMap() ) );
    return quartzTrigger;
  }

  private DateBuilder.IntervalUnit convertIntervalUnit( RepeatIntervalUnit intervalUnit )
  {
    // Enum.valueOf throws IllegalArgumentException when no Quartz IntervalUnit has the same name;
    // for example a domain DAY becomes DateBuilder.IntervalUnit.DAY.
    return intervalUnit == null ? null : DateBuilder.IntervalUnit.valueOf( intervalUnit.name() );
  }

  private TimeOfDay convertTimeOfDay( DayTime dayTime )
  {
    // Copies hours, minutes and seconds into a new TimeOfDay, and null stays null.
    return dayTime == null ? null : new TimeOfDay( dayTime.getHours(), dayTime.getMinutes(), dayTime.getSeconds() );
  }

  @SuppressWarnings( "EnumSwitchStatementWhichMissesCases" )
  private Set<Integer> convertDaysOfWeek( Collection<Weekday> daysOfWeek )
  {
    if ( daysOfWeek == null ) return null;

    // A HashSet collapses repeated weekdays, so MONDAY listed twice yields a single
    // DateBuilder.MONDAY entry. A null element makes the enum switch throw NullPointerException.
    Set<Integer> weekdays = new HashSet<Integer>();
    for ( Weekday dayOfWeek : daysOfWeek )
    {
      switch ( dayOfWeek )
      {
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
          // Any Weekday constant other than the seven listed lands here and stops the whole
          // trigger conversion.
          throw new IllegalArgumentException( "Unexpected day of week value: " + dayOfWeek );
      }
    }
    return weekdays;
  }

  private JobDataMap convertJobDataMap( final com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap jobDataMap )
  {
    if ( jobDataMap == null ) return null;

    JobDataMap quartzJobDataMap = new JobDataMap();
    // Entries are put in list order, so when two entries share a name the later value replaces the
    // earlier one.
    for ( QuartzJobDataMapEntry entry : jobDataMap.getEntry() )
    {
      quartzJobDataMap.put( entry.getName(), entry.getValue() );
    }
    return quartzJobDataMap;
  }

  private String convertCalendar( QuartzCalendar calendar )
  {
    if ( calendar == null ) return null;

    return calendar.getId();
  }

  private TimeZone convertTimeZone( com.selnotec.agent.shaded.com.selnotec.domain.model.common.TimeZone timeZone )
  {
    if ( timeZone == null ) return null;

    // TimeZone.getTimeZone returns GMT for an id it does not recognise rather than failing, so an
    // unknown id silently becomes GMT.
    return TimeZone.getTimeZone( timeZone.getId() );
  }
}
