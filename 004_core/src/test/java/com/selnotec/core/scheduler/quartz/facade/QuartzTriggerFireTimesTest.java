package com.selnotec.core.scheduler.quartz.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.domain.model.common.TimeZone;
import com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzNthIncludedDayTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;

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
    QuartzSimpleTrigger simple = ( QuartzSimpleTrigger ) new QuartzSimpleTrigger().withRepeatCount( 3 ).withRepeatInterval( 3_600_000L )
                                                                                  .withStartTime( start );
    assertEquals( 4, QuartzTriggerFireTimes.compute( simple, utc( 2029, 1, 1, 0 ), null, 10, UTC ).size() );
    assertEquals( 2, QuartzTriggerFireTimes.compute( simple, utc( 2029, 1, 1, 0 ), null, 2, UTC ).size() );
    assertEquals( 2, QuartzTriggerFireTimes.compute( simple, utc( 2030, 1, 1, 1 ), utc( 2030, 1, 1, 2 ), null, UTC ).size() );
  }

  @Test
  void aKindWithoutAQuartzClassOnTheServerIsRefused()
  {
    assertThrows( QuartzSchedulerFacadeException.class,
                  () -> QuartzTriggerFireTimes.compute( new QuartzNthIncludedDayTrigger(), new Date(), null, 1, UTC ) );
  }
}
