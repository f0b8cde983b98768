/*
 * Checks how FixedTimePeriod.create places a timestamp in the hour, day, week, month, quarter or
 * year that contains it, using the calendar of the timestamp's own zone. Each period must start on
 * the unit's boundary and end one millisecond before the next boundary. Both ends keep the input's
 * zone, and weeks start on the weekday passed in.
 */
package com.selnotec.domain.type;

import com.selnotec.domain.model.common.TimePeriodLength;
import com.selnotec.domain.model.common.Weekday;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FixedTimePeriodTest
{
  private static final String PRAGUE = "Europe/Prague";

  /**
   * Turns a wall-clock time in the named zone into epoch milliseconds, so expected periods can be
   * written as local times.
   */
  private static TimestampWithTZ at( String localDateTime, String zone )
  {
    ZonedDateTime time = java.time.LocalDateTime.parse( localDateTime ).atZone( ZoneId.of( zone ) );
    return new TimestampWithTZ( time.toInstant().toEpochMilli(), TimeZone.getTimeZone( zone ) );
  }

  /**
   * The period's end is the next period's start minus one millisecond; for an hour starting at
   * 15:00 that is 15:59:59.999.
   */
  private static void assertPeriod( FixedTimePeriod period, String from, String nextFrom, String zone )
  {
    assertEquals( at( from, zone ).getTimestamp(), period.getFrom().getTimestamp() );
    assertEquals( at( nextFrom, zone ).getTimestamp() - 1, period.getTo().getTimestamp() );
    assertEquals( zone, period.getFrom().getTimeZone().getID() );
    assertEquals( zone, period.getTo().getTimeZone().getID() );
  }

  @Test
  void eachLengthRunsFromItsStartToTheLastMillisecondBeforeTheNext()
  {
    // From a Wednesday at 15:42:17.123, a Monday-based week goes back two days to Monday midnight,
    // and the quarter is the one made of the fourth to sixth months.
    TimestampWithTZ t = at( "2014-05-14T15:42:17.123", PRAGUE ); // a Wednesday

    assertPeriod( FixedTimePeriod.create( TimePeriodLength.HOUR, t, Weekday.MONDAY ), "2014-05-14T15:00", "2014-05-14T16:00", PRAGUE );
    assertPeriod( FixedTimePeriod.create( TimePeriodLength.DAY, t, Weekday.MONDAY ), "2014-05-14T00:00", "2014-05-15T00:00", PRAGUE );
    assertPeriod( FixedTimePeriod.create( TimePeriodLength.WEEK, t, Weekday.MONDAY ), "2014-05-12T00:00", "2014-05-19T00:00", PRAGUE );
    assertPeriod( FixedTimePeriod.create( TimePeriodLength.MONTH, t, Weekday.MONDAY ), "2014-05-01T00:00", "2014-06-01T00:00", PRAGUE );
    assertPeriod( FixedTimePeriod.create( TimePeriodLength.QUARTER, t, Weekday.MONDAY ), "2014-04-01T00:00", "2014-07-01T00:00", PRAGUE );
    assertPeriod( FixedTimePeriod.create( TimePeriodLength.YEAR, t, Weekday.MONDAY ), "2014-01-01T00:00", "2015-01-01T00:00", PRAGUE );
    assertEquals( TimePeriodLength.QUARTER, FixedTimePeriod.create( TimePeriodLength.QUARTER, t, Weekday.MONDAY ).getLength() );
  }

  @Test
  void weeksStartOnTheGivenWeekdayAndCrossYearEnds()
  {
    // For a Sunday, a Monday-based week began six days earlier, while a Sunday-based week begins
    // that same midnight and runs into the next year.
    TimestampWithTZ sunday = at( "2014-12-28T10:00", PRAGUE );
    assertPeriod( FixedTimePeriod.create( TimePeriodLength.WEEK, sunday, Weekday.MONDAY ), "2014-12-22T00:00", "2014-12-29T00:00", PRAGUE );
    assertPeriod( FixedTimePeriod.create( TimePeriodLength.WEEK, sunday, Weekday.SUNDAY ), "2014-12-28T00:00", "2015-01-04T00:00", PRAGUE );
    assertPeriod( FixedTimePeriod.create( TimePeriodLength.WEEK, at( "2015-01-01T00:00", PRAGUE ), Weekday.MONDAY ), "2014-12-29T00:00", "2015-01-05T00:00", PRAGUE );
  }

  @Test
  void periodsFollowTheCalendarOfTheTimestampsZone()
  {
    // the same instant lies on another day in another zone
    TimestampWithTZ instantInPrague = at( "2014-05-14T01:30", PRAGUE );
    // 01:30 in Prague lies on the previous evening in New York, six hours behind in summer, so the
    // day period is the New York calendar day before.
    TimestampWithTZ sameInstantInNewYork = new TimestampWithTZ( instantInPrague.getTimestamp(), TimeZone.getTimeZone( "America/New_York" ) );
    assertPeriod( FixedTimePeriod.create( TimePeriodLength.DAY, sameInstantInNewYork, Weekday.MONDAY ), "2014-05-13T00:00", "2014-05-14T00:00", "America/New_York" );

    // the day that daylight saving time starts has 23 hours
    FixedTimePeriod dstDay = FixedTimePeriod.create( TimePeriodLength.DAY, at( "2014-03-30T12:00", PRAGUE ), Weekday.MONDAY );
    // With one hour skipped, the span from start to end is 23 × 3,600,000 − 1 = 82,799,999
    // milliseconds.
    assertEquals( Duration.ofHours( 23 ).toMillis() - 1, dstDay.getTo().getTimestamp() - dstDay.getFrom().getTimestamp() );
  }
}
