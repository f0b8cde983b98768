/*
 * Unchecked exception that realms throw for unsupported hash algorithms, digest errors and
 * unparseable phone numbers, so callers are not forced to catch it. Each constructor passes
 * straight to RuntimeException's.
 */
package com.selnotec.core.security.realm;

/**
 * Thrown to indicate an error during authentication / authorization.
 */
public class SecurityRealmException extends RuntimeException
{
  public SecurityRealmException( String message )
  {
    super( message );
  }

  public SecurityRealmException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public SecurityRealmException( Throwable cause )
  {
    super( cause );
  }

  protected SecurityRealmException( String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace )
  {
    super( message, cause, enableSuppression, writableStackTrace );
  }
}
