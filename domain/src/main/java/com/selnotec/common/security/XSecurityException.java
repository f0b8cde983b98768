/*
 * A checked exception for failed cryptographic steps; the two-argument form keeps the underlying
 * platform exception as its cause.
 */
package com.selnotec.common.security;

/**
 * Thrown when a cryptographic operation fails.
 */
public class XSecurityException extends Exception
{
  private static final long serialVersionUID = 1L;

  public XSecurityException( String message )
  {
    super( message );
  }

  public XSecurityException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
