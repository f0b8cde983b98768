package com.selnotec.domain.type;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * An instant (milliseconds since the epoch) together with the time zone in which its calendar
 * fields are read. Immutable.
 */
public class TimestampWithTZ
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final long timestamp;
  private final TimeZone timeZone;


  /**
   * The instant in the default time zone of the JVM.
   */
  public TimestampWithTZ( long timestamp )
  {
    this( timestamp, TimeZone.getDefault() );
  }


  public TimestampWithTZ( long timestamp, TimeZone timeZone )
  {
    this.timestamp = timestamp;
    this.timeZone = (TimeZone) timeZone.clone();
  }


  /**
   * The instant and the time zone of the calendar.
   */
  public static TimestampWithTZ forCalendar( Calendar cal )
  {
    return new TimestampWithTZ( cal.getTimeInMillis(), cal.getTimeZone() );
  }


  public long getTimestamp()
  {
    return timestamp;
  }


  public TimeZone getTimeZone()
  {
    return (TimeZone) timeZone.clone();
  }


  /**
   * Returns a new calendar set to the instant in the time zone.
   */
  public Calendar toCalendar()
  {
    Calendar cal = Calendar.getInstance( timeZone );
    cal.setTimeInMillis( timestamp );
    return cal;
  }
}
