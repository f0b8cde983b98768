/*
 * Stand-in for Clockwork's Java client (not served by Maven Central): the service's answer to one SMS.
 */
package com.clockworksms;

public class ClockworkSmsResult
{
  private final boolean success;
  private final String id;
  private final int errorCode;
  private final String errorMessage;

  ClockworkSmsResult( boolean success, String id, int errorCode, String errorMessage )
  {
    this.success = success;
    this.id = id;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public boolean isSuccess()
  {
    return success;
  }

  public String getId()
  {
    return id;
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }
}
