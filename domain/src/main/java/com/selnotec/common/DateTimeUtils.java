package com.selnotec.common;

import java.text.ParseException;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time helpers.
 */
public final class DateTimeUtils
{
  private static final DateTimeFormatter ISO8601 = DateTimeFormatter.ofPattern( "yyyy-MM-dd'T'HH:mm:ssXXX" );
  private static final DateTimeFormatter ISO8601_MILLIS = DateTimeFormatter.ofPattern( "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" );
  private static final DateTimeFormatter ISO8601_LOCAL = DateTimeFormatter.ofPattern( "yyyy-MM-dd'T'HH:mm:ss" );
  private static final DateTimeFormatter ISO8601_LOCAL_MILLIS = DateTimeFormatter.ofPattern( "yyyy-MM-dd'T'HH:mm:ss.SSS" );

  private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss.SSS Z" );

  private DateTimeUtils()
  {
  }

  /**
   * Returns a copy of the calendar with the amounts added, largest field first. The calendar
   * passed in is not changed.
   */
  public static Calendar add2Calendar( Calendar cal, int years, int months, int days, int hours,
                                       int minutes, int seconds, int millis )
  {
    Calendar result = (Calendar) cal.clone();
    result.add( Calendar.YEAR, years );
    result.add( Calendar.MONTH, months );
    result.add( Calendar.DAY_OF_MONTH, days );
    result.add( Calendar.HOUR_OF_DAY, hours );
    result.add( Calendar.MINUTE, minutes );
    result.add( Calendar.SECOND, seconds );
    result.add( Calendar.MILLISECOND, millis );
    return result;
  }

  /**
   * Returns a new date that is the given number of seconds (may be negative) after the date.
   */
  public static Date addSeconds( Date date, int seconds )
  {
    return new Date( date.getTime() + seconds * 1000L );
  }

  /**
   * Returns a calendar in the default time zone set to the date, or {@code null} for {@code null}.
   */
  public static Calendar date2Calendar( Date date )
  {
    if ( date == null )
    {
      return null;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime( date );
    return cal;
  }

  /**
   * Returns the date of the calendar's instant, or {@code null} for {@code null}.
   */
  public static Date calendar2Date( Calendar cal )
  {
    return cal == null ? null : cal.getTime();
  }

  /**
   * Returns the number of calendar days from {@code from} to {@code to}, each day taken in its
   * calendar's own time zone: 0 for the same day, positive when {@code to} is a later day, negative
   * when it is an earlier one. The time of day plays no part.
   */
  public static int diffDays( Calendar from, Calendar to )
  {
    return (int) ChronoUnit.DAYS.between( toLocalDate( from ), toLocalDate( to ) );
  }

  /**
   * Returns a copy of the calendar set to the start (00:00:00.000) of its day.
   */
  public static Calendar trimToDay( Calendar cal )
  {
    Calendar result = (Calendar) cal.clone();
    result.set( Calendar.HOUR_OF_DAY, 0 );
    result.set( Calendar.MINUTE, 0 );
    result.set( Calendar.SECOND, 0 );
    result.set( Calendar.MILLISECOND, 0 );
    return result;
  }

  /**
   * Formats a duration in milliseconds as {@code H:mm:ss.SSS}, e.g. {@code 1:02:03.004}.
   */
  public static String formatDuration( long millis )
  {
    long hours = millis / 3600000L;
    long minutes = ( millis / 60000L ) % 60;
    long seconds = ( millis / 1000L ) % 60;
    long ms = millis % 1000L;
    return String.format( "%d:%02d:%02d.%03d", hours, minutes, seconds, ms );
  }

  /**
   * Formats the timestamp for display in logs, in the default time zone.
   */
  public static String formatTimestamp( long timestamp )
  {
    return formatTimestamp( timestamp, TimeZone.getDefault() );
  }

  /**
   * Formats the timestamp for display in logs ({@code yyyy-MM-dd HH:mm:ss.SSS Z}), in the time
   * zone.
   */
  public static String formatTimestamp( long timestamp, TimeZone timeZone )
  {
    return TIMESTAMP.format( toZoned( timestamp, timeZone ) );
  }

  /**
   * Formats the timestamp as ISO 8601 with the offset, in the default time zone.
   *
   * @param includeMillis whether the milliseconds are written.
   */
  public static String formatTimestampIso8601( long timestamp, boolean includeMillis )
  {
    return formatTimestampIso8601( timestamp, TimeZone.getDefault(), includeMillis, true );
  }

  /**
   * Formats the timestamp as ISO 8601 with seconds and the offset, in the time zone.
   */
  public static String formatTimestampIso8601( long timestamp, TimeZone timeZone )
  {
    return formatTimestampIso8601( timestamp, timeZone, false, true );
  }

  /**
   * Formats the timestamp as ISO 8601 with the offset, in the time zone.
   *
   * @param includeMillis whether the milliseconds are written.
   */
  public static String formatTimestampIso8601( long timestamp, TimeZone timeZone, boolean includeMillis )
  {
    return formatTimestampIso8601( timestamp, timeZone, includeMillis, true );
  }

  /**
   * Formats the timestamp as ISO 8601 in the time zone, e.g. {@code 2024-01-31T13:05:00.250+01:00}
   * ({@code Z} for a zero offset).
   *
   * @param includeMillis   whether the milliseconds are written.
   * @param includeTimeZone whether the offset is written; without it the text is the local date
   *                        and time of the time zone.
   */
  public static String formatTimestampIso8601( long timestamp, TimeZone timeZone, boolean includeMillis,
                                               boolean includeTimeZone )
  {
    DateTimeFormatter formatter;
    if ( includeTimeZone )
    {
      formatter = includeMillis ? ISO8601_MILLIS : ISO8601;
    }
    else
    {
      formatter = includeMillis ? ISO8601_LOCAL_MILLIS : ISO8601_LOCAL;
    }
    return formatter.format( toZoned( timestamp, timeZone ) );
  }

  /**
   * Parses an ISO 8601 timestamp ({@code yyyy-MM-ddTHH:mm[:ss[.fraction]]} with an offset or
   * {@code Z}). A timestamp without an offset is taken in the default time zone.
   *
   * @throws ParseException if the text is {@code null} or not such a timestamp.
   */
  public static Date parseTimestampIso8601( String text )
    throws ParseException
  {
    if ( text == null )
    {
      throw new ParseException( "No timestamp to parse.", 0 );
    }

    try
    {
      TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest( text.trim(), ZonedDateTime::from, LocalDateTime::from );
      Instant instant = parsed instanceof ZonedDateTime
        ? ( (ZonedDateTime) parsed ).toInstant()
        : ( (LocalDateTime) parsed ).atZone( ZoneId.systemDefault() ).toInstant();
      return Date.from( instant );
    }
    catch ( DateTimeParseException e )
    {
      ParseException pe = new ParseException( "Invalid ISO 8601 timestamp: " + text, e.getErrorIndex() );
      pe.initCause( e );
      throw pe;
    }
    catch ( DateTimeException e )
    {
      ParseException pe = new ParseException( "Invalid ISO 8601 timestamp: " + text, 0 );
      pe.initCause( e );
      throw pe;
    }
  }

  private static ZonedDateTime toZoned( long timestamp, TimeZone timeZone )
  {
    return Instant.ofEpochMilli( timestamp ).atZone( timeZone.toZoneId() );
  }

  private static LocalDate toLocalDate( Calendar cal )
  {
    return Instant.ofEpochMilli( cal.getTimeInMillis() ).atZone( cal.getTimeZone().toZoneId() ).toLocalDate();
  }
}
