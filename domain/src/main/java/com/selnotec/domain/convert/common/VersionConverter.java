package com.selnotec.domain.convert.common;

import com.selnotec.domain.model.common.Version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a {@link Version} to and from its text form
 * <code>major[.minor[.maintenance]][-qualifier]</code>, e.g. "2.2.3" or "2.3.0-SNAPSHOT". When
 * parsing, the qualifier may also follow a '.' or '_'.
 */
public final class VersionConverter
{
  public static final VersionConverter INSTANCE = new VersionConverter();

  private static final Pattern VERSION_PATTERN =
    Pattern.compile( "(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:[-._]([A-Za-z0-9]\\S*))?" );


  private VersionConverter()
  {
  }


  /**
   * Returns null for null.
   *
   * @throws IllegalArgumentException if the text is not a version.
   */
  public Version fromString( String value )
  {
    if ( value == null )
    {
      return null;
    }

    Matcher matcher = VERSION_PATTERN.matcher( value.trim() );
    if ( !matcher.matches() )
    {
      throw new IllegalArgumentException( "Invalid version: " + value );
    }

    return new Version()
      .withMajor( toInteger( matcher.group( 1 ) ) )
      .withMinor( toInteger( matcher.group( 2 ) ) )
      .withMaintenance( toInteger( matcher.group( 3 ) ) )
      .withQualifier( matcher.group( 4 ) );
  }


  /**
   * Returns null for null. Parts that are null are left out.
   */
  public String toString( Version version )
  {
    if ( version == null )
    {
      return null;
    }

    StringBuilder result = new StringBuilder().append( version.getMajor() );
    if ( version.getMinor() != null )
    {
      result.append( '.' ).append( version.getMinor() );

      if ( version.getMaintenance() != null )
      {
        result.append( '.' ).append( version.getMaintenance() );
      }
    }

    if ( version.getQualifier() != null )
    {
      result.append( '-' ).append( version.getQualifier() );
    }
    return result.toString();
  }


  private static Integer toInteger( String value )
  {
    return value == null ? null : Integer.valueOf( value );
  }
}
