package com.selnotec.jmx_connector.support.common;

import com.selnotec.domain.model.common.TimeZone;

import java.util.ArrayList;
import java.util.List;

import javax.management.openmbean.CompositeData;

/**
 * The composite form of a time zone that the agent MBean answers: items id, isoAbbr, displayName
 * (String) and offset (Integer, milliseconds from UTC now).
 */
public final class TimeZoneMBeanTypeSupport
{
  private TimeZoneMBeanTypeSupport()
  {
  }

  public static TimeZone fromCompositeData( CompositeData compositeData )
  {
    return new TimeZone().withId( (String) compositeData.get( "id" ) )
                         .withIsoAbbr( (String) compositeData.get( "isoAbbr" ) )
                         .withDisplayName( (String) compositeData.get( "displayName" ) )
                         .withOffset( (Integer) compositeData.get( "offset" ) );
  }

  public static List<TimeZone> fromCompositeDataArray( CompositeData[] compositeDataArray )
  {
    List<TimeZone> timeZones = new ArrayList<TimeZone>( compositeDataArray.length );
    for ( CompositeData compositeData : compositeDataArray )
    {
      timeZones.add( fromCompositeData( compositeData ) );
    }
    return timeZones;
  }
}
