package com.selnotec.domain.security;

/**
 * Thrown when an operation requires an authenticated user and the caller is not authenticated.
 */
public class UserNotAuthenticatedException
  extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public UserNotAuthenticatedException( String message )
  {
    super( message );
  }
}
