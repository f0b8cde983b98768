/*
 * Stand-in for Clockwork's Java client (not served by Maven Central): what the service does with characters that an SMS cannot carry.
 */
package com.clockworksms;

public enum InvalidCharacterActionEnum
{
  Error( 1 ), Remove( 2 ), Replace( 3 );

  private final int value;

  InvalidCharacterActionEnum( int value )
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }
}
