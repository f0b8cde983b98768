package com.selnotec.core.scheduler.quartz;

import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.domain.model.common.ClassDesc;
import com.selnotec.domain.model.common.jvm.ThreadInfo;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.ExecType;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecutingJob;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzPlannedJobExecutions;
import com.selnotec.domain.model.scheduler.quartz.QuartzSchedulerListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerWithJobDetail;
import com.selnotec.domain.type.TimePeriod;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Operations on {@code Quartz} schedulers in addition to the common operations of
 * {@code ICommonSchedulerService}. Mutations write an audit entry when the audit trail is licensed;
 * reads return times in UTC, job data maps sorted, and monitoring URLs for stored connections.
 *
 * @see com.selnotec.core.scheduler.common.ICommonSchedulerService
 */
public interface IQuartzSchedulerService
  extends ICommonSchedulerService
{
  void addJob( SchedulerConnection connection, QuartzJobDetail jobDetail );

  <T extends QuartzTrigger> void addTrigger( SchedulerConnection connection, T trigger );

  boolean deleteJob( SchedulerConnection connection, String jobGroupName, String jobName );

  boolean deleteTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName );

  List<ClassDesc> getAvailableJobClasses( SchedulerConnection connection );

  List<QuartzCalendar> getCalendars( SchedulerConnection connection );

  ThreadInfo getCurrentlyExecutingJobThreadInfo( SchedulerConnection connection, String jobExecutionId );

  List<QuartzExecutingJob> getCurrentlyExecutingJobs( SchedulerConnection connection, String jobGroupName, Locale locale );

  Integer getJobCount( SchedulerConnection connection );

  QuartzJobDetail getJobDetail( SchedulerConnection connection, String jobGroupName, String jobName );

  List<QuartzJobDetail> getJobDetails( SchedulerConnection connection, String jobGroupName, String filterQuery );

  List<QuartzJobGroup> getJobGroups( SchedulerConnection connection );

  List<QuartzJobListener> getJobListeners( SchedulerConnection connection );

  List<Calendar> getJobNextFireTimes( SchedulerConnection connection, String jobGroupName, String jobName, Integer maxResults );

  List<QuartzTriggerGroup> getPausedTriggerGroups( SchedulerConnection connection );

  QuartzPlannedJobExecutions getPlannedJobExecutions( SchedulerConnection connection, String jobGroupName, String filterQuery, TimePeriod timePeriod, Integer maxResults, Locale locale );

  List<QuartzSchedulerListener> getSchedulerListeners( SchedulerConnection connection );

  <T extends QuartzTrigger> T getTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName, Locale locale );

  Integer getTriggerCount( SchedulerConnection connection );

  List<Calendar> getTriggerFireTimes( SchedulerConnection connection, String triggerGroupName, String triggerName, TimePeriod timePeriod, Integer maxResults );

  List<QuartzTriggerGroup> getTriggerGroups( SchedulerConnection connection );

  List<QuartzTriggerGroup> getTriggerGroupsOfJob( SchedulerConnection connection, String jobGroupName, String jobName );

  List<QuartzTriggerListener> getTriggerListeners( SchedulerConnection connection );

  List<Calendar> getTriggerNextFireTimes( SchedulerConnection connection, String triggerGroupName, String triggerName, Integer maxResults );

  <T extends QuartzTrigger> List<Calendar> getTriggerNextFireTimes( SchedulerConnection connection, T trigger, Integer maxResults );

  List<? extends QuartzTrigger> getTriggers( SchedulerConnection connection, String triggerGroupName, String filterQuery, Locale locale );

  List<? extends QuartzTrigger> getTriggersOfJob( SchedulerConnection connection, String jobGroupName, String jobName, String filterQuery, Locale locale );

  List<QuartzTriggerWithJobDetail> getTriggersWithJobDetail( SchedulerConnection connection, String triggerGroupName, String filterQuery, Locale locale );

  boolean interruptJob( SchedulerConnection connection, String jobExecutionId );

  void pauseAllTriggers( SchedulerConnection connection );

  void pauseJob( SchedulerConnection connection, String jobGroupName, String jobName );

  void pauseJobGroup( SchedulerConnection connection, String jobGroupName );

  void pauseTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName );

  void pauseTriggerGroup( SchedulerConnection connection, String triggerGroupName );

  void resumeAllTriggers( SchedulerConnection connection );

  void resumeJob( SchedulerConnection connection, String jobGroupName, String jobName );

  void resumeJobGroup( SchedulerConnection connection, String jobGroupName );

  void resumeTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName );

  void resumeTriggerGroup( SchedulerConnection connection, String triggerGroupName );

  void triggerJob( SchedulerConnection connection, ExecType execType, String jobGroupName, String jobName, QuartzJobDataMap jobDataMap );

  boolean updateJob( SchedulerConnection connection, QuartzJobDetail jobDetail );

  <T extends QuartzTrigger> boolean updateTrigger( SchedulerConnection connection, T trigger );
}
