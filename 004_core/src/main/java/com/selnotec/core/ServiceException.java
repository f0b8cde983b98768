package com.selnotec.core;

/**
 * Unchecked exception thrown by the services when an operation fails.
 */
public class ServiceException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public ServiceException( String message )
  {
    super( message );
  }

  public ServiceException( String message,
                           Throwable cause )
  {
    super( message, cause );
  }
}
