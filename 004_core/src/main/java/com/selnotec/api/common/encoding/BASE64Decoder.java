package com.selnotec.api.common.encoding;

import java.util.Base64;

/**
 * Base64 decoding (RFC 4648, standard alphabet).
 */
public final class BASE64Decoder
{
  private BASE64Decoder()
  {
  }

  /**
   * Returns the bytes of the Base64 text.
   *
   * @throws IllegalArgumentException if the text is not valid Base64.
   */
  public static byte[] decode( String text )
  {
    return Base64.getDecoder().decode( text );
  }
}
