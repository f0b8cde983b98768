package com.selnotec.common;

import java.util.TimeZone;

/**
 * Constants shared by the server and the agent side.
 */
public final class CommonConst
{
  /**
   * The line separator of this platform.
   */
  public static final String NL = System.lineSeparator();

  /**
   * The UTC time zone.
   */
  public static final TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone( "UTC" );

  private CommonConst()
  {
  }
}
