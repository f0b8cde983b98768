/*
 * Converts a LOB purge result to and from a two-item composite: the purged row count as Integer
 * and the purged data size as Long.
 */
package com.selnotec.jmx_connector.support.system;

import com.selnotec.domain.model.system.LobPurgeResult;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link LobPurgeResult}: rows purged and bytes freed.
 */
public final class LobPurgeResultMBeanTypeSupport
{
  private static final String[] ITEMS = { "purgedRowCount", "purgedDataSize" };

  /**
   * Paired by position with ITEMS and with the values in toCompositeData.
   */
  private static final OpenType<?>[] TYPES = { SimpleType.INTEGER, SimpleType.LONG };

  public static final CompositeType TYPE = OpenDataUtils.compositeType( "LobPurgeResult", ITEMS, TYPES );

  private LobPurgeResultMBeanTypeSupport()
  {
  }

  public static CompositeData toCompositeData( LobPurgeResult result )
  {
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { result.getPurgedRowCount(), result.getPurgedDataSize() } );
  }

  public static LobPurgeResult fromCompositeData( CompositeData cd )
  {
    // The casts follow TYPES: Integer for the row count, Long for the size.
    return new LobPurgeResult().withPurgedRowCount( ( Integer ) cd.get( "purgedRowCount" ) )
                               .withPurgedDataSize( ( Long ) cd.get( "purgedDataSize" ) );
  }
}
