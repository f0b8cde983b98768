package com.selnotec.domain.model.security;

/**
 * Reasons why a user account is locked.
 */
public enum UserAccountLockReason
{
  MANUAL,
  AUTO_TOO_MANY_LOGIN_ATTEMPTS
}
