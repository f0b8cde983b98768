/*
 * Checks QuartzTriggerFireTimes.compute, which takes a trigger, a window start, an optional end,
 * an optional maximum count and a time zone, and returns the fire times as calendars. Most cases
 * span the move to summer time in Prague on 31 March 2024 and compare UTC hours: a trigger that
 * keeps its local time shifts from 02:00 to 01:00 UTC there, and one counted in UTC does not. The
 * remaining cases check how a window end and a count cap the results, and refusal of an
 * unsupported kind.
 */
package com.selnotec.core.scheduler.quartz.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.domain.model.common.DayTime;
import com.selnotec.domain.model.common.TimeZone;
import com.selnotec.domain.model.common.Weekday;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDateIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzNthIncludedDayTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Fire times per trigger kind, in the trigger's time zone across a daylight-saving change, and
 * the limits of a period and a count.
 */
class QuartzTriggerFireTimesTest
{
  private static final java.util.TimeZone UTC = java.util.TimeZone.getTimeZone( "UTC" );

  private static final java.util.TimeZone PRAGUE = java.util.TimeZone.getTimeZone( "Europe/Prague" );

  /**
   * A UTC calendar, so HOUR_OF_DAY gives the UTC hour whatever zone compute used for its results.
   */
  private static Calendar calendar( Date date )
  {
    Calendar calendar = Calendar.getInstance( UTC );
    calendar.setTime( date );
    return calendar;
  }

  /** The UTC hours of the fire times from 29 March 2024 00:00 UTC to 1 April (the change to CEST on 31 March). */
  private static List<Integer> utcHoursAcrossTheChange( QuartzTrigger trigger, java.util.TimeZone timeZone )
  {
    // No count is given, so only the window limits the results; 29, 30 and 31 March each give one
    // daily fire.
    return QuartzTriggerFireTimes.compute( trigger, utc( 2024, 3, 29, 0 ), utc( 2024, 4, 1, 0 ), null, timeZone ).stream()
                                 .map( c -> calendar( c.getTime() ).get( Calendar.HOUR_OF_DAY ) ).collect( Collectors.toList() );
  }

  /**
   * The month is 1-based here and becomes Calendar's 0-based one; clear() zeroes seconds and
   * milliseconds, so the times compare exactly.
   */
  private static Date utc( int year, int month, int day, int hour )
  {
    Calendar calendar = Calendar.getInstance( UTC );
    calendar.clear();
    calendar.set( year, month - 1, day, hour, 0 );
    return calendar.getTime();
  }

  @Test
  void cronTriggerFiresAtItsLocalTimeAcrossTheChangeToSummerTime()
  {
    Calendar start = Calendar.getInstance( UTC );
    start.setTime( utc( 2024, 3, 29, 0 ) );
    QuartzCronTrigger cron = ( QuartzCronTrigger ) new QuartzCronTrigger().withCronExpression( "0 0 3 * * ?" )
                                                                          .withTimeZone( new TimeZone().withId( "Europe/Prague" ) )
                                                                          .withStartTime( start );
    // The hours are read straight from the returned calendars; with UTC passed as the zone, they
    // come out as the UTC hours asserted.
    List<Integer> utcHours = QuartzTriggerFireTimes.compute( cron, utc( 2024, 3, 29, 0 ), utc( 2024, 4, 1, 0 ), null, UTC ).stream()
                                                   .map( c -> c.get( Calendar.HOUR_OF_DAY ) ).collect( Collectors.toList() );
    // 03:00 CET is 02:00 UTC; from 31 March on, 03:00 CEST is 01:00 UTC
    assertEquals( List.of( 2, 2, 1 ), utcHours );
  }

  @Test
  void simpleTriggerStopsAtItsRepeatCountOrTheGivenCount()
  {
    Calendar start = Calendar.getInstance( UTC );
    start.setTime( utc( 2030, 1, 1, 0 ) );
    // A repeat count of 3 means four fires in all, the first plus three repeats, one hour apart
    // from 2030-01-01 00:00 UTC.
    QuartzSimpleTrigger simple = ( QuartzSimpleTrigger ) new QuartzSimpleTrigger().withRepeatCount( 3 ).withRepeatInterval( 3_600_000L )
                                                                                  .withStartTime( start );
    // No end and a cap of 10: the repeat count stops the series at four.
    assertEquals( 4, QuartzTriggerFireTimes.compute( simple, utc( 2029, 1, 1, 0 ), null, 10, UTC ).size() );
    // A cap of 2 cuts the four fires to two.
    assertEquals( 2, QuartzTriggerFireTimes.compute( simple, utc( 2029, 1, 1, 0 ), null, 2, UTC ).size() );
    // The window from 01:00 to 02:00 UTC catches the fires at 01:00 and 02:00, so both ends count.
    assertEquals( 2, QuartzTriggerFireTimes.compute( simple, utc( 2030, 1, 1, 1 ), utc( 2030, 1, 1, 2 ), null, UTC ).size() );
  }

  @Test
  void aKindWithoutAQuartzClassOnTheServerIsRefused()
  {
    assertThrows( QuartzSchedulerFacadeException.class,
                  () -> QuartzTriggerFireTimes.compute( new QuartzNthIncludedDayTrigger(), new Date(), null, 1, UTC ) );
  }

  @Test
  void calendarIntervalTriggerKeepsTheLocalTimeOfItsOwnZoneOrElseOfTheGivenOne()
  {
    // Starts 29 March at 02:00 UTC, which is 03:00 CET in Prague.
    QuartzCalendarIntervalTrigger daily = ( QuartzCalendarIntervalTrigger ) new QuartzCalendarIntervalTrigger()
      .withRepeatIntervalUnit( RepeatIntervalUnit.DAY ).withRepeatInterval( 1 ).withTimeZone( new TimeZone().withId( "Europe/Prague" ) )
      .withStartTime( calendar( utc( 2024, 3, 29, 2 ) ) );
    // 03:00 local each day: 02:00 UTC, then 01:00 UTC in summer time
    assertEquals( List.of( 2, 2, 1 ), utcHoursAcrossTheChange( daily, UTC ) );
    daily.withTimeZone( null );
    // With its own zone cleared, the trigger counts days in the given UTC zone and stays at 02:00
    // UTC.
    assertEquals( List.of( 2, 2, 2 ), utcHoursAcrossTheChange( daily, UTC ) );
    assertEquals( List.of( 2, 2, 1 ), utcHoursAcrossTheChange( daily, PRAGUE ) );
  }

  @Test
  void dateIntervalTriggerOfQuartz1CountsDaysInTheGivenZone()
  {
    // This trigger has no zone of its own, so the given zone alone decides whether the local hour
    // holds through the change.
    QuartzDateIntervalTrigger daily = ( QuartzDateIntervalTrigger ) new QuartzDateIntervalTrigger()
      .withRepeatIntervalUnit( RepeatIntervalUnit.DAY ).withRepeatInterval( 1 ).withStartTime( calendar( utc( 2024, 3, 29, 2 ) ) );
    assertEquals( List.of( 2, 2, 1 ), utcHoursAcrossTheChange( daily, PRAGUE ) );
    assertEquals( List.of( 2, 2, 2 ), utcHoursAcrossTheChange( daily, UTC ) );
  }

  @Test
  void dailyTimeIntervalTriggerFiresWithinItsHoursOnItsDaysOnly()
  {
    // Quartz's daily-time-interval trigger has no time zone: its hours are those of the JVM's zone
    java.util.TimeZone zone = java.util.TimeZone.getDefault();
    Calendar friday = Calendar.getInstance( zone );
    friday.clear();
    // 4 January 2030 is a Friday, so the first fires fall on the Saturday after it.
    friday.set( 2030, Calendar.JANUARY, 4, 0, 0 );
    QuartzDailyTimeIntervalTrigger weekend = ( QuartzDailyTimeIntervalTrigger ) new QuartzDailyTimeIntervalTrigger()
      .withRepeatIntervalUnit( RepeatIntervalUnit.MINUTE ).withRepeatInterval( 30 )
      .withStartTimeOfDay( new DayTime().withHours( 9 ).withMinutes( 0 ) ).withEndTimeOfDay( new DayTime().withHours( 10 ).withMinutes( 0 ) )
      .withDaysOfWeek( Weekday.SATURDAY, Weekday.SUNDAY ).withStartTime( friday );
    // From 09:00 to 10:00 every 30 minutes gives three fires a day, 10:00 included; the cap of 7
    // is three on Saturday, three on Sunday and one the next Saturday.
    List<String> fireTimes = QuartzTriggerFireTimes.compute( weekend, friday.getTime(), null, 7, zone ).stream()
                                                   .map( c -> c.get( Calendar.DAY_OF_WEEK ) + "@" + c.get( Calendar.HOUR_OF_DAY ) + ":" + c.get( Calendar.MINUTE ) )
                                                   .collect( Collectors.toList() );
    // Saturday (7) and Sunday (1) from 09:00 to 10:00 every 30 minutes, then Saturday again
    assertEquals( List.of( "7@9:0", "7@9:30", "7@10:0", "1@9:0", "1@9:30", "1@10:0", "7@9:0" ), fireTimes );
  }
}
