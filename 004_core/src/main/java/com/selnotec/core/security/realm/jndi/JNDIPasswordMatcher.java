/*
 * Checks a typed password against a stored directory password value whose braced prefix, such as
 * {SHA256} or {SSHA}, names the hash algorithm and whether the Base64 payload also carries a salt.
 * matches picks the branch from the prefix, creates a MessageDigest for that algorithm, and hashes
 * the input bytes from getPasswordBytes, with the stored salt appended in the salted branch. It
 * returns true only when the computed digest equals the stored one byte for byte. Unrecognized
 * formats and digest failures surface as SecurityRealmException.
 */
package com.selnotec.core.security.realm.jndi;

import com.selnotec.api.common.encoding.BASE64Decoder;
import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.MessageDigest;
import com.selnotec.common.security.crypto.MessageDigestAlgorithm;
import com.selnotec.core.security.realm.IPasswordMatcher;
import com.selnotec.core.security.realm.SecurityRealmException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Password matcher implementation for the {@link JNDISecurityRealm}.
 */
public class JNDIPasswordMatcher
  implements IPasswordMatcher
{
  private static final Logger log = LoggerFactory.getLogger( JNDIPasswordMatcher.class );

  /**
   * The startsWith tests stay distinct because each prefix includes its closing brace:
   * "{SHA256}abc".startsWith("{SHA}") is false, since '2' differs from '}'.
   */
  private static final String DIGEST_PREFIX_MD5 = "{MD5}";
  private static final String DIGEST_PREFIX_SHA = "{SHA}";
  private static final String DIGEST_PREFIX_SHA256 = "{SHA256}";
  private static final String DIGEST_PREFIX_SHA384 = "{SHA384}";
  private static final String DIGEST_PREFIX_SHA512 = "{SHA512}";
  private static final String DIGEST_PREFIX_SMD5 = "{SMD5}";
  private static final String DIGEST_PREFIX_SSHA = "{SSHA}";
  private static final String DIGEST_PREFIX_SSHA256 = "{SSHA256}";
  private static final String DIGEST_PREFIX_SSHA384 = "{SSHA384}";
  private static final String DIGEST_PREFIX_SSHA512 = "{SSHA512}";

  @Override
  public boolean matches( String inputPassword, String storedPassword, MessageDigestAlgorithm messageDigestAlgorithm )
  {
    // A missing input or stored password is reported as a mismatch rather than an error.
    if ( inputPassword == null || storedPassword == null )
    {
      return false;
    }

    // The try covers createInstance and getDigest, whose XSecurityException is rewrapped at the
    // catch below.
    try
    {
      if ( storedPassword.startsWith( DIGEST_PREFIX_MD5 ) ||
        storedPassword.startsWith( DIGEST_PREFIX_SHA ) ||
        storedPassword.startsWith( DIGEST_PREFIX_SHA256 ) ||
        storedPassword.startsWith( DIGEST_PREFIX_SHA384 ) ||
        storedPassword.startsWith( DIGEST_PREFIX_SHA512 ) )
      {
        // non-salted password digest

        // extract "{<HASH>}"
        int i = storedPassword.indexOf( '}' );
        // The prefix runs up to and including the first '}': for "{SHA256}q83v" the index is 7,
        // the prefix is "{SHA256}" and the payload starts at index 8.
        String digestPrefix = storedPassword.substring( 0, i + 1 );

        MessageDigest messageDigest = null;

        if ( DIGEST_PREFIX_MD5.equals( digestPrefix ) )
        {
          messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.MD5 );
        }
        else if ( DIGEST_PREFIX_SHA.equals( digestPrefix ) )
        {
          messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_1 );
        }
        else if ( DIGEST_PREFIX_SHA256.equals( digestPrefix ) )
        {
          messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_256 );
        }
        else if ( DIGEST_PREFIX_SHA384.equals( digestPrefix ) )
        {
          messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_384 );
        }
        else if ( DIGEST_PREFIX_SHA512.equals( digestPrefix ) )
        {
          messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_512 );
        }
        else
        {
          throw new SecurityRealmException( "Unexpected message digest prefix: " + digestPrefix );
        }

        // The password digest should be stored in a base-64 format - try to decode it first.
        String storedDigest = storedPassword.substring( i + 1 );
        byte[] storedDigestBytes = BASE64Decoder.decode( storedDigest );

        // The password is hashed as ISO-8859-1 bytes when it fits that encoding, and as UTF-8 bytes
        // otherwise, so the stored digest must have been computed over that same encoding.
        byte[] inputPasswordDigestBytes = messageDigest.getDigest(
          getPasswordBytes( inputPassword ) );

        // Arrays.equals compares length as well as content, so a decoded value of the wrong length
        // simply fails to match.
        return Arrays.equals( inputPasswordDigestBytes, storedDigestBytes );
      }
      else if ( storedPassword.startsWith( DIGEST_PREFIX_SMD5 ) ||
        storedPassword.startsWith( DIGEST_PREFIX_SSHA ) ||
        storedPassword.startsWith( DIGEST_PREFIX_SSHA256 ) ||
        storedPassword.startsWith( DIGEST_PREFIX_SSHA384 ) ||
        storedPassword.startsWith( DIGEST_PREFIX_SSHA512 ) )
      {
        // salted password digest

        // extract "{<HASH>}"
        int i = storedPassword.indexOf( '}' );
        String digestPrefix = storedPassword.substring( 0, i + 1 );

        MessageDigest messageDigest = null;
        // Each digest length is the fixed output size of its algorithm. It marks where the digest
        // ends and the salt begins in the decoded payload.
        int digestLengthInBytes;

        if ( DIGEST_PREFIX_SMD5.equals( digestPrefix ) )
        {
          messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.MD5 );
          digestLengthInBytes = 16;
        }
        else if ( DIGEST_PREFIX_SSHA.equals( digestPrefix ) )
        {
          messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_1 );
          digestLengthInBytes = 20;
        }
        else if ( DIGEST_PREFIX_SSHA256.equals( digestPrefix ) )
        {
          messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_256 );
          digestLengthInBytes = 32;
        }
        else if ( DIGEST_PREFIX_SSHA384.equals( digestPrefix ) )
        {
          messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_384 );
          digestLengthInBytes = 48;
        }
        else if ( DIGEST_PREFIX_SSHA512.equals( digestPrefix ) )
        {
          messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_512 );
          digestLengthInBytes = 64;
        }
        else
        {
          throw new SecurityRealmException( "Unexpected message digest prefix: " + digestPrefix );
        }

        // The password digest should be stored in a base-64 format - try to decode it first.
        String storedDigestPlusSalt = storedPassword.substring( i + 1 );
        byte[] storedDigestPlusSaltBytes = BASE64Decoder.decode( storedDigestPlusSalt );

        // Extract the first "digestLengthInBytes" bytes as the stored digest.
        int saltPos = digestLengthInBytes;
        byte[] storedDigestBytes = new byte[saltPos];
        // A decoded payload shorter than digestLengthInBytes makes arraycopy throw
        // IndexOutOfBoundsException, which this method does not catch.
        System.arraycopy( storedDigestPlusSaltBytes, 0, storedDigestBytes, 0, saltPos );

        // Extract the rest of the storedDigestPlusSaltBytes as the salt.
        int saltLength = storedDigestPlusSaltBytes.length - saltPos;
        byte[] storedSaltBytes = new byte[saltLength];
        // Everything after the digest is salt, of any length including zero. For example, an
        // {SSHA} payload of 28 bytes splits into a 20-byte digest and an 8-byte salt.
        System.arraycopy( storedDigestPlusSaltBytes, saltPos, storedSaltBytes, 0, saltLength );

        // Append the salt to the input password.
        byte[] inputPasswordBytes = getPasswordBytes( inputPassword );
        byte[] inputPasswordWithSaltBytes = new byte[inputPasswordBytes.length + storedSaltBytes.length];
        System.arraycopy( inputPasswordBytes, 0, inputPasswordWithSaltBytes, 0, inputPasswordBytes.length );
        // The order is password bytes first, then salt, so the stored digest must have been
        // computed as hash(password + salt).
        System.arraycopy( storedSaltBytes, 0, inputPasswordWithSaltBytes, inputPasswordBytes.length, storedSaltBytes.length );

        // Compute the message digest of the inputPasswordWithSaltBytes.
        byte[] inputPasswordWithSaltDigestBytes = messageDigest.getDigest( inputPasswordWithSaltBytes );

        // Compare the input password message digest with the storedDigest.
        return Arrays.equals( inputPasswordWithSaltDigestBytes, storedDigestBytes );
      }
      else
      {
        // A value without a known prefix, such as a plain-text password, raises an error rather
        // than returning false.
        throw new SecurityRealmException( "Unrecognized format of stored password." );
      }
    }
    catch ( XSecurityException e )
    {
      // The cause is kept, so callers see only SecurityRealmException whether the failure came
      // from the format or from the digest code.
      throw new SecurityRealmException( "Error matching input and stored passwords.", e );
    }
  }

  /**
   * Encodes the password as ISO-8859-1 when every character fits that encoding, else as UTF-8.
   */
  private static byte[] getPasswordBytes( String password )
  {
    // canEncode checks the whole string. "café" fits ISO-8859-1 and becomes 4 bytes, with é as the
    // single byte 0xE9. A string containing "€" falls back to UTF-8, where that character alone
    // takes 3 bytes.
    return StandardCharsets.ISO_8859_1.newEncoder().canEncode( password )
      ? password.getBytes( StandardCharsets.ISO_8859_1 )
      : password.getBytes( StandardCharsets.UTF_8 );
  }
}
