package com.selnotec.jmx_connector.scheduler.log.support;

import com.selnotec.domain.model.log.LogXmlData;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link LogXmlData}: the stored log lines of an execution as XML, how
 * many were stored and how many the job wrote.
 */
public final class LogXmlDataMBeanTypeSupport
{
  private static final String[] ITEMS = { "logXml", "storedCount", "totalCount" };

  private static final OpenType<?>[] TYPES = { SimpleType.STRING, SimpleType.INTEGER, SimpleType.INTEGER };

  public static final CompositeType TYPE = OpenDataUtils.compositeType( "LogXmlData", ITEMS, TYPES );

  private LogXmlDataMBeanTypeSupport()
  {
  }

  public static CompositeData toCompositeData( LogXmlData data )
  {
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { data.getLogXml(), data.getStoredCount(), data.getTotalCount() } );
  }

  public static LogXmlData fromCompositeData( CompositeData cd )
  {
    return new LogXmlData().withLogXml( ( String ) cd.get( "logXml" ) )
                           .withStoredCount( ( Integer ) cd.get( "storedCount" ) )
                           .withTotalCount( ( Integer ) cd.get( "totalCount" ) );
  }
}
