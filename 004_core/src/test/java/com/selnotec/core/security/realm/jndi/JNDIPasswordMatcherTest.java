/*
 * Checks that JNDIPasswordMatcher verifies a plain password against stored values of the form
 * "{SCHEME}" followed by base64, where the decoded bytes are the digest followed by any salt. The
 * parameterized test builds such values itself for SHA256 without salt and SSHA with a SHA-1
 * digest and salt. A second test shows that a password outside Latin-1 is digested from its UTF-8
 * bytes. The last test covers null inputs and unsupported stored forms.
 */
package com.selnotec.core.security.realm.jndi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.core.security.realm.SecurityRealmException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

class JNDIPasswordMatcherTest
{
  private final JNDIPasswordMatcher matcher = new JNDIPasswordMatcher();

  @ParameterizedTest
  @CsvSource( { "SHA256,SHA-256,", "SSHA,SHA-1,salt1234" } )
  void eachHashFormMatchesItsPasswordOnly( String scheme, String jcaName, String salt )
    throws Exception
  {
    // CsvSource turns the empty last column of the SHA256 row into null, so that row hashes with
    // no salt.
    byte[] saltBytes = salt == null ? new byte[0] : salt.getBytes( StandardCharsets.ISO_8859_1 );
    MessageDigest digest = MessageDigest.getInstance( jcaName );
    // The password fits Latin-1, so its ISO-8859-1 bytes, with é as the single byte 0xE9, are what
    // the matcher must reproduce.
    digest.update( "s\u00e9cret".getBytes( StandardCharsets.ISO_8859_1 ) );
    digest.update( saltBytes );
    byte[] hash = digest.digest();
    // Digest then salt: for SSHA that is 20 + 8 = 28 bytes, for SHA256 32 + 0.
    byte[] stored = new byte[hash.length + saltBytes.length];
    System.arraycopy( hash, 0, stored, 0, hash.length );
    System.arraycopy( saltBytes, 0, stored, hash.length, saltBytes.length );
    String storedPassword = "{" + scheme + "}" + Base64.getEncoder().encodeToString( stored );

    assertTrue( matcher.matches( "s\u00e9cret", storedPassword, null ) );
    // The same word without the accent must not match, so the é byte is part of the digest.
    assertFalse( matcher.matches( "secret", storedPassword, null ) );
  }

  @Test
  void passwordBeyondLatin1IsHashedAsUtf8()
    throws Exception
  {
    // Omega has no Latin-1 byte, so this stored hash can only match if the matcher falls back to
    // UTF-8.
    byte[] hash = MessageDigest.getInstance( "SHA-256" ).digest( "\u03a9mega".getBytes( StandardCharsets.UTF_8 ) );
    String storedPassword = "{SHA256}" + Base64.getEncoder().encodeToString( hash );

    assertTrue( matcher.matches( "\u03a9mega", storedPassword, null ) );
    assertFalse( matcher.matches( "\u03a8mega", storedPassword, null ) );
  }

  @Test
  void missingOrUnknownStoredForms()
  {
    // A null password or null stored value gives false, not an exception.
    assertFalse( matcher.matches( null, "{SHA}x", null ) );
    assertFalse( matcher.matches( "a", null, null ) );
    // A value without a "{...}" prefix and a scheme other than SHA256 or SSHA both throw.
    assertThrows( SecurityRealmException.class, () -> matcher.matches( "secret", "secret", null ) );
    assertThrows( SecurityRealmException.class, () -> matcher.matches( "secret", "{CRYPT}abc", null ) );
  }
}
