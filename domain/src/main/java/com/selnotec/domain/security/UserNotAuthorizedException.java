package com.selnotec.domain.security;

/**
 * Thrown when the authenticated user lacks the permissions that an operation requires.
 */
public class UserNotAuthorizedException
  extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public UserNotAuthorizedException( String message )
  {
    super( message );
  }
}
