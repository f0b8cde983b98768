package com.selnotec.domain.convert.common;

import com.selnotec.domain.model.common.TimePeriodLength;

/**
 * Converts a {@link TimePeriodLength} to and from its text form, the constant name (e.g. "DAY").
 */
public final class TimePeriodLengthConverter
{
  public static final TimePeriodLengthConverter INSTANCE = new TimePeriodLengthConverter();


  private TimePeriodLengthConverter()
  {
  }


  /**
   * Returns null for null.
   *
   * @throws IllegalArgumentException if the text names no time period length.
   */
  public TimePeriodLength fromString( String value )
  {
    return value == null ? null : TimePeriodLength.valueOf( value );
  }


  /**
   * Returns null for null.
   */
  public String toString( TimePeriodLength value )
  {
    return value == null ? null : value.name();
  }
}
