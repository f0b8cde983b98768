package com.selnotec.api.web.security;

import com.selnotec.api.common.encoding.BASE64Decoder;
import com.selnotec.api.common.encoding.BASE64Encoder;
import com.selnotec.common.text.StringUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Date;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts security tokens. An encrypted token is the Base64 text of a random IV
 * followed by the cipher text of the token (its validity end in milliseconds, then the UTF-8
 * principal name) and the authentication tag. The key is given as hexadecimal text.
 */
public final class SecurityTokenUtils
{
  private static final SecureRandom RANDOM = new SecureRandom();

  private SecurityTokenUtils()
  {
  }

  /**
   * Returns the encrypted token.
   *
   * @throws SecurityException if the key does not fit the algorithm or the platform lacks it.
   */
  public static String encrypt( SecurityTokenCipherAlgorithm algorithm, String key, SecurityToken token )
    throws SecurityException
  {
    byte[] principal = token.getPrincipal().getBytes( StandardCharsets.UTF_8 );
    byte[] plain = ByteBuffer.allocate( 8 + principal.length ).putLong( token.getValidTo().getTime() ).put( principal ).array();

    byte[] iv = new byte[algorithm.getIvLength()];
    RANDOM.nextBytes( iv );

    byte[] encrypted = crypt( Cipher.ENCRYPT_MODE, algorithm, key, iv, plain, 0 );

    return BASE64Encoder.encode( ByteBuffer.allocate( iv.length + encrypted.length ).put( iv ).put( encrypted ).array() );
  }

  /**
   * Returns the token of the encrypted token; its validity is for the caller to check.
   *
   * @throws SecurityException if the text is not a token encrypted with this key and algorithm,
   *                           or has been changed.
   */
  public static SecurityToken decrypt( SecurityTokenCipherAlgorithm algorithm, String key, String encryptedToken )
    throws SecurityException
  {
    byte[] data;
    try
    {
      data = BASE64Decoder.decode( encryptedToken );
    }
    catch ( IllegalArgumentException e )
    {
      throw new SecurityException( "Security token is not valid Base64.", e );
    }

    if ( data.length < algorithm.getIvLength() + algorithm.getTagBits() / 8 + 8 )
    {
      throw new SecurityException( "Security token too short." );
    }

    byte[] iv = new byte[algorithm.getIvLength()];
    System.arraycopy( data, 0, iv, 0, iv.length );

    ByteBuffer plain = ByteBuffer.wrap( crypt( Cipher.DECRYPT_MODE, algorithm, key, iv, data, iv.length ) );
    Date validTo = new Date( plain.getLong() );

    return new SecurityToken( new String( plain.array(), 8, plain.remaining(), StandardCharsets.UTF_8 ), validTo );
  }

  private static byte[] crypt( int mode, SecurityTokenCipherAlgorithm algorithm, String key, byte[] iv,
                               byte[] data, int offset )
  {
    byte[] keyBytes;
    try
    {
      keyBytes = StringUtils.fromHexString( key );
    }
    catch ( IllegalArgumentException | NullPointerException e )
    {
      throw new SecurityException( "Security token key is not hexadecimal text.", e );
    }

    if ( keyBytes.length != algorithm.getKeyLength() )
    {
      throw new SecurityException( "A security token key of " + algorithm + " must be " + algorithm.getKeyLength() + " bytes long." );
    }

    try
    {
      Cipher cipher = Cipher.getInstance( algorithm.getTransformation() );
      cipher.init( mode, new SecretKeySpec( keyBytes, algorithm.getKeyAlgorithm() ),
                   new GCMParameterSpec( algorithm.getTagBits(), iv ) );
      return cipher.doFinal( data, offset, data.length - offset );
    }
    catch ( GeneralSecurityException e )
    {
      throw new SecurityException( "Error processing security token with " + algorithm + ".", e );
    }
  }
}
