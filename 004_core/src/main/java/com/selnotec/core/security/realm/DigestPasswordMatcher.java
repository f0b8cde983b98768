/*
 * Digests the submitted password with the given algorithm, Base64-encodes the digest bytes and
 * compares that text with the stored value. Stored passwords must therefore be kept as Base64 text
 * of the same digest.
 */
package com.selnotec.core.security.realm;

import com.selnotec.api.common.encoding.BASE64Encoder;
import com.selnotec.common.CommonUtils;
import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.MessageDigest;
import com.selnotec.common.security.crypto.MessageDigestAlgorithm;

/**
 * A password matcher that compares the submitted unencrypted password to a password digest.
 */
public class DigestPasswordMatcher implements IPasswordMatcher
{
  @Override
  public boolean matches( String inputPassword, String storedPassword, MessageDigestAlgorithm messageDigestAlgorithm )
    throws SecurityRealmException
  {
    try
    {
      MessageDigest messageDigest = MessageDigest.createInstance( messageDigestAlgorithm );

      String inputPasswordDigest = BASE64Encoder.encode( messageDigest.getDigest( inputPassword ) );

      if ( !CommonUtils.safeEquals( inputPasswordDigest, storedPassword ) )
      {
        return false;
      }
    }
    catch ( XSecurityException e )
    {
      // A digest failure surfaces as an unchecked SecurityRealmException, so the caller sees an
      // exception rather than false.
      throw new SecurityRealmException( "Error validating password.", e );
    }

    return true;
  }
}
