package com.selnotec.common.encoding;

import java.nio.charset.StandardCharsets;

/**
 * Decodes {@code application/x-www-form-urlencoded} text as UTF-8.
 */
public final class URLDecoder
{
  private URLDecoder()
  {
  }

  /**
   * Decodes the text ({@code +} becomes a space, {@code %XY} a UTF-8 byte).
   *
   * @throws URLDecoderException if the text holds an invalid escape.
   */
  public static String decode( String text )
    throws URLDecoderException
  {
    try
    {
      return java.net.URLDecoder.decode( text, StandardCharsets.UTF_8 );
    }
    catch ( IllegalArgumentException e )
    {
      throw new URLDecoderException( "Error URL-decoding: " + text, e );
    }
  }
}
