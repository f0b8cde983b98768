/*
 * Converts a job between the domain QuartzJobDetail and a JMX composite with seven items, in both
 * directions, using one CompositeType built at class load. Reading casts each item by name and
 * passes the job data map table to JobDataMapSupport in this package. Writing lists the values in
 * ITEM_NAMES order, converts the map back with the same helper and turns absent flags into false.
 */
package com.selnotec.core.scheduler.quartz.facade.v2.support;

import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * Quartz 2.x's open form of a job: CompositeType "JobDetail" with the items name, group, description, jobClass, jobDataMap, durability and shouldRecover.
 */
public final class JobDetailSupport
{
  /**
   * The one array serves as both item names and item descriptions, and it must line up index by
   * index with the OpenType array and the value array below.
   */
  private static final String[] ITEM_NAMES = { "name", "group", "description", "jobClass", "jobDataMap", "durability", "shouldRecover" };

  public static final CompositeType COMPOSITE_TYPE;

  static
  {
    try
    {
      // Four strings, the job data map table type from JobDataMapSupport, and then the two flags,
      // in ITEM_NAMES order.
      COMPOSITE_TYPE = new CompositeType( "JobDetail", "Job Detail", ITEM_NAMES, ITEM_NAMES,
                                          new OpenType<?>[] { SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, JobDataMapSupport.TABULAR_TYPE, SimpleType.BOOLEAN, SimpleType.BOOLEAN } );
    }
    catch ( OpenDataException e )
    {
      // This can only fail for the constant definitions, and the unchecked error makes class
      // initialization fail.
      throw new IllegalStateException( e );
    }
  }

  private JobDetailSupport()
  {
  }

  /**
   * @return the job, or null for null.
   */
  public static QuartzJobDetail fromCompositeData( CompositeData compositeData )
  {
    if ( compositeData == null )
    {
      return null;
    }
    // An item name that the composite lacks makes get throw InvalidKeyException. The group is
    // rebuilt as a QuartzJobGroup that holds only its name.
    return new QuartzJobDetail().withName( (String) compositeData.get( "name" ) )
                                .withGroup( new QuartzJobGroup().withName( (String) compositeData.get( "group" ) ) )
                                .withDescription( (String) compositeData.get( "description" ) )
                                .withJobClass( (String) compositeData.get( "jobClass" ) )
                                .withJobDataMap( JobDataMapSupport.fromTabularData( (javax.management.openmbean.TabularData) compositeData.get( "jobDataMap" ) ) )
                                .withDurability( (Boolean) compositeData.get( "durability" ) )
                                .withShouldRecover( (Boolean) compositeData.get( "shouldRecover" ) );
  }

  /**
   * The job and its group must not be null. A null flag is written as false, so the flag reads
   * back as Boolean.FALSE.
   */
  public static CompositeData toCompositeData( QuartzJobDetail jobDetail )
    throws OpenDataException
  {
    // The values follow ITEM_NAMES order. A value of the wrong type raises OpenDataException,
    // which the caller receives.
    return new CompositeDataSupport( COMPOSITE_TYPE, ITEM_NAMES, new Object[] {
      jobDetail.getName(), jobDetail.getGroup().getName(), jobDetail.getDescription(), jobDetail.getJobClass(),
      JobDataMapSupport.toTabularData( jobDetail.getJobDataMap() ),
      Boolean.TRUE.equals( jobDetail.getDurability() ), Boolean.TRUE.equals( jobDetail.getShouldRecover() ) } );
  }
}
