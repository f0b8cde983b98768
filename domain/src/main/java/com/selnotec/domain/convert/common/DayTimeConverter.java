package com.selnotec.domain.convert.common;

import com.selnotec.domain.model.common.DayTime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a {@link DayTime} to and from its text form <code>HH:mm:ss</code>, e.g. "08:30:00". When
 * parsing, the seconds may be left out (they are then 0) and hours may have one digit.
 */
public final class DayTimeConverter
{
  public static final DayTimeConverter INSTANCE = new DayTimeConverter();

  private static final Pattern DAY_TIME_PATTERN = Pattern.compile( "(\\d{1,2}):(\\d{2})(?::(\\d{2}))?" );


  private DayTimeConverter()
  {
  }


  /**
   * Returns null for null.
   *
   * @throws IllegalArgumentException if the text is not a time of day from 00:00:00 to 23:59:59.
   */
  public DayTime fromString( String value )
  {
    if ( value == null )
    {
      return null;
    }

    Matcher matcher = DAY_TIME_PATTERN.matcher( value.trim() );
    if ( !matcher.matches() )
    {
      throw new IllegalArgumentException( "Invalid time of day: " + value );
    }

    int hours = Integer.parseInt( matcher.group( 1 ) );
    int minutes = Integer.parseInt( matcher.group( 2 ) );
    int seconds = matcher.group( 3 ) == null ? 0 : Integer.parseInt( matcher.group( 3 ) );

    if ( hours > 23 || minutes > 59 || seconds > 59 )
    {
      throw new IllegalArgumentException( "Invalid time of day: " + value );
    }

    return new DayTime().withHours( hours ).withMinutes( minutes ).withSeconds( seconds );
  }


  /**
   * Returns null for null.
   */
  public String toString( DayTime dayTime )
  {
    if ( dayTime == null )
    {
      return null;
    }
    return String.format( "%02d:%02d:%02d", dayTime.getHours(), dayTime.getMinutes(), dayTime.getSeconds() );
  }
}
