package com.selnotec.core.scheduler.quartz.facade;

import com.selnotec.domain.model.common.Version;
import com.selnotec.domain.model.scheduler.SchedulerStatus;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.jmx_connector.scheduler.quartz.IQuartzSchedulerConnector;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.management.ObjectName;

/**
 * Standardized Quartz scheduler facade interface.
 * <p/>
 * This facade interface provides a uniform set of methods for different Quartz schedulers,
 * independently of their version which might have different JMX management interface.
 * <p/>
 * The facade is the connector to its scheduler; the methods declared here are the unfiltered reads
 * that the connector operations are built on.
 */
public interface IQuartzSchedulerFacade
  extends IQuartzSchedulerConnector
{
  /**
   * Name of the single scheduler MBean that all operations of this facade target.
   */
  ObjectName getMBeanName();

  Version getVersion();

  String getName();

  String getInstanceId();

  SchedulerStatus getStatus();

  String getThreadPoolClassName();

  int getThreadPoolSize();

  String getJobStoreClassName();

  // job

  /**
   * @param jobGroupName the group of the jobs to return; null for all.
   */
  List<QuartzJobDetail> getJobDetails( String jobGroupName );

  /**
   * Called once per trigger by updateTriggerMergedJobDataMap, which needs a non-null result.
   */
  QuartzJobDetail getJobDetail( String jobGroupName, String jobName );

  boolean interruptJob( String jobGroupName, String jobName );

  // trigger

  boolean triggerExists( String triggerGroup, String triggerName );

  /**
   * @param triggerGroupName the group of the triggers to return; null for all.
   */
  <T extends QuartzTrigger> List<T> getTriggers( String triggerGroupName, Locale displayLocale, TimeZone displayTimeZone );

  <T extends QuartzTrigger> List<T> getTriggersOfJob( String jobGroup, String jobName, Locale displayLocale, TimeZone displayTimeZone );
}
