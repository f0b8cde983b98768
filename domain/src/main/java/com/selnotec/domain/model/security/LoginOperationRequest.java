/*
 * Gathers what a login attempt supplies: the credentials, a session token, where the session comes
 * from, and host and HTTP session details. Every field is a plain value with a getter and a
 * setter, null until set, and the class checks none of them.
 */
package com.selnotec.domain.model.security;

/**
 * The request of a login operation.
 */
public class LoginOperationRequest
{
  private String sessionToken;
  private String username;
  /**
   * Kept as the plain string it is given; nothing in this class hashes or clears it.
   */
  private String password;
  private UserSessionOrigin sessionOrigin;
  /**
   * These four host and HTTP details are independent strings, and the class does not require them
   * to be set together.
   */
  private String localHost;
  private String httpSessionId;
  private String httpServerHost;
  private String httpClientHost;

  public String getSessionToken()
  {
    return sessionToken;
  }

  public void setSessionToken( String value )
  {
    this.sessionToken = value;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String value )
  {
    this.username = value;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword( String value )
  {
    this.password = value;
  }

  public UserSessionOrigin getSessionOrigin()
  {
    return sessionOrigin;
  }

  public void setSessionOrigin( UserSessionOrigin value )
  {
    this.sessionOrigin = value;
  }

  public String getLocalHost()
  {
    return localHost;
  }

  public void setLocalHost( String value )
  {
    this.localHost = value;
  }

  public String getHttpSessionId()
  {
    return httpSessionId;
  }

  public void setHttpSessionId( String value )
  {
    this.httpSessionId = value;
  }

  public String getHttpServerHost()
  {
    return httpServerHost;
  }

  public void setHttpServerHost( String value )
  {
    this.httpServerHost = value;
  }

  public String getHttpClientHost()
  {
    return httpClientHost;
  }

  public void setHttpClientHost( String value )
  {
    this.httpClientHost = value;
  }
}
