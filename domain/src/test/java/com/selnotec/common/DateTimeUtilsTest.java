package com.selnotec.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DateTimeUtilsTest
{
  private static final TimeZone PRAGUE = TimeZone.getTimeZone( "Europe/Prague" );

  private static Calendar cal( TimeZone tz, int y, int m, int d, int h, int min )
  {
    Calendar c = new GregorianCalendar( tz );
    c.clear();
    c.set( y, m - 1, d, h, min, 0 );
    return c;
  }

  @Test
  void add2CalendarAddsYearsToMillisOnACopy()
  {
    Calendar now = cal( CommonConst.TIME_ZONE_UTC, 2024, 1, 31, 23, 59 );
    long before = now.getTimeInMillis();

    Calendar later = DateTimeUtils.add2Calendar( now, 0, 0, 0, 0, 0, 120, 0 );
    assertEquals( before + 120000L, later.getTimeInMillis() );
    assertEquals( before, now.getTimeInMillis() );

    Calendar all = DateTimeUtils.add2Calendar( now, 1, 1, 1, 1, 1, 1, 1 );
    // 2025-01-31 + 1 month = 2025-02-28, + 1 day = 2025-03-01, then 01:00:01.001 later
    assertEquals( cal( CommonConst.TIME_ZONE_UTC, 2025, 3, 2, 1, 0 ).getTimeInMillis() + 1001L, all.getTimeInMillis() );
  }

  @Test
  void diffDaysCountsCalendarDays()
  {
    Calendar morning = cal( PRAGUE, 2024, 3, 10, 0, 5 );
    assertEquals( 0, DateTimeUtils.diffDays( morning, cal( PRAGUE, 2024, 3, 10, 23, 55 ) ) );
    assertEquals( 1, DateTimeUtils.diffDays( cal( PRAGUE, 2024, 3, 10, 23, 55 ), cal( PRAGUE, 2024, 3, 11, 0, 5 ) ) );
    assertEquals( -21, DateTimeUtils.diffDays( morning, cal( PRAGUE, 2024, 2, 18, 12, 0 ) ) );
    // across the DST change (31 March) still whole days
    assertEquals( 30, DateTimeUtils.diffDays( morning, cal( PRAGUE, 2024, 4, 9, 0, 0 ) ) );
    // each calendar counts in its own time zone: 23:30 UTC on the 10th is the 11th in Prague
    Calendar noonUtc = cal( CommonConst.TIME_ZONE_UTC, 2024, 3, 10, 12, 0 );
    Calendar lateUtc = cal( CommonConst.TIME_ZONE_UTC, 2024, 3, 10, 23, 30 );
    assertEquals( 0, DateTimeUtils.diffDays( noonUtc, lateUtc ) );
    assertEquals( 1, DateTimeUtils.diffDays( noonUtc, toZone( lateUtc, PRAGUE ) ) );
  }

  private static Calendar toZone( Calendar c, TimeZone tz )
  {
    Calendar r = new GregorianCalendar( tz );
    r.setTimeInMillis( c.getTimeInMillis() );
    return r;
  }

  @Test
  void trimToDayReturnsStartOfDayCopy()
  {
    Calendar c = cal( PRAGUE, 2024, 5, 6, 17, 45 );
    Calendar trimmed = DateTimeUtils.trimToDay( c );
    assertEquals( cal( PRAGUE, 2024, 5, 6, 0, 0 ).getTimeInMillis(), trimmed.getTimeInMillis() );
    assertEquals( 17, c.get( Calendar.HOUR_OF_DAY ) );
  }

  @Test
  void formatsIso8601()
  {
    long t = cal( CommonConst.TIME_ZONE_UTC, 2024, 1, 31, 13, 5 ).getTimeInMillis() + 250;

    assertEquals( "2024-01-31T14:05:00.250+01:00", DateTimeUtils.formatTimestampIso8601( t, PRAGUE, true, true ) );
    assertEquals( "2024-01-31T14:05:00.250", DateTimeUtils.formatTimestampIso8601( t, PRAGUE, true, false ) );
    assertEquals( "2024-01-31T14:05:00+01:00", DateTimeUtils.formatTimestampIso8601( t, PRAGUE ) );
    assertEquals( "2024-01-31T13:05:00.250Z", DateTimeUtils.formatTimestampIso8601( t, CommonConst.TIME_ZONE_UTC, true ) );
  }

  @Test
  void parsesIso8601()
    throws ParseException
  {
    long t = cal( CommonConst.TIME_ZONE_UTC, 2024, 1, 31, 13, 5 ).getTimeInMillis() + 250;

    assertEquals( t, DateTimeUtils.parseTimestampIso8601( DateTimeUtils.formatTimestampIso8601( t, PRAGUE, true, true ) ).getTime() );
    assertEquals( t, DateTimeUtils.parseTimestampIso8601( "2024-01-31T13:05:00.250Z" ).getTime() );
    assertEquals( t - 250, DateTimeUtils.parseTimestampIso8601( "2024-01-31T08:05:00-05:00" ).getTime() );
    // without an offset: the default time zone
    assertEquals( t, DateTimeUtils.parseTimestampIso8601( DateTimeUtils.formatTimestampIso8601( t, TimeZone.getDefault(), true, false ) ).getTime() );

    assertThrows( ParseException.class, () -> DateTimeUtils.parseTimestampIso8601( "2024-01-31 13:05" ) );
    assertThrows( ParseException.class, () -> DateTimeUtils.parseTimestampIso8601( "2024-02-30T00:00:00Z" ) );
    assertThrows( ParseException.class, () -> DateTimeUtils.parseTimestampIso8601( null ) );
  }

  @Test
  void formatsDurations()
  {
    assertEquals( "0:00:00.007", DateTimeUtils.formatDuration( 7 ) );
    assertEquals( "26:03:04.005", DateTimeUtils.formatDuration( ( ( 26 * 60 + 3 ) * 60 + 4 ) * 1000L + 5 ) );
  }
}
