package com.selnotec.core.scheduler.quartz.facade;

import com.selnotec.domain.model.common.Version;
import com.selnotec.domain.model.scheduler.SchedulerStatus;
import com.selnotec.domain.model.scheduler.quartz.Calendar;
import com.selnotec.domain.model.scheduler.quartz.ExecutingJob;
import com.selnotec.domain.model.scheduler.quartz.JobDataMap;
import com.selnotec.domain.model.scheduler.quartz.JobDetail;
import com.selnotec.domain.model.scheduler.quartz.JobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzScheduler;
import com.selnotec.domain.model.scheduler.quartz.Trigger;
import com.selnotec.domain.model.scheduler.quartz.TriggerGroup;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.management.ObjectName;

/**
 * Standardized Quartz scheduler facade interface.
 * <p/>
 * This facade interface provides a uniform set of methods for different Quartz schedulers,
 * independently of their version which might have different JMX management interface.
 */
public interface IQuartzSchedulerFacade
{
  /**
   * Releases all resources held by this facade.
   */
  void release();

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

  /**
   * Combines the individual scheduler getters above into one model object.
   */
  QuartzScheduler getScheduler();

  // scheduler

  void start();

  void stop();

  void pause();

  // job

  List<JobDetail> getJobDetails( String schedulerInstanceId );

  /**
   * Called once per trigger by updateTriggerEffectiveJobDataMap, which needs a non-null result.
   */
  JobDetail getJobDetail( String jobGroupName, String jobName );

  List<ExecutingJob> getCurrentlyExecutingJobs( String schedulerInstId, Locale displayLocale, TimeZone displayTimeZone );

  void triggerJob( String jobGroupName, String jobName, JobDataMap jobDataMap );

  void addJob( JobDetail jobDetail );

  void updateJob( JobDetail jobDetail );

  boolean deleteJob( String jobGroupName, String jobName );

  void pauseJob( String jobGroupName, String jobName );

  void resumeJob( String jobGroupName, String jobName );

  boolean interruptJob( String fireInstanceId );

  boolean interruptJob( String jobGroupName, String jobName );

  // job group

  List<JobGroup> getJobGroups();

  void pauseJobGroup( String groupName );

  void resumeJobGroup( String groupName );

  // trigger group

  List<TriggerGroup> getTriggerGroups();

  /**
   * Used to mark each trigger's group PAUSED or NORMAL. Groups are matched by name only.
   */
  List<TriggerGroup> getPausedTriggerGroups();

  void pauseTriggerGroup( String groupName );

  void resumeTriggerGroup( String groupName );

  // trigger

  boolean triggerExists( String triggerGroup, String triggerName );

  <T extends Trigger> List<T> getTriggers( String schedulerInstId, Locale displayLocale, TimeZone displayTimeZone );

  <T extends Trigger> T getTrigger( String triggerGroup, String triggerName, Locale displayLocale, TimeZone displayTimeZone );

  <T extends Trigger> List<T> getTriggersOfJob( String jobGroup, String jobName, Locale displayLocale, TimeZone displayTimeZone );

  <T extends Trigger> void addTrigger( T trigger );

  <T extends Trigger> boolean updateTrigger( T trigger );

  boolean deleteTrigger( String triggerGroup, String triggerName );

  void pauseTrigger( String triggerGroup, String triggerName );

  void resumeTrigger( String triggerGroup, String triggerName );

  void pauseAllTriggers();

  void resumeAllTriggers();

  // calendar

  List<Calendar> getCalendars();
}
