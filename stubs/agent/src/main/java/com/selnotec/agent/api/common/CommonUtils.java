/*
 * Stand-in for the maker's agent (not available): helpers of the agent API.
 */
package com.selnotec.agent.api.common;

import java.util.Objects;

public final class CommonUtils
{
  private CommonUtils()
  {
  }

  /**
   * @return {@code null} for {@code null}, otherwise {@code value.toString()}.
   */
  public static String safeToString( Object value )
  {
    return Objects.toString( value, null );
  }
}
