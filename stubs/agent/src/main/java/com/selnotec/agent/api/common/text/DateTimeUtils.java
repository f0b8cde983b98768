/*
 * Stand-in for the maker's agent (not available): date and time helpers of the agent API.
 */
package com.selnotec.agent.api.common.text;

import java.util.Calendar;
import java.util.Date;

public final class DateTimeUtils
{
  private DateTimeUtils()
  {
  }

  /**
   * @return a calendar in the default time zone set to the date, or {@code null} for {@code null}.
   */
  public static Calendar date2Calendar( Date date )
  {
    if ( date == null )
    {
      return null;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime( date );
    return calendar;
  }
}
