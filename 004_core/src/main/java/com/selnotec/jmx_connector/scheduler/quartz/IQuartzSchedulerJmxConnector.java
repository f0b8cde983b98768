package com.selnotec.jmx_connector.scheduler.quartz;

import com.selnotec.domain.model.common.ClassDesc;
import com.selnotec.domain.model.common.jvm.ThreadInfo;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecutingJob;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzPlannedJobExecutions;
import com.selnotec.domain.model.scheduler.quartz.QuartzScheduler;
import com.selnotec.domain.model.scheduler.quartz.QuartzSchedulerListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerListener;
import com.selnotec.domain.type.TimePeriod;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The operations on one monitored Quartz scheduler, reached over JMX (its scheduler MBean and the
 * agent MBean of its JVM). Times come back as calendars in the given time zone; a
 * {@code filterQuery} keeps the items whose names contain every space-separated token of it,
 * ignoring case (null or blank keeps all).
 */
public interface IQuartzSchedulerJmxConnector
{
  /**
   * Releases all resources held by this facade, i.e. closes its JMX connection.
   */
  void release();

  /**
   * Combines the individual scheduler getters of the facade into one model object.
   */
  QuartzScheduler getScheduler();

  // job

  Integer getJobCount();

  List<QuartzJobDetail> getJobDetails( String jobGroupName, String filterQuery, TimeZone timeZone );

  /**
   * @return the job, or null if there is none.
   */
  QuartzJobDetail getJobDetail( String jobGroupName, String jobName, TimeZone timeZone );

  List<Calendar> getJobNextFireTimes( String jobGroupName, String jobName, Integer maxResults, TimeZone timeZone );

  List<QuartzExecutingJob> getCurrentlyExecutingJobs( String jobGroupName, Locale locale, TimeZone timeZone );

  /**
   * @return the executing job with the execution id, or null if none runs now.
   */
  QuartzExecutingJob getCurrentlyExecutingJob( String jobExecutionId, Locale locale, TimeZone timeZone );

  /**
   * @return the thread info of the thread that runs the job execution, or null if none runs now.
   */
  ThreadInfo getCurrentlyExecutingJobThreadInfo( String jobExecutionId );

  List<ClassDesc> getAvailableJobClasses();

  void triggerJob( String jobGroupName, String jobName, QuartzJobDataMap jobDataMap );

  void addJob( QuartzJobDetail jobDetail );

  boolean updateJob( QuartzJobDetail jobDetail );

  boolean deleteJob( String jobGroupName, String jobName );

  void pauseJob( String jobGroupName, String jobName );

  void resumeJob( String jobGroupName, String jobName );

  boolean interruptJob( String jobExecutionId );

  // job group

  List<QuartzJobGroup> getJobGroups();

  void pauseJobGroup( String jobGroupName );

  void resumeJobGroup( String jobGroupName );

  // trigger group

  List<QuartzTriggerGroup> getTriggerGroups();

  /**
   * Used to mark each trigger's group PAUSED or NORMAL. Groups are matched by name only.
   */
  List<QuartzTriggerGroup> getPausedTriggerGroups();

  void pauseTriggerGroup( String triggerGroupName );

  void resumeTriggerGroup( String triggerGroupName );

  // trigger

  Integer getTriggerCount();

  <T extends QuartzTrigger> List<T> getTriggers( String triggerGroupName, String filterQuery, Locale locale, TimeZone timeZone );

  /**
   * @return the trigger, or null if there is none.
   */
  <T extends QuartzTrigger> T getTrigger( String triggerGroupName, String triggerName, Locale locale, TimeZone timeZone );

  <T extends QuartzTrigger> List<T> getTriggersOfJob( String jobGroupName, String jobName, String filterQuery, Locale locale,
                                                      TimeZone timeZone );

  List<Calendar> getTriggerNextFireTimes( String triggerGroupName, String triggerName, Integer maxResults, TimeZone timeZone );

  /**
   * @return the next fire times of a trigger that need not be stored.
   */
  <T extends QuartzTrigger> List<Calendar> getTriggerNextFireTimes( T trigger, Integer maxResults, TimeZone timeZone );

  List<Calendar> getTriggerFireTimes( String triggerGroupName, String triggerName, TimePeriod timePeriod, Integer maxResults,
                                      TimeZone timeZone );

  QuartzPlannedJobExecutions getPlannedJobExecutions( String jobGroupName, String filterQuery, TimePeriod timePeriod,
                                                      Integer maxResults, Locale locale, TimeZone timeZone );

  <T extends QuartzTrigger> void addTrigger( T trigger );

  <T extends QuartzTrigger> boolean updateTrigger( T trigger );

  boolean deleteTrigger( String triggerGroupName, String triggerName );

  void pauseTrigger( String triggerGroupName, String triggerName );

  void resumeTrigger( String triggerGroupName, String triggerName );

  void pauseAllTriggers();

  void resumeAllTriggers();

  // calendar

  List<QuartzCalendar> getCalendars();

  // listeners

  List<QuartzJobListener> getJobListeners();

  List<QuartzTriggerListener> getTriggerListeners();

  List<QuartzSchedulerListener> getSchedulerListeners();
}
