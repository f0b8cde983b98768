package com.selnotec.domain.model.security;

/**
 * Reasons why a login operation fails.
 */
public enum LoginError
{
  ALREADY_AUTHENTICATED_IN_THIS_SESSION,
  INVALID_USERNAME_OR_PASSWORD,
  ACCOUNT_LOCKED_MANUALLY,
  ACCOUNT_LOCKED_AUTO_TOO_MANY_LOGIN_ATTEMPTS,
  ACCOUNT_DELETED
}
