/*
 * Stand-in for the maker's agent (not available): the version parser of the agent API.
 */
package com.selnotec.agent.api.domain.convert;

import com.selnotec.agent.api.domain.model.common.Version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses version strings such as "2.2.3" or "1.8.6-SNAPSHOT" (anything after the numbers is ignored).
 */
public enum VersionConverter
{
  INSTANCE;

  private static final Pattern VERSION = Pattern.compile( "(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?.*" );

  /**
   * @return the version, or {@code null} for {@code null}.
   * @throws IllegalArgumentException if the string does not start with a number.
   */
  public Version fromString( String value )
  {
    if ( value == null )
    {
      return null;
    }
    Matcher matcher = VERSION.matcher( value.trim() );
    if ( !matcher.matches() )
    {
      throw new IllegalArgumentException( "Not a version: " + value );
    }
    return new Version( toInt( matcher.group( 1 ) ), toInt( matcher.group( 2 ) ), toInt( matcher.group( 3 ) ) );
  }

  private static int toInt( String value )
  {
    return value == null ? 0 : Integer.parseInt( value );
  }
}
