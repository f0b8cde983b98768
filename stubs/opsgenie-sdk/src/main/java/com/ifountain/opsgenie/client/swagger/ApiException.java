/*
 * Stand-in for the OpsGenie Java SDK (not served by Maven Central): the error of an alert API call, with the HTTP status as its code.
 */
package com.ifountain.opsgenie.client.swagger;

public class ApiException
  extends Exception
{
  private static final long serialVersionUID = 1L;

  private final int code;

  public ApiException( int code, String message )
  {
    super( message );
    this.code = code;
  }

  public ApiException( Throwable cause )
  {
    super( cause );
    this.code = 0;
  }

  public int getCode()
  {
    return code;
  }
}
