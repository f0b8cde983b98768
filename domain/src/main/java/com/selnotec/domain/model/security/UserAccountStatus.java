package com.selnotec.domain.model.security;

/**
 * Status of a user account.
 */
public enum UserAccountStatus
{
  ACTIVE,
  LOCKED,
  DELETED
}
