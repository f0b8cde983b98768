package com.selnotec.common.security.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.common.security.SecurityUtils;
import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.text.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.Test;

class CryptoTest
{
  private static String hexDigest( MessageDigestAlgorithm algorithm, String text )
    throws XSecurityException
  {
    return HexFormat.of().formatHex( MessageDigest.createInstance( algorithm ).getDigest( text ) );
  }

  @Test
  void digestsMatchKnownVectors()
    throws XSecurityException
  {
    assertEquals( "900150983cd24fb0d6963f7d28e17f72", hexDigest( MessageDigestAlgorithm.MD5, "abc" ) );
    assertEquals( "a9993e364706816aba3e25717850c26c9cd0d89d", hexDigest( MessageDigestAlgorithm.SHA_1, "abc" ) );
    assertEquals( "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hexDigest( MessageDigestAlgorithm.SHA_256, "abc" ) );
    assertEquals( "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7",
                  hexDigest( MessageDigestAlgorithm.SHA_384, "abc" ) );
    assertEquals( "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd"
                  + "454d4423643ce80e2a9ac94fa54ca49f", hexDigest( MessageDigestAlgorithm.SHA_512, "abc" ) );
    // strings are digested as UTF-8
    assertArrayEquals( MessageDigest.createInstance( MessageDigestAlgorithm.SHA_256 ).getDigest( "é".getBytes( StandardCharsets.UTF_8 ) ),
                       MessageDigest.createInstance( MessageDigestAlgorithm.SHA_256 ).getDigest( "é" ) );
  }

  @Test
  void digestAlgorithmFromValue()
  {
    assertEquals( MessageDigestAlgorithm.SHA_256, MessageDigestAlgorithm.fromValue( "SHA_256" ) );
    assertThrows( IllegalArgumentException.class, () -> MessageDigestAlgorithm.fromValue( "SHA3" ) );
  }

  private static byte[] encrypt( byte[] iv, byte[] plain, SecretKey key )
    throws Exception
  {
    Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
    cipher.init( Cipher.ENCRYPT_MODE, key, new IvParameterSpec( iv ) );
    byte[] cipherText = cipher.doFinal( plain );
    byte[] data = Arrays.copyOf( iv, iv.length + cipherText.length );
    System.arraycopy( cipherText, 0, data, iv.length, cipherText.length );
    return data;
  }

  @Test
  void cipherDecryptsIvAndCipherText()
    throws Exception
  {
    byte[] keyBytes = new byte[32];
    Arrays.fill( keyBytes, (byte) 7 );
    SecretKey key = SecurityUtils.secretKeyFromBytes( keyBytes, SymmetricCipherAlgorithm.AES_256 );
    byte[] iv = StringUtils.fromHexString( "000102030405060708090a0b0c0d0e0f" );
    byte[] plain = "code:2030-01-01T00:00:00Z".getBytes( StandardCharsets.UTF_8 );
    byte[] data = encrypt( iv, plain, key );

    SymmetricCipher cipher = SymmetricCipher.createInstance( SymmetricCipherAlgorithm.AES_256 );
    assertArrayEquals( plain, cipher.decrypt( data, key ) );
    assertArrayEquals( plain, cipher.decrypt( data, key ) );

    keyBytes[0] = 8;
    SecretKey wrongKey = SecurityUtils.secretKeyFromBytes( keyBytes, SymmetricCipherAlgorithm.AES_256 );
    assertThrows( XSecurityException.class, () -> cipher.decrypt( data, wrongKey ) );
    assertThrows( XSecurityException.class, () -> cipher.decrypt( Arrays.copyOf( data, 16 ), key ) );
    assertThrows( XSecurityException.class, () -> SecurityUtils.secretKeyFromBytes( new byte[16], SymmetricCipherAlgorithm.AES_256 ) );
    assertEquals( "AES_256", SymmetricCipherAlgorithm.AES_256.getName() );
  }
}
