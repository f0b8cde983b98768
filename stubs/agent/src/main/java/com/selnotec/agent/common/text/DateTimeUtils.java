/*
 * Stand-in for the maker's agent (not available): the agent's copy of the date and time helpers.
 */
package com.selnotec.agent.common.text;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils
{
  private DateTimeUtils()
  {
  }

  /**
   * @return a calendar in the time zone set to the date, or {@code null} for a {@code null} date.
   */
  public static Calendar date2Calendar( Date date, TimeZone timeZone )
  {
    if ( date == null )
    {
      return null;
    }
    Calendar calendar = Calendar.getInstance( timeZone );
    calendar.setTime( date );
    return calendar;
  }

  /**
   * @return the instant of the calendar, or {@code null} for {@code null}.
   */
  public static Date calendar2Date( Calendar calendar )
  {
    return calendar == null ? null : calendar.getTime();
  }

  /**
   * Formats a time zone for display, e.g. "(UTC+01:00) Central European Time": the raw offset,
   * then the zone's long name in the locale.
   */
  public static String formatTimeZone( TimeZone timeZone, Locale locale )
  {
    int offsetMinutes = Math.abs( timeZone.getRawOffset() ) / 60000;
    return String.format( "(UTC%s%02d:%02d) %s", timeZone.getRawOffset() < 0 ? "-" : "+", offsetMinutes / 60, offsetMinutes % 60,
                          timeZone.getDisplayName( false, TimeZone.LONG, locale ) );
  }
}
