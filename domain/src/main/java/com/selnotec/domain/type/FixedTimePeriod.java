package com.selnotec.domain.type;

import com.selnotec.domain.model.common.TimePeriodLength;
import com.selnotec.domain.model.common.Weekday;

import java.util.Calendar;

/**
 * A calendar period of a fixed length (an hour, a day, a week, a month, a quarter or a year). It
 * starts at the beginning of that period and ends at its last millisecond, both in the time zone
 * of its timestamps.
 */
public class FixedTimePeriod
  extends TimePeriod
{
  private static final long serialVersionUID = 1L;

  private final TimePeriodLength length;


  public FixedTimePeriod( TimestampWithTZ from, TimestampWithTZ to, TimePeriodLength length )
  {
    super( from, to );
    this.length = length;
  }


  /**
   * Returns the period of the given length that contains the timestamp, in the time zone of the
   * timestamp. Weeks start on the given weekday; a quarter starts in January, April, July or
   * October.
   */
  public static FixedTimePeriod create( TimePeriodLength length, TimestampWithTZ timestamp, Weekday firstDayOfWeek )
  {
    Calendar start = timestamp.toCalendar();
    start.set( Calendar.MILLISECOND, 0 );
    start.set( Calendar.SECOND, 0 );
    start.set( Calendar.MINUTE, 0 );

    Calendar end;
    switch ( length )
    {
      case HOUR:
        end = plus( start, Calendar.HOUR_OF_DAY, 1 );
        break;

      case DAY:
        start.set( Calendar.HOUR_OF_DAY, 0 );
        end = plus( start, Calendar.DAY_OF_MONTH, 1 );
        break;

      case WEEK:
        start.set( Calendar.HOUR_OF_DAY, 0 );
        int daysBack = ( start.get( Calendar.DAY_OF_WEEK ) - toCalendarDay( firstDayOfWeek ) + 7 ) % 7;
        start.add( Calendar.DAY_OF_MONTH, -daysBack );
        end = plus( start, Calendar.DAY_OF_MONTH, 7 );
        break;

      case MONTH:
        start.set( Calendar.HOUR_OF_DAY, 0 );
        start.set( Calendar.DAY_OF_MONTH, 1 );
        end = plus( start, Calendar.MONTH, 1 );
        break;

      case QUARTER:
        start.set( Calendar.HOUR_OF_DAY, 0 );
        start.set( Calendar.DAY_OF_MONTH, 1 );
        start.set( Calendar.MONTH, start.get( Calendar.MONTH ) / 3 * 3 );
        end = plus( start, Calendar.MONTH, 3 );
        break;

      case YEAR:
        start.set( Calendar.HOUR_OF_DAY, 0 );
        start.set( Calendar.DAY_OF_YEAR, 1 );
        end = plus( start, Calendar.YEAR, 1 );
        break;

      default:
        throw new IllegalArgumentException( "Unexpected time period length: " + length );
    }

    TimestampWithTZ from = TimestampWithTZ.forCalendar( start );
    TimestampWithTZ to = new TimestampWithTZ( end.getTimeInMillis() - 1, start.getTimeZone() );
    return new FixedTimePeriod( from, to, length );
  }


  public TimePeriodLength getLength()
  {
    return length;
  }


  @Override
  public FixedTimePeriod clone()
  {
    return (FixedTimePeriod) super.clone();
  }


  private static Calendar plus( Calendar cal, int field, int amount )
  {
    Calendar result = (Calendar) cal.clone();
    result.add( field, amount );
    return result;
  }


  private static int toCalendarDay( Weekday weekday )
  {
    switch ( weekday )
    {
      case MONDAY:
        return Calendar.MONDAY;
      case TUESDAY:
        return Calendar.TUESDAY;
      case WEDNESDAY:
        return Calendar.WEDNESDAY;
      case THURSDAY:
        return Calendar.THURSDAY;
      case FRIDAY:
        return Calendar.FRIDAY;
      case SATURDAY:
        return Calendar.SATURDAY;
      case SUNDAY:
        return Calendar.SUNDAY;
      default:
        throw new IllegalArgumentException( "Unexpected weekday: " + weekday );
    }
  }
}
