package com.selnotec.core.security.realm;

import com.selnotec.common.security.crypto.MessageDigestAlgorithm;

/**
 * This class is responsible for comparing two passwords.
 */
public interface IPasswordMatcher
{

  /**
   * Compares the unencrypted password with the supplied password.
   *
   * @param submittedPassword  The unencrypted password.
   * @param storedPassword     The digested password.
   * @param hashAlgorithm      The hash algorithm used to generate the digest.
   * @return  <code>true</code> if the unencrypted and digested passwords match, <code>false</code> otherwise.
   * @throws com.selnotec.core.security.realm.SecurityRealmException
   *                           Thrown if an unexpected error occurs.
   */
  boolean matches( String submittedPassword, String storedPassword, MessageDigestAlgorithm hashAlgorithm )
    throws SecurityRealmException;
}
