/*
 * Converts open-ended time periods to and from open data, mapping a null period to null and back.
 * Bounds travel as zone-free Date instants and the zone travels once, as an id. The
 * package-private date and timestamp helpers are also used by FixedTimePeriodMBeanTypeSupport.
 */
package com.selnotec.jmx_connector.support.common;

import com.selnotec.domain.type.TimePeriod;
import com.selnotec.domain.type.TimestampWithTZ;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import java.util.Date;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link TimePeriod}: its bounds (either may be {@code null}: open) and
 * the id of its time zone.
 */
public final class TimePeriodMBeanTypeSupport
{
  private static final String[] ITEMS = { "from", "to", "timeZoneId" };

  private static final OpenType<?>[] TYPES = { SimpleType.DATE, SimpleType.DATE, SimpleType.STRING };

  public static final CompositeType TYPE = OpenDataUtils.compositeType( "TimePeriod", ITEMS, TYPES );

  private TimePeriodMBeanTypeSupport()
  {
  }

  /**
   * @return the layout, or {@code null} for no period.
   */
  public static CompositeData toCompositeData( TimePeriod period )
  {
    if ( period == null )
    {
      return null;
    }
    // The zone comes from the first non-null bound: with from null and to set, the to bound's zone
    // id is sent; with both null, the id is null.
    TimestampWithTZ zoned = period.getFrom() != null ? period.getFrom() : period.getTo();
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { date( period.getFrom() ), date( period.getTo() ),
                                                                    zoned == null ? null : zoned.getTimeZone().getID() } );
  }

  public static TimePeriod fromCompositeData( CompositeData cd )
  {
    if ( cd == null )
    {
      return null;
    }
    String timeZoneId = ( String ) cd.get( "timeZoneId" );
    // In a composite built by toCompositeData, a null id means both bounds were null, so the UTC
    // fallback only keeps getTimeZone from receiving null.
    TimeZone timeZone = timeZoneId == null ? TimeZone.getTimeZone( "UTC" ) : TimeZone.getTimeZone( timeZoneId );
    return new TimePeriod( timestamp( ( Date ) cd.get( "from" ), timeZone ), timestamp( ( Date ) cd.get( "to" ), timeZone ) );
  }

  /**
   * Keeps only the epoch milliseconds; the zone is dropped here and must travel separately.
   */
  static Date date( TimestampWithTZ timestamp )
  {
    return timestamp == null ? null : new Date( timestamp.getTimestamp() );
  }

  static TimestampWithTZ timestamp( Date date, TimeZone timeZone )
  {
    return date == null ? null : new TimestampWithTZ( date.getTime(), timeZone );
  }
}
