package com.selnotec.common.i18n;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Locale-specific formatting of dates and numbers.
 */
public class I18n
{
  /**
   * The length of a formatted date, as in {@link DateFormat}.
   */
  public enum DateTimeStyle
  {
    LONG( DateFormat.LONG );

    private final int dateFormatStyle;

    DateTimeStyle( int dateFormatStyle )
    {
      this.dateFormatStyle = dateFormatStyle;
    }
  }

  private final Locale locale;

  public I18n( Locale locale )
  {
    this.locale = locale;
  }

  /**
   * Formats the date (without the time of day) in the style, in the default time zone.
   */
  public String formatDate( Date date, DateTimeStyle style )
  {
    return DateFormat.getDateInstance( style.dateFormatStyle, locale ).format( date );
  }

  /**
   * Formats the number with exactly {@code fractionDigits} fraction digits and the locale's
   * grouping.
   */
  public String formatNumber( double number, int fractionDigits )
  {
    NumberFormat format = NumberFormat.getNumberInstance( locale );
    format.setMinimumFractionDigits( fractionDigits );
    format.setMaximumFractionDigits( fractionDigits );
    return format.format( number );
  }
}
