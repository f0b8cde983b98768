/*
 * Stand-in for the OpsGenie Java SDK (not served by Maven Central): the error of a customer API call, with the HTTP status as its code.
 */
package com.ifountain.opsgenie.client;

public class OpsGenieClientException
  extends Exception
{
  private static final long serialVersionUID = 1L;

  private final int code;

  public OpsGenieClientException( String message, int code )
  {
    super( message );
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}
