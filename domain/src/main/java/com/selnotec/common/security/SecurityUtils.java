package com.selnotec.common.security;

import com.selnotec.common.security.crypto.SymmetricCipherAlgorithm;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key helpers.
 */
public final class SecurityUtils
{
  private SecurityUtils()
  {
  }

  /**
   * Returns the raw key bytes as a secret key of the algorithm.
   *
   * @throws XSecurityException if the number of bytes does not match the algorithm's key size.
   */
  public static SecretKey secretKeyFromBytes( byte[] keyBytes, SymmetricCipherAlgorithm algorithm )
    throws XSecurityException
  {
    if ( keyBytes == null || keyBytes.length * 8 != algorithm.getKeySize() )
    {
      throw new XSecurityException( "A key of " + algorithm.getName() + " must be " + algorithm.getKeySize() / 8 + " bytes long." );
    }
    return new SecretKeySpec( keyBytes, algorithm.getKeyAlgorithm() );
  }
}
