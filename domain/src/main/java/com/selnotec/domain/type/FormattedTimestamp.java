package com.selnotec.domain.type;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A timestamp as given (raw value), the same instant in the time zone of a date format (target
 * value) and the target value formatted with that format.
 */
public class FormattedTimestamp
{
  private final Calendar rawValue;
  private final Calendar targetValue;
  private final String targetFmtValue;


  private FormattedTimestamp( Calendar rawValue, Calendar targetValue, String targetFmtValue )
  {
    this.rawValue = rawValue;
    this.targetValue = targetValue;
    this.targetFmtValue = targetFmtValue;
  }


  /**
   * Returns null for a null calendar.
   */
  public static FormattedTimestamp create( Calendar cal, DateFormat targetFormat )
  {
    if ( cal == null )
    {
      return null;
    }

    Calendar target = Calendar.getInstance( targetFormat.getTimeZone() );
    target.setTimeInMillis( cal.getTimeInMillis() );
    return new FormattedTimestamp( cal, target, targetFormat.format( cal.getTime() ) );
  }


  public Calendar getRawValue()
  {
    return rawValue;
  }


  public Calendar getTargetValue()
  {
    return targetValue;
  }


  public String getTargetFmtValue()
  {
    return targetFmtValue;
  }
}
