/*
 * Stand-in for Clockwork's Java client (not served by Maven Central): one SMS.
 */
package com.clockworksms;

public class SMS
{
  private final String to;
  private final String message;
  private final String clientId;

  public SMS( String to, String message, String clientId )
  {
    this.to = to;
    this.message = message;
    this.clientId = clientId;
  }

  public String getTo()
  {
    return to;
  }

  public String getMessage()
  {
    return message;
  }

  public String getClientId()
  {
    return clientId;
  }
}
