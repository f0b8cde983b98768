/*
 * Lists the times a stored trigger definition would fire. The domain trigger is turned into the
 * matching Quartz trigger implementation, which is then stepped with getFireTimeAfter from the
 * start instant until the end instant, the result limit or the trigger's last fire time. Each time
 * is returned as a Calendar in the given time zone. A trigger without a start time starts at the
 * moment of the call, so its results depend on when this runs. Unsupported trigger types and bad
 * cron expressions raise QuartzSchedulerFacadeException.
 */
package com.selnotec.core.scheduler.quartz.facade;

import com.selnotec.domain.model.common.DayTime;
import com.selnotec.domain.model.common.Weekday;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDateIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.quartz.DateBuilder;
import org.quartz.TimeOfDay;
import org.quartz.impl.triggers.AbstractTrigger;
import org.quartz.impl.triggers.CalendarIntervalTriggerImpl;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.quartz.impl.triggers.DailyTimeIntervalTriggerImpl;
import org.quartz.impl.triggers.SimpleTriggerImpl;

/**
 * Fire times of a trigger definition, computed with Quartz's own trigger classes (the server's
 * Quartz); calendars that exclude times are not applied. A date-interval trigger of Quartz 1.x is
 * the calendar-interval trigger of 2.x; the nth-included-day trigger of 1.x has no 2.x class.
 */
public final class QuartzTriggerFireTimes
{
  private QuartzTriggerFireTimes()
  {
  }

  /**
   * @param from       the fire times from this instant on (inclusive).
   * @param to         the fire times up to this instant (inclusive); null for no end.
   * @param maxResults the most fire times to return; null for no limit (then {@code to} must be given).
   * @param timeZone   the time zone of the returned calendars, and of a cron or interval trigger
   *                   that names none.
   */
  public static List<Calendar> compute( QuartzTrigger trigger, Date from, Date to, Integer maxResults, TimeZone timeZone )
  {
    AbstractTrigger<?> quartzTrigger = toQuartzTrigger( trigger, timeZone );
    List<Calendar> fireTimes = new ArrayList<Calendar>();
    // getFireTimeAfter returns only times strictly after its argument, so stepping back 1 ms makes
    // from inclusive. A trigger that fires exactly at from is listed.
    Date fireTime = quartzTrigger.getFireTimeAfter( new Date( from.getTime() - 1 ) );
    // The loop stops at the first null, the first time after to, or when the list reaches
    // maxResults. For example, maxResults 3 gives at most three times, and 0 gives an empty list.
    while ( fireTime != null && ( to == null || !fireTime.after( to ) ) && ( maxResults == null || fireTimes.size() < maxResults ) )
    {
      // A new Calendar is made for each time because the list keeps every one.
      Calendar calendar = Calendar.getInstance( timeZone );
      calendar.setTime( fireTime );
      fireTimes.add( calendar );
      // Each step starts from the last time found, so the times come out in ascending order.
      fireTime = quartzTrigger.getFireTimeAfter( fireTime );
    }
    return fireTimes;
  }

  private static AbstractTrigger<?> toQuartzTrigger( QuartzTrigger trigger, TimeZone timeZone )
  {
    AbstractTrigger<?> quartzTrigger;
    if ( trigger instanceof QuartzSimpleTrigger )
    {
      QuartzSimpleTrigger simple = (QuartzSimpleTrigger) trigger;
      SimpleTriggerImpl impl = new SimpleTriggerImpl();
      // Quartz takes the repeat interval in milliseconds.
      impl.setRepeatCount( simple.getRepeatCount() );
      impl.setRepeatInterval( simple.getRepeatInterval() );
      quartzTrigger = impl;
    }
    else if ( trigger instanceof QuartzCronTrigger )
    {
      QuartzCronTrigger cron = (QuartzCronTrigger) trigger;
      CronTriggerImpl impl = new CronTriggerImpl();
      try
      {
        impl.setCronExpression( cron.getCronExpression() );
      }
      catch ( ParseException e )
      {
        throw new QuartzSchedulerFacadeException( "Invalid cron expression: " + cron.getCronExpression(), e );
      }
      // The cron trigger's own zone wins, and the given zone is used only when it names none.
      impl.setTimeZone( toTimeZone( cron.getTimeZone(), timeZone ) );
      quartzTrigger = impl;
    }
    else if ( trigger instanceof QuartzCalendarIntervalTrigger )
    {
      QuartzCalendarIntervalTrigger interval = (QuartzCalendarIntervalTrigger) trigger;
      CalendarIntervalTriggerImpl impl = new CalendarIntervalTriggerImpl();
      impl.setRepeatIntervalUnit( toIntervalUnit( interval.getRepeatIntervalUnit() ) );
      impl.setRepeatInterval( interval.getRepeatInterval() );
      impl.setTimeZone( toTimeZone( interval.getTimeZone(), timeZone ) );
      // Null flags count as false.
      impl.setPreserveHourOfDayAcrossDaylightSavings( Boolean.TRUE.equals( interval.getPreserveHourOfDayAcrossDaylightSavings() ) );
      impl.setSkipDayIfHourDoesNotExist( Boolean.TRUE.equals( interval.getSkipDayIfHourDoesNotExist() ) );
      quartzTrigger = impl;
    }
    else if ( trigger instanceof QuartzDateIntervalTrigger )
    {
      QuartzDateIntervalTrigger interval = (QuartzDateIntervalTrigger) trigger;
      CalendarIntervalTriggerImpl impl = new CalendarIntervalTriggerImpl();
      impl.setRepeatIntervalUnit( toIntervalUnit( interval.getRepeatIntervalUnit() ) );
      impl.setRepeatInterval( interval.getRepeatInterval() );
      // A date-interval trigger carries no zone here, so it always uses the given one.
      impl.setTimeZone( timeZone );
      quartzTrigger = impl;
    }
    else if ( trigger instanceof QuartzDailyTimeIntervalTrigger )
    {
      QuartzDailyTimeIntervalTrigger daily = (QuartzDailyTimeIntervalTrigger) trigger;
      DailyTimeIntervalTriggerImpl impl = new DailyTimeIntervalTriggerImpl();
      impl.setRepeatIntervalUnit( toIntervalUnit( daily.getRepeatIntervalUnit() ) );
      impl.setRepeatInterval( daily.getRepeatInterval() );
      // A null repeat count means the trigger repeats without limit.
      impl.setRepeatCount( daily.getRepeatCount() == null ? DailyTimeIntervalTriggerImpl.REPEAT_INDEFINITELY : daily.getRepeatCount() );
      // A missing start or end of day defaults to the whole day, 00:00:00 to 23:59:59.
      impl.setStartTimeOfDay( daily.getStartTimeOfDay() == null ? new TimeOfDay( 0, 0, 0 ) : toTimeOfDay( daily.getStartTimeOfDay() ) );
      impl.setEndTimeOfDay( daily.getEndTimeOfDay() == null ? new TimeOfDay( 23, 59, 59 ) : toTimeOfDay( daily.getEndTimeOfDay() ) );
      Set<Integer> days = new HashSet<Integer>();
      // Worked mapping: MONDAY has ordinal 0 and gives 0 + 2 = 2, and SATURDAY has ordinal 5 and
      // gives 7. SUNDAY, with ordinal 6, would give 8, so it is mapped to 1 on its own.
      for ( Weekday day : daily.getDaysOfWeek() )
      {
        // MONDAY..SUNDAY in the domain; Calendar.SUNDAY is 1, Calendar.MONDAY is 2
        days.add( day == Weekday.SUNDAY ? Calendar.SUNDAY : day.ordinal() + Calendar.MONDAY );
      }
      impl.setDaysOfWeek( days );
      quartzTrigger = impl;
    }
    else
    {
      // Any other type, such as the nth-included-day trigger, is rejected here.
      throw new QuartzSchedulerFacadeException( "Fire times cannot be computed for triggers of type: " + trigger.getClass().getSimpleName() );
    }

    // A null end time means no end.
    quartzTrigger.setStartTime( trigger.getStartTime() == null ? new Date() : trigger.getStartTime().getTime() );
    quartzTrigger.setEndTime( trigger.getEndTime() == null ? null : trigger.getEndTime().getTime() );
    return quartzTrigger;
  }

  private static TimeZone toTimeZone( com.selnotec.domain.model.common.TimeZone triggerTimeZone, TimeZone defaultTimeZone )
  {
    // A null zone or a null id falls back to the default. TimeZone.getTimeZone gives GMT for an id
    // it does not know.
    return triggerTimeZone == null || triggerTimeZone.getId() == null ? defaultTimeZone : TimeZone.getTimeZone( triggerTimeZone.getId() );
  }

  private static DateBuilder.IntervalUnit toIntervalUnit( RepeatIntervalUnit unit )
  {
    // Mapped by name, so every domain unit must have an IntervalUnit of the same name; otherwise
    // valueOf throws IllegalArgumentException.
    return DateBuilder.IntervalUnit.valueOf( unit.name() );
  }

  private static TimeOfDay toTimeOfDay( DayTime dayTime )
  {
    // Missing seconds count as 0.
    return new TimeOfDay( dayTime.getHours(), dayTime.getMinutes(), dayTime.getSeconds() == null ? 0 : dayTime.getSeconds() );
  }
}
