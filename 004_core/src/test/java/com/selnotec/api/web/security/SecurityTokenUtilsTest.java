package com.selnotec.api.web.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.api.common.encoding.BASE64Decoder;
import com.selnotec.api.common.encoding.BASE64Encoder;

import java.util.Date;

import org.junit.jupiter.api.Test;

class SecurityTokenUtilsTest
{
  private static final SecurityTokenCipherAlgorithm AES = SecurityTokenCipherAlgorithm.AES_256;
  private static final String KEY = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";
  private static final String OTHER_KEY = "ff112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";

  @Test
  void roundTripGivesThePrincipalAndValidityBackWithAFreshIvEachTime()
  {
    SecurityToken token = new SecurityToken( "jos\u00e9", new Date( 1700000000123L ) );

    String encrypted = SecurityTokenUtils.encrypt( AES, KEY, token );
    SecurityToken decrypted = SecurityTokenUtils.decrypt( AES, KEY, encrypted );

    assertEquals( "jos\u00e9", decrypted.getPrincipal() );
    assertEquals( token.getValidTo(), decrypted.getValidTo() );
    assertNotEquals( encrypted, SecurityTokenUtils.encrypt( AES, KEY, token ) );
    assertEquals( "", SecurityTokenUtils.decrypt( AES, KEY, SecurityTokenUtils.encrypt( AES, KEY, new SecurityToken( "", new Date() ) ) ).getPrincipal() );
  }

  @Test
  void tamperedForeignOrMalformedTokensAndBadKeysAreRefused()
  {
    String encrypted = SecurityTokenUtils.encrypt( AES, KEY, new SecurityToken( "admin", new Date() ) );
    byte[] data = BASE64Decoder.decode( encrypted );
    data[data.length - 20] ^= 1;

    assertThrows( SecurityException.class, () -> SecurityTokenUtils.decrypt( AES, KEY, BASE64Encoder.encode( data ) ) );
    assertThrows( SecurityException.class, () -> SecurityTokenUtils.decrypt( AES, OTHER_KEY, encrypted ) );
    assertThrows( SecurityException.class, () -> SecurityTokenUtils.decrypt( AES, KEY, "not base64!" ) );
    assertThrows( SecurityException.class, () -> SecurityTokenUtils.decrypt( AES, KEY, "AAAA" ) );
    assertThrows( SecurityException.class, () -> SecurityTokenUtils.encrypt( AES, "0011", new SecurityToken( "a", new Date() ) ) );
    assertThrows( SecurityException.class, () -> SecurityTokenUtils.encrypt( AES, "xyz", new SecurityToken( "a", new Date() ) ) );
  }
}
