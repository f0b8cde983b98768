/*
 * Translates between the domain's Quartz model objects (job details, triggers, job data maps and
 * execution contexts) and JMX Open MBean CompositeData and TabularData. Each conversion except
 * jobDataMap2Map is handed to a static helper in the support package. Five methods catch any
 * Exception from their helper and rethrow it as QuartzSchedulerFacadeException, keeping it as the
 * cause, so callers see one exception type. The TimeZone given to the trigger and
 * execution-context conversions goes to the helper unchanged.
 */
package com.selnotec.core.scheduler.quartz.facade.v1;

import com.selnotec.core.scheduler.quartz.facade.QuartzSchedulerFacadeException;
import com.selnotec.core.scheduler.quartz.facade.v1.support.JobDataMapSupport;
import com.selnotec.core.scheduler.quartz.facade.v1.support.JobDetailSupport;
import com.selnotec.core.scheduler.quartz.facade.v1.support.JobExecutionContextSupport;
import com.selnotec.core.scheduler.quartz.facade.v1.support.TriggerSupport;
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
 * Converts data to and from Open MBean types.
 */
class OpenMBeanDataConverterV1 {

  private static final Logger log = LoggerFactory.getLogger(OpenMBeanDataConverterV1.class);

  /**
   * Not wrapped, so an exception from JobDetailSupport reaches the caller as thrown, not as
   * QuartzSchedulerFacadeException.
   */
  public QuartzJobDetail compositeData2JobDetail(CompositeData cd){
    return JobDetailSupport.fromCompositeData(cd);
  }

  public CompositeData jobDetail2CompositeData(QuartzJobDetail jobDetail) {
    try {
      return JobDetailSupport.toCompositeData(jobDetail);
    } catch(Exception e) {
      throw new QuartzSchedulerFacadeException("Error converting QuartzJobDetail to CompositeData.", e);
    }
  }

  public QuartzTrigger compositeData2Trigger(CompositeData cd, TimeZone timeZone){
    try {
      // The time zone is not used here; TriggerSupport receives it with the CompositeData.
      return TriggerSupport.fromCompositeData(cd, timeZone);
    } catch(Exception e) {
      throw new QuartzSchedulerFacadeException("Error converting CompositeData to QuartzTrigger.", e);
    }
  }

  public QuartzJobDataMap tabularData2JobDataMap(TabularData td){
    try {
      return JobDataMapSupport.fromTabularData(td);
    } catch(Exception e) {
      throw new QuartzSchedulerFacadeException("Error converting TabularData to QuartzJobDataMap.", e);
    }
  }

  public TabularData jobDataMap2TabularData(QuartzJobDataMap jobDataMap) {
    try {
      return JobDataMapSupport.toTabularData(jobDataMap);
    } catch(Exception e) {
      throw new QuartzSchedulerFacadeException("Error converting QuartzJobDataMap to TabularData.", e);
    }
  }

  public Map<String, String> jobDataMap2Map(QuartzJobDataMap jobDataMap) {
    // LinkedHashMap keeps the entries in their QuartzJobDataMap order. On a duplicate name the later
    // value replaces the earlier one, but the key keeps its first position, so the result can hold
    // fewer entries than the presized capacity.
    Map<String, String> result = new LinkedHashMap<String, String>(jobDataMap.getEntry().size());
    // A map with no entries gives an empty LinkedHashMap; a null jobDataMap fails when getEntry()
    // is first called, before the loop starts.
    for (QuartzJobDataMapEntry entry : jobDataMap.getEntry())
      result.put(entry.getName(), entry.getValue());
    return result;
  }

  public JobExecutionContext compositeData2JobExecutionContext(CompositeData cd, TimeZone timeZone) {
    try {
      return JobExecutionContextSupport.fromCompositeData(cd, timeZone);
    } catch(Exception e) {
      throw new QuartzSchedulerFacadeException("Error converting CompositeData to JobExecutionContext.", e);
    }
  }

  public List<JobExecutionContext> tabularData2JobExecutionContext(TabularData td, TimeZone timeZone) {
    // Unlike the single-context conversion above, failures here are not wrapped and reach the
    // caller as JobExecutionContextSupport throws them.
    return JobExecutionContextSupport.fromTabularData(td, timeZone);
  }
}
