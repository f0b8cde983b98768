package com.selnotec.common.security.crypto;

/**
 * The message digest algorithms of {@link MessageDigest}.
 */
public enum MessageDigestAlgorithm
{
  MD5( "MD5" ),
  SHA_1( "SHA-1" ),
  SHA_256( "SHA-256" ),
  SHA_384( "SHA-384" ),
  SHA_512( "SHA-512" );

  private final String jcaName;

  MessageDigestAlgorithm( String jcaName )
  {
    this.jcaName = jcaName;
  }

  /**
   * Returns the constant of the name (e.g. {@code SHA_256}).
   *
   * @throws IllegalArgumentException if no constant has that name.
   */
  public static MessageDigestAlgorithm fromValue( String value )
  {
    return valueOf( value );
  }

  String getJcaName()
  {
    return jcaName;
  }
}
