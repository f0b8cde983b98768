/*
 * Checks that the day-time converter writes times as zero-padded "HH:mm:ss", reads them back into
 * the same hours, minutes and seconds, accepts a short form, passes null through and rejects
 * malformed text.
 */
package com.selnotec.domain.convert.common;

import com.selnotec.domain.model.common.DayTime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DayTimeConverterTest
{
  private final DayTimeConverter converter = DayTimeConverter.INSTANCE;

  @Test
  void timesAreWrittenPaddedAndReadBack()
  {
    DayTime dayTime = new DayTime().withHours( 8 ).withMinutes( 5 ).withSeconds( 9 );
    // Each field is padded to two digits, so 8, 5 and 9 become "08:05:09".
    assertEquals( "08:05:09", converter.toString( dayTime ) );

    DayTime read = converter.fromString( "08:05:09" );
    assertEquals( 8, read.getHours() );
    assertEquals( 5, read.getMinutes() );
    assertEquals( 9, read.getSeconds() );

    // The last and first second of the day mark the ends of the accepted range.
    assertEquals( "23:59:59", converter.toString( converter.fromString( "23:59:59" ) ) );
    assertEquals( "00:00:00", converter.toString( converter.fromString( "00:00:00" ) ) );
  }

  @Test
  void secondsMayBeLeftOutAndHoursMayHaveOneDigit()
  {
    // A one-digit hour and missing seconds are read as 07:30:00.
    assertEquals( "07:30:00", converter.toString( converter.fromString( "7:30" ) ) );
  }

  @Test
  void nullStaysNullAndOtherTextIsRejected()
  {
    assertNull( converter.fromString( null ) );
    assertNull( converter.toString( null ) );
    // Rejected: empty text, hour 24, minute 60, second 60, a lone hour, a one-digit minute, words
    // and a negative hour.
    for ( String text : new String[] { "", "24:00:00", "12:60", "12:00:60", "12", "12:5", "noon", "-1:00" } )
    {
      assertThrows( IllegalArgumentException.class, () -> converter.fromString( text ), text );
    }
  }
}
