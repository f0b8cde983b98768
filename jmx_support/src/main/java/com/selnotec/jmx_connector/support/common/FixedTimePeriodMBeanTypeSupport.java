/*
 * Converts fixed time periods to and from open data so they can cross a JMX connection, one at a
 * time or as arrays. Each bound travels as a plain Date instant through the shared helpers of
 * TimePeriodMBeanTypeSupport. The time zone travels once, as an id. The length travels as a name
 * that is turned back into a TimePeriodLength on the way in.
 */
package com.selnotec.jmx_connector.support.common;

import com.selnotec.domain.model.common.TimePeriodLength;
import com.selnotec.domain.type.FixedTimePeriod;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link FixedTimePeriod}: its bounds, the id of its time zone and its
 * length.
 */
public final class FixedTimePeriodMBeanTypeSupport
{
  /**
   * Item names, TYPES and the value array in toCompositeData are matched by position, so all three
   * must keep the same order.
   */
  private static final String[] ITEMS = { "from", "to", "timeZoneId", "length" };

  private static final OpenType<?>[] TYPES = { SimpleType.DATE, SimpleType.DATE, SimpleType.STRING, SimpleType.STRING };

  public static final CompositeType TYPE = OpenDataUtils.compositeType( "FixedTimePeriod", ITEMS, TYPES );

  private FixedTimePeriodMBeanTypeSupport()
  {
  }

  public static CompositeData toCompositeData( FixedTimePeriod period )
  {
    // Only the zone of the from bound is sent, and getFrom() is dereferenced, so a null from bound
    // throws NullPointerException; on the way back both bounds get that one zone.
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { TimePeriodMBeanTypeSupport.date( period.getFrom() ),
                                                                    TimePeriodMBeanTypeSupport.date( period.getTo() ),
                                                                    period.getFrom().getTimeZone().getID(),
                                                                    OpenDataUtils.name( period.getLength() ) } );
  }

  public static CompositeData[] toCompositeDataArray( List<FixedTimePeriod> periods )
  {
    return OpenDataUtils.toArray( periods, FixedTimePeriodMBeanTypeSupport::toCompositeData );
  }

  public static List<FixedTimePeriod> fromCompositeDataArray( CompositeData[] cds )
  {
    return OpenDataUtils.fromArray( cds, cd ->
    {
      // TimeZone.getTimeZone falls back to GMT for an id it does not know, so an unknown zone id
      // still rebuilds both bounds without failing.
      TimeZone timeZone = TimeZone.getTimeZone( ( String ) cd.get( "timeZoneId" ) );
      return new FixedTimePeriod( TimePeriodMBeanTypeSupport.timestamp( ( Date ) cd.get( "from" ), timeZone ),
                                  TimePeriodMBeanTypeSupport.timestamp( ( Date ) cd.get( "to" ), timeZone ),
                                  OpenDataUtils.enumValue( TimePeriodLength.class, cd.get( "length" ) ) );
    } );
  }
}
