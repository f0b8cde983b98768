/*
 * Checks that the version converter splits text into major, minor, maintenance and qualifier,
 * writes the same text back, keeps absent parts null, accepts a dot before the qualifier and
 * rejects malformed text.
 */
package com.selnotec.domain.convert.common;

import com.selnotec.domain.model.common.Version;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class VersionConverterTest
{
  private final VersionConverter converter = VersionConverter.INSTANCE;

  @Test
  void partsAreParsedAndWrittenBack()
  {
    // "2.3.0-SNAPSHOT" splits into 2, 3, 0 and the qualifier after the hyphen.
    Version version = converter.fromString( "2.3.0-SNAPSHOT" );
    assertEquals( 2, version.getMajor() );
    assertEquals( 3, version.getMinor() );
    assertEquals( 0, version.getMaintenance() );
    assertEquals( "SNAPSHOT", version.getQualifier() );
    assertEquals( "2.3.0-SNAPSHOT", converter.toString( version ) );

    // Round trips keep the number of parts, so "10.0" stays two parts and "3" one part.
    for ( String text : new String[] { "1.8.6", "2.2.3", "10.0", "3" } )
    {
      assertEquals( text, converter.toString( converter.fromString( text ) ) );
    }
  }

  @Test
  void missingPartsStayNullAndOtherQualifierSeparatorsAreRead()
  {
    // In "1.0" the minor part is present as 0 while maintenance and qualifier stay null, which is
    // how the writer knows to print only two parts.
    Version version = converter.fromString( "1.0" );
    assertEquals( 0, version.getMinor() );
    assertNull( version.getMaintenance() );
    assertNull( version.getQualifier() );

    // A dot before the qualifier is accepted on reading, but writing always uses a hyphen, so
    // "1.2.3.RELEASE" comes back as "1.2.3-RELEASE".
    assertEquals( "RELEASE", converter.fromString( "1.2.3.RELEASE" ).getQualifier() );
    assertEquals( "1.2.3-RELEASE", converter.toString( converter.fromString( "1.2.3.RELEASE" ) ) );
  }

  @Test
  void nullStaysNullAndOtherTextIsRejected()
  {
    assertNull( converter.fromString( null ) );
    assertNull( converter.toString( null ) );
    // Rejected: empty text, a non-numeric major, words in every part and an empty part between two
    // dots.
    for ( String text : new String[] { "", "x.1", "UNKNOWN.UNKNOWN.UNKNOWN", "1..2" } )
    {
      assertThrows( IllegalArgumentException.class, () -> converter.fromString( text ), text );
    }
  }
}
