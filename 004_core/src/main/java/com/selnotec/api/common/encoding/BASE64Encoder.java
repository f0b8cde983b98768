package com.selnotec.api.common.encoding;

import java.util.Base64;

/**
 * Base64 encoding (RFC 4648, standard alphabet, with padding).
 */
public final class BASE64Encoder
{
  private BASE64Encoder()
  {
  }

  /**
   * Returns the Base64 text of the bytes.
   */
  public static String encode( byte[] data )
  {
    return Base64.getEncoder().encodeToString( data );
  }
}
