/*
 * Maps a LoggingEventsInfo to and from a CompositeData with a single string item. The whole list
 * of logging events is written as one XML document by LoggingEventsConverter and parsed back into
 * a fresh info object. ITEMS and TYPES are matched by position, and TYPE is declared after them
 * because static fields initialize in textual order.
 */
package com.selnotec.jmx_connector.scheduler.log.support;

import com.selnotec.domain.convert.log.LoggingEventsConverter;
import com.selnotec.domain.model.log.LoggingEventsInfo;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link LoggingEventsInfo}: the log lines of a running job, as XML.
 */
public final class LoggingEventsInfoMBeanTypeSupport
{
  private static final String[] ITEMS = { "loggingEventsXml" };

  private static final OpenType<?>[] TYPES = { SimpleType.STRING };

  public static final CompositeType TYPE = OpenDataUtils.compositeType( "LoggingEventsInfo", ITEMS, TYPES );

  private LoggingEventsInfoMBeanTypeSupport()
  {
  }

  public static CompositeData toCompositeData( LoggingEventsInfo info )
  {
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { LoggingEventsConverter.INSTANCE.toXml( info.getLoggingEvent() ) } );
  }

  public static LoggingEventsInfo fromCompositeData( CompositeData cd )
  {
    LoggingEventsInfo info = new LoggingEventsInfo();
    // The parsed events are appended to the list that the new object returns.
    info.getLoggingEvent().addAll( LoggingEventsConverter.INSTANCE.fromXml( ( String ) cd.get( "loggingEventsXml" ) ) );
    return info;
  }
}
