package com.selnotec.common.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StringUtilsTest
{
  @Test
  void cutsAndCondenses()
  {
    assertEquals( "abc", StringUtils.cut( "abcdef", 3 ) );
    assertEquals( "ab", StringUtils.cut( "ab", 3 ) );
    assertNull( StringUtils.cut( null, 3 ) );
    assertEquals( "a b c", StringUtils.condenseSpaces( StringUtils.replaceEOLs( "a\r\n  b\n\t\rc", " " ) ) );
    assertEquals( "ab", StringUtils.replaceEOLs( "a\r\nb", "" ) );
  }

  @Test
  void parsesHexStrings()
  {
    assertArrayEquals( new byte[] { 0x00, (byte) 0xAB, 0x7f }, StringUtils.fromHexString( "00aB7F" ) );
    assertThrows( IllegalArgumentException.class, () -> StringUtils.fromHexString( "abc" ) );
    assertThrows( IllegalArgumentException.class, () -> StringUtils.fromHexString( "zz" ) );
  }
}
