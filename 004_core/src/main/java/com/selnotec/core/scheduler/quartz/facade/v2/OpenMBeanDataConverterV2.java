package com.selnotec.core.scheduler.quartz.facade.v2;

import com.selnotec.core.scheduler.quartz.facade.QuartzSchedulerFacadeException;
import com.selnotec.core.scheduler.quartz.facade.v2.support.JobDataMapSupport;
import com.selnotec.core.scheduler.quartz.facade.v2.support.JobDetailSupport;
import com.selnotec.core.scheduler.quartz.facade.v2.support.JobExecutionContextSupport;
import com.selnotec.core.scheduler.quartz.facade.v2.support.TriggerSupport;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.core.scheduler.quartz.facade.JobExecutionContext;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is package-private, so only the v2 facade package can use these conversions.
 */
class OpenMBeanDataConverterV2
{
  // CHECKSTYLE:OFF
  private static final Logger log = LoggerFactory.getLogger(OpenMBeanDataConverterV2.class);
  // CHECKSTYLE:ON

  /**
   * Converts the specified CompositeData instance to a {@link QuartzJobDetail} instance.
   *
   * @param jobCompositeData composite data containing the QuartzJobDetail to be converted
   *
   * @return QuartzJobDetail
   */
  public QuartzJobDetail compositeData2JobDetail( CompositeData jobCompositeData )
  {
    // Unlike the other conversions, this one has no try/catch, so any failure reaches the caller
    // as the original exception rather than a QuartzSchedulerFacadeException.
    return JobDetailSupport.fromCompositeData( jobCompositeData );
  }

  /**
   * Converts the specified QuartzJobDetail into a CompositeData.
   *
   * @param jobDetail QuartzJobDetail that's to be converted
   *
   * @return CompositeData that includes all the metadata of the QuartzJobDetail instance
   */
  public CompositeData jobDetail2CompositeData( QuartzJobDetail jobDetail )
  {
    // Every Exception, checked or runtime, is rethrown as QuartzSchedulerFacadeException with the
    // cause attached. Callers therefore need to handle only one exception type from this method.
    try
    {
      return JobDetailSupport.toCompositeData( jobDetail );
    }
    catch ( Exception e )
    {
      throw new QuartzSchedulerFacadeException( "Error converting QuartzJobDetail to CompositeData.", e );
    }
  }

  /**
   * Converts the specified CompositeData instance to a {@link QuartzTrigger} instance.
   *
   * @param triggerCompositeData composite data containing the QuartzTrigger to be converted
   * @param timeZone             time zone passed to the conversion
   *
   * @return QuartzTrigger
   */
  public QuartzTrigger compositeData2Trigger( CompositeData triggerCompositeData, TimeZone timeZone )
  {
    // The time zone is passed through unchanged to TriggerSupport, which applies it while building
    // the QuartzTrigger. The conversion of date values depends on which zone is passed.
    try
    {
      return TriggerSupport.fromCompositeData( triggerCompositeData, timeZone );
    }
    catch ( Exception e )
    {
      throw new QuartzSchedulerFacadeException( "Error converting CompositeData to QuartzTrigger.", e );
    }
  }

  /**
   * Converts the specified TabularData instance to a {@link QuartzJobDataMap} instance.
   *
   * @param jobDataMapTabularData tabular data containing the QuartzJobDataMap to be converted
   *
   * @return QuartzJobDataMap
   */
  public QuartzJobDataMap tabularData2JobDataMap( TabularData jobDataMapTabularData )
  {
    try
    {
      return JobDataMapSupport.fromTabularData( jobDataMapTabularData );
    }
    catch ( Exception e )
    {
      throw new QuartzSchedulerFacadeException( "Error converting TabularData to QuartzJobDataMap.", e );
    }
  }

  /**
   * Converts the specified QuartzJobDataMap to a TabularData.
   *
   * @param jobDataMap QuartzJobDataMap that's to be converted
   *
   * @return TabularData that includes all the data of the QuartzJobDataMap instance
   */
  public TabularData jobDataMap2TabularData( QuartzJobDataMap jobDataMap )
  {
    try
    {
      return JobDataMapSupport.toTabularData( jobDataMap );
    }
    catch ( Exception e )
    {
      throw new QuartzSchedulerFacadeException( "Error converting QuartzJobDataMap to TabularData.", e );
    }
  }

  /**
   * Converts the specified QuartzJobDataMap to a Map.
   *
   * @param jobDataMap QuartzJobDataMap that's to be converted
   *
   * @return Map that includes all the data of the QuartzJobDataMap instance
   */
  public Map<String, String> jobDataMap2Map( QuartzJobDataMap jobDataMap )
  {
    // Iteration order follows the entry list, so the result keeps the order of the QuartzJobDataMap
    // entries. If two entries share a name, the later value replaces the earlier one and the map
    // ends up smaller than the list. A null jobDataMap fails here with a NullPointerException.
    Map<String, String> map = new LinkedHashMap<String, String>( jobDataMap.getEntry().size() );

    for ( QuartzJobDataMapEntry jobDataMapEntry : jobDataMap.getEntry() )
    {
      map.put( jobDataMapEntry.getName(), jobDataMapEntry.getValue() );
    }

    return map;
  }

  /**
   * Converts the specified CompositeData instance to a JobExecutionContext instance.
   *
   * @param jobExecutionContextCompositeData Composite data containing the job execution context to be converted.
   * @param timeZone                         Time zone passed to the conversion.
   *
   * @return JobExecutionContext instance.
   */
  public JobExecutionContext compositeData2JobExecutionContext( CompositeData jobExecutionContextCompositeData, TimeZone timeZone )
  {
    try
    {
      return JobExecutionContextSupport.fromCompositeData( jobExecutionContextCompositeData, timeZone );
    }
    catch ( Exception e )
    {
      throw new QuartzSchedulerFacadeException( "Error converting CompositeData to JobExecutionContext.", e );
    }
  }

  /**
   * Converts the specified TabularData instance to a list of JobExecutionContext instances.
   *
   * @param jobExecutionContextTabularData Tabular data containing the job execution context data.
   * @param timeZone                       Time zone passed to the conversion.
   *
   * @return List of JobExecutionContext instances.
   */
  public List<JobExecutionContext> tabularData2JobExecutionContext( TabularData jobExecutionContextTabularData, TimeZone timeZone )
  {
    // This call is also not wrapped, so callers see the support class's own exceptions unchanged.
    return JobExecutionContextSupport.fromTabularData( jobExecutionContextTabularData, timeZone );
  }
}
