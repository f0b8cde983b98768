/*
 * Stand-in for Clockwork's Java client (not served by Maven Central): an error reaching the service.
 */
package com.clockworksms;

public class ClockworkException
  extends Exception
{
  private static final long serialVersionUID = 1L;

  public ClockworkException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
