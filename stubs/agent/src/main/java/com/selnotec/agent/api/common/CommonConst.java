/*
 * Stand-in for the maker's agent (not available): constants of the agent API.
 */
package com.selnotec.agent.api.common;

public final class CommonConst
{
  /** The line separator. */
  public static final String NL = System.lineSeparator();

  private CommonConst()
  {
  }
}
