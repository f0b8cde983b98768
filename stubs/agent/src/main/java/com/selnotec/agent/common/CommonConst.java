/*
 * Stand-in for the maker's agent (not available): the agent's copy of the common constants.
 */
package com.selnotec.agent.common;

import java.util.TimeZone;

public final class CommonConst
{
  /** The UTC time zone, in which the agent exchanges times. */
  public static final TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone( "UTC" );

  private CommonConst()
  {
  }
}
