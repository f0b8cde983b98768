package com.selnotec.common.security.crypto;

import com.selnotec.common.security.XSecurityException;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * A symmetric cipher. Encrypted data is the initialization vector followed by the cipher text
 * (for AES-256: a 16-byte IV, then AES/CBC/PKCS5Padding cipher text).
 */
public class SymmetricCipher
{
  private final SymmetricCipherAlgorithm algorithm;
  private final Cipher cipher;

  private SymmetricCipher( SymmetricCipherAlgorithm algorithm, Cipher cipher )
  {
    this.algorithm = algorithm;
    this.cipher = cipher;
  }

  /**
   * Creates a cipher of the algorithm. An instance is not thread-safe.
   *
   * @throws XSecurityException if the platform does not provide the algorithm.
   */
  public static SymmetricCipher createInstance( SymmetricCipherAlgorithm algorithm )
    throws XSecurityException
  {
    try
    {
      return new SymmetricCipher( algorithm, Cipher.getInstance( algorithm.getTransformation() ) );
    }
    catch ( GeneralSecurityException e )
    {
      throw new XSecurityException( "Cipher not available: " + algorithm.getName(), e );
    }
  }

  /**
   * Decrypts data made of the IV and the cipher text.
   *
   * @throws XSecurityException if the data is too short, the key does not fit the algorithm, or
   *                            the data was not encrypted with this key (bad padding).
   */
  public byte[] decrypt( byte[] data, SecretKey key )
    throws XSecurityException
  {
    int ivLength = algorithm.getIvLength();
    if ( data == null || data.length <= ivLength )
    {
      throw new XSecurityException( "Encrypted data too short for " + algorithm.getName() + "." );
    }
    if ( !algorithm.getKeyAlgorithm().equals( key.getAlgorithm() ) || key.getEncoded().length * 8 != algorithm.getKeySize() )
    {
      throw new XSecurityException( "Key does not fit " + algorithm.getName() + "." );
    }

    try
    {
      cipher.init( Cipher.DECRYPT_MODE, key, new IvParameterSpec( data, 0, ivLength ) );
      return cipher.doFinal( data, ivLength, data.length - ivLength );
    }
    catch ( GeneralSecurityException e )
    {
      throw new XSecurityException( "Error decrypting data with " + algorithm.getName() + ".", e );
    }
  }
}
