/*
 * Stand-in for the maker's agent (not available): the agent's copy of the common helpers.
 */
package com.selnotec.agent.common;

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
