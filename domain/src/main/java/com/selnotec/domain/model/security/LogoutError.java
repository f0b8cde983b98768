package com.selnotec.domain.model.security;

/**
 * Reasons why a logout operation fails.
 */
public enum LogoutError
{
  SESSION_NOT_FOUND
}
