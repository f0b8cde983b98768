package com.selnotec.common.security.crypto;

import com.selnotec.common.security.XSecurityException;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest. An instance is not thread-safe.
 */
public class MessageDigest
{
  private final java.security.MessageDigest digest;

  private MessageDigest( java.security.MessageDigest digest )
  {
    this.digest = digest;
  }

  /**
   * Creates a digest of the algorithm.
   *
   * @throws XSecurityException if the platform does not provide the algorithm.
   */
  public static MessageDigest createInstance( MessageDigestAlgorithm algorithm )
    throws XSecurityException
  {
    try
    {
      return new MessageDigest( java.security.MessageDigest.getInstance( algorithm.getJcaName() ) );
    }
    catch ( NoSuchAlgorithmException e )
    {
      throw new XSecurityException( "Message digest not available: " + algorithm, e );
    }
  }

  /**
   * Returns the digest of the UTF-8 bytes of the text.
   */
  public byte[] getDigest( String text )
  {
    return getDigest( text.getBytes( StandardCharsets.UTF_8 ) );
  }

  /**
   * Returns the digest of the bytes.
   */
  public byte[] getDigest( byte[] data )
  {
    return digest.digest( data );
  }
}
