/*
 * Converts between QuartzJobDataMap and a JMX table that has one string key and value row per
 * entry, with the rows indexed by key. Reading adds one entry for each row, with the value turned
 * into text. Writing builds a new table and puts one row for each entry, and a row that does not
 * fit stops the whole conversion.
 */
package com.selnotec.core.scheduler.quartz.facade.v2.support;

import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * Quartz 2.x's open form of a job data map: TabularType "JobDataMap" of rows "JobDataMap" with
 * the String items key and value, indexed by key. Values are kept as strings.
 */
public final class JobDataMapSupport
{
  /**
   * Used as both item names and item descriptions, in the same order as the two STRING types and
   * the row values.
   */
  private static final String[] ITEM_NAMES = { "key", "value" };

  public static final CompositeType COMPOSITE_TYPE;

  /**
   * Indexed by the key item, so the table holds at most one row per key.
   */
  public static final TabularType TABULAR_TYPE;

  static
  {
    try
    {
      COMPOSITE_TYPE = new CompositeType( "JobDataMap", "JobDataMap", ITEM_NAMES, ITEM_NAMES,
                                          new OpenType<?>[] { SimpleType.STRING, SimpleType.STRING } );
      // The row type and the table type are both named "JobDataMap".
      TABULAR_TYPE = new TabularType( "JobDataMap", "JobDataMap", COMPOSITE_TYPE, new String[] { "key" } );
    }
    catch ( OpenDataException e )
    {
      // This can only fail for the constant definitions above, and the unchecked error makes class
      // initialization fail.
      throw new IllegalStateException( e );
    }
  }

  private JobDataMapSupport()
  {
  }

  /**
   * @return the job data map; an empty one for null.
   */
  public static QuartzJobDataMap fromTabularData( TabularData tabularData )
  {
    QuartzJobDataMap jobDataMap = new QuartzJobDataMap();
    if ( tabularData != null )
    {
      // The entries follow the order of the table's values(), which need not be the order in which
      // the rows were put.
      for ( Object row : tabularData.values() )
      {
        CompositeData entry = (CompositeData) row;
        // The value is read as Object and turned into text with toString, so a value item of
        // another type still reads, for example Integer 5 gives "5". A null value stays null.
        Object value = entry.get( "value" );
        jobDataMap.getEntry().add( new QuartzJobDataMapEntry().withName( (String) entry.get( "key" ) )
                                                              .withValue( value == null ? null : value.toString() ) );
      }
    }
    return jobDataMap;
  }

  public static TabularData toTabularData( QuartzJobDataMap jobDataMap )
  {
    // A new table on every call, returned even when the map is null or has no entries.
    TabularData tabularData = new TabularDataSupport( TABULAR_TYPE );
    if ( jobDataMap != null )
    {
      for ( QuartzJobDataMapEntry entry : jobDataMap.getEntry() )
      {
        try
        {
          // A second entry with the same name gives the same index, so put throws
          // KeyAlreadyExistsException, which passes out uncaught.
          tabularData.put( new CompositeDataSupport( COMPOSITE_TYPE, ITEM_NAMES, new Object[] { entry.getName(), entry.getValue() } ) );
        }
        catch ( OpenDataException e )
        {
          // CompositeDataSupport throws OpenDataException when a row does not fit the row type. It
          // is rethrown unchecked, with the entry's name in the message.
          throw new IllegalArgumentException( "Invalid job data map entry: " + entry.getName(), e );
        }
      }
    }
    return tabularData;
  }
}
