/*
 * An unchecked exception base that passes the message and cause straight to RuntimeException, so
 * subclasses such as ReflectionException need no throws clause.
 */
package com.selnotec.common.ex;

/**
 * The base of the project's unchecked exceptions.
 */
public class BaseRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public BaseRuntimeException()
  {
  }

  public BaseRuntimeException( String message )
  {
    super( message );
  }

  public BaseRuntimeException( String message, Throwable cause )
  {
    super( message, cause );
  }

  public BaseRuntimeException( Throwable cause )
  {
    super( cause );
  }
}
