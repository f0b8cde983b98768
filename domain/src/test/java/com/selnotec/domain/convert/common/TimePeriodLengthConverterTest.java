package com.selnotec.domain.convert.common;

import com.selnotec.domain.model.common.TimePeriodLength;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TimePeriodLengthConverterTest
{
  private final TimePeriodLengthConverter converter = TimePeriodLengthConverter.INSTANCE;

  @Test
  void everyLengthIsWrittenAsItsNameAndReadBack()
  {
    for ( TimePeriodLength length : TimePeriodLength.values() )
    {
      assertEquals( length.name(), converter.toString( length ) );
      assertEquals( length, converter.fromString( converter.toString( length ) ) );
    }
  }

  @Test
  void nullStaysNullAndUnknownNamesAreRejected()
  {
    assertNull( converter.toString( null ) );
    assertNull( converter.fromString( null ) );
    assertThrows( IllegalArgumentException.class, () -> converter.fromString( "day" ) );
    assertThrows( IllegalArgumentException.class, () -> converter.fromString( "FORTNIGHT" ) );
  }
}
