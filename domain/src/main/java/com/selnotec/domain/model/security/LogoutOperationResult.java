/*
 * Reports the outcome of a logout: a general result, the session token it concerns and, when set,
 * the one logout error reason available. Each field has a getter, a setter and a chaining
 * with-method, and the class does not check that the error agrees with the result.
 */
package com.selnotec.domain.model.security;

import com.selnotec.domain.model.common.Result;

/**
 * The result of a logout operation.
 */
public class LogoutOperationResult
{
  private Result result;
  private String sessionToken;
  private LogoutError error;

  public Result getResult()
  {
    return result;
  }

  public void setResult( Result value )
  {
    this.result = value;
  }

  public LogoutOperationResult withResult( Result value )
  {
    setResult( value );
    return this;
  }

  public String getSessionToken()
  {
    return sessionToken;
  }

  public void setSessionToken( String value )
  {
    this.sessionToken = value;
  }

  public LogoutOperationResult withSessionToken( String value )
  {
    setSessionToken( value );
    return this;
  }

  public LogoutError getError()
  {
    return error;
  }

  public void setError( LogoutError value )
  {
    this.error = value;
  }

  public LogoutOperationResult withError( LogoutError value )
  {
    setError( value );
    return this;
  }
}
