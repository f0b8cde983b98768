package com.selnotec.core.scheduler.quartz.facade.v1.support;

import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;

import java.util.Calendar;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;

/**
 * Reads Quartz 1.x's standard open form of a trigger: Quartz 2.x's form (see
 * {@link com.selnotec.core.scheduler.quartz.facade.v2.support.TriggerSupport}) with the item
 * volatility besides.
 */
public final class TriggerSupport
{
  private TriggerSupport()
  {
  }

  /**
   * @return the trigger with its times as calendars in the time zone, or null for null.
   */
  public static QuartzTrigger fromCompositeData( CompositeData compositeData, TimeZone timeZone )
  {
    QuartzTrigger trigger = com.selnotec.core.scheduler.quartz.facade.v2.support.TriggerSupport.fromCompositeData( compositeData, timeZone );
    if ( trigger != null )
    {
      trigger.setVolatility( (Boolean) compositeData.get( "volatility" ) );
    }
    return trigger;
  }

  static Calendar toCalendar( CompositeData compositeData, String item, TimeZone timeZone )
  {
    return com.selnotec.core.scheduler.quartz.facade.v2.support.TriggerSupport.toCalendar( compositeData, item, timeZone );
  }
}
