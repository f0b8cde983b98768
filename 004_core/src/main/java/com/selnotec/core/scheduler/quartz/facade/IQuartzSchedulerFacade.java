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
 * A connector to one Quartz scheduler MBean of a Quartz line, with the unfiltered reads that the
 * connector operations are built on.
 */
public interface IQuartzSchedulerFacade
  extends IQuartzSchedulerConnector
{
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
