package com.selnotec.domain;

import com.selnotec.domain.model.common.TimeZone;

import java.util.Locale;

/**
 * Conversions between JDK types and the domain model.
 */
public final class DomainUtils
{
  private DomainUtils()
  {
  }


  /**
   * Converts a JDK time zone to the domain time zone: its ID, its short and long standard-time
   * names in the locale (e.g. "CET" and "Central European Time") as ISO abbreviation and display
   * name, and its raw offset from UTC in seconds (daylight saving time not included).
   */
  public static TimeZone convertTimeZone( java.util.TimeZone timeZone, Locale locale )
  {
    return new TimeZone()
      .withId( timeZone.getID() )
      .withIsoAbbr( timeZone.getDisplayName( false, java.util.TimeZone.SHORT, locale ) )
      .withDisplayName( timeZone.getDisplayName( false, java.util.TimeZone.LONG, locale ) )
      .withOffset( timeZone.getRawOffset() / 1000 );
  }
}
