package com.selnotec.domain.convert.security;

import com.selnotec.domain.model.security.Permission;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PermissionConverterTest
{
  private final PermissionConverter converter = PermissionConverter.INSTANCE;

  @Test
  void everyPermissionKeepsItsNumberAndNameOnARoundTrip()
  {
    for ( Permission permission : Permission.values() )
    {
      Integer number = converter.toInt( permission );
      assertEquals( permission, converter.fromInt( number ) );
      assertEquals( permission.name(), converter.toString( permission ) );
    }
  }

  @Test
  void nullStaysNullInEachDirection()
  {
    assertNull( converter.toInt( null ) );
    assertNull( converter.fromInt( null ) );
    assertNull( converter.toString( null ) );
  }

  @Test
  void unknownNumbersAreRejected()
  {
    assertThrows( IllegalArgumentException.class, () -> converter.fromInt( -1 ) );
    assertThrows( IllegalArgumentException.class, () -> converter.fromInt( Permission.values().length ) );
  }
}
