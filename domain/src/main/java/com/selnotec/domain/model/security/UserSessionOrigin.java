package com.selnotec.domain.model.security;

/**
 * Where a user session was opened.
 */
public enum UserSessionOrigin
{
  GUI,
  SYSTEM_JOB
}
