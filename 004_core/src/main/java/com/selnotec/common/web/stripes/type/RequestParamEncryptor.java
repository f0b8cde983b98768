package com.selnotec.common.web.stripes.type;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts request parameter values that go into links handed out by the server (e.g. attachment
 * download links). The key is made at random when the bean is created, so a link is good for the
 * life of the server process; the web layer that reads the links holds the same bean.
 */
public class RequestParamEncryptor
{
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int IV_LENGTH = 12;
  private static final int TAG_BITS = 128;

  private final SecureRandom random = new SecureRandom();
  private final SecretKey key;

  public RequestParamEncryptor()
    throws GeneralSecurityException
  {
    KeyGenerator keyGenerator = KeyGenerator.getInstance( "AES" );
    keyGenerator.init( 128, random );
    key = keyGenerator.generateKey();
  }

  /**
   * Returns the value encrypted (random IV followed by the cipher text), URL-safe Base64 encoded.
   */
  public String encrypt( String value )
    throws GeneralSecurityException
  {
    byte[] iv = new byte[ IV_LENGTH ];
    random.nextBytes( iv );
    Cipher cipher = Cipher.getInstance( TRANSFORMATION );
    cipher.init( Cipher.ENCRYPT_MODE, key, new GCMParameterSpec( TAG_BITS, iv ) );
    byte[] encrypted = cipher.doFinal( value.getBytes( StandardCharsets.UTF_8 ) );
    return Base64.getUrlEncoder().withoutPadding().encodeToString(
      ByteBuffer.allocate( iv.length + encrypted.length ).put( iv ).put( encrypted ).array() );
  }
}
