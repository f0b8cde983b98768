package com.selnotec.domain;

import com.selnotec.domain.model.common.TimeZone;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DomainUtilsTest
{
  @Test
  void timeZoneKeepsItsIdStandardNamesAndRawOffsetInSeconds()
  {
    // the raw offset leaves daylight saving time out
    TimeZone newYork = DomainUtils.convertTimeZone( java.util.TimeZone.getTimeZone( "America/New_York" ), Locale.US );
    assertEquals( "America/New_York", newYork.getId() );
    assertEquals( "EST", newYork.getIsoAbbr() );
    assertEquals( "Eastern Standard Time", newYork.getDisplayName() );
    assertEquals( -5 * 3600, newYork.getOffset() );

    TimeZone kolkata = DomainUtils.convertTimeZone( java.util.TimeZone.getTimeZone( "Asia/Kolkata" ), Locale.US );
    assertEquals( 5 * 3600 + 30 * 60, kolkata.getOffset() );

    TimeZone utc = DomainUtils.convertTimeZone( java.util.TimeZone.getTimeZone( "UTC" ), Locale.US );
    assertEquals( "UTC", utc.getId() );
    assertEquals( 0, utc.getOffset() );
  }
}
