package com.selnotec.domain.model.security;

/**
 * Status of a user password.
 */
public enum UserPasswordStatus
{
  VALID
}
