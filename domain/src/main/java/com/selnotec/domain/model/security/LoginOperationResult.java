/*
 * Reports the outcome of a login: a general result with optional detail text, a login error
 * reason, and the session id and user profile. Nothing here ties the fields together, so a caller
 * can set an error alongside any result. Only the result and the error have chaining with-methods.
 */
package com.selnotec.domain.model.security;

import com.selnotec.domain.model.common.Result;

/**
 * The result of a login operation.
 */
public class LoginOperationResult
{
  private Result result;
  private String resultDetail;
  private LoginError error;
  private Long userSessionId;
  private UserProfile userProfile;

  public Result getResult()
  {
    return result;
  }

  public void setResult( Result value )
  {
    this.result = value;
  }

  public LoginOperationResult withResult( Result value )
  {
    setResult( value );
    return this;
  }

  public String getResultDetail()
  {
    return resultDetail;
  }

  public void setResultDetail( String value )
  {
    this.resultDetail = value;
  }

  public LoginError getError()
  {
    return error;
  }

  public void setError( LoginError value )
  {
    this.error = value;
  }

  public LoginOperationResult withError( LoginError value )
  {
    setError( value );
    return this;
  }

  public Long getUserSessionId()
  {
    return userSessionId;
  }

  /**
   * Boxed, so it stays null unless a caller sets it.
   */
  public void setUserSessionId( Long value )
  {
    this.userSessionId = value;
  }

  public UserProfile getUserProfile()
  {
    return userProfile;
  }

  public void setUserProfile( UserProfile value )
  {
    this.userProfile = value;
  }
}
