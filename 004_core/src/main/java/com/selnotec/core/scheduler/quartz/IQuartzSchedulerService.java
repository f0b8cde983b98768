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
 * Supplementary interface for all operations executed on {@code Quartz} schedulers in addition to common operations
 * defined in {@code ICommonSchedulerService} interface. Date/time values are returned in UTC.
 *
 * @see com.selnotec.core.scheduler.common.ICommonSchedulerService
 */
public interface IQuartzSchedulerService extends ICommonSchedulerService {

  /**
   * Returns a list of all job classes available to the scheduler.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @return a list of available job classes.
   */
  public List<ClassDesc> getAvailableJobClasses( SchedulerConnection schedulerConnection );

  /**
   * Returns a list of all job groups configured in this scheduler.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @return a list of all job groups configured in this scheduler.
   */
  public List<QuartzJobGroup> getJobGroups( SchedulerConnection schedulerConnection );

  /**
   * Returns the number of jobs in this scheduler.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @return the number of jobs in this scheduler.
   */
  public Integer getJobCount( SchedulerConnection schedulerConnection );

  /**
   * Returns a list of job details of all jobs in the given job group (e.g. MAIN GROUP).
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        group name of the jobs, or {@code null}, which means that job details of all groups will
   *                            be fetched.
   * @param filterQuery         space-separated words that the group, name, description or job class of a job must all
   *                            contain, ignoring case, or {@code null} (or blank) if no filtering is to be applied.
   * @return a list of job details of all jobs in the given job group (e.g. MAIN GROUP).
   */
  public List<QuartzJobDetail> getJobDetails( SchedulerConnection schedulerConnection,
                                              String jobGroupName,
                                              String filterQuery );

  /**
   * Returns the job details for the given job, or {@code null} if the job does not exist in this scheduler.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        group name of the existing job.
   * @param jobName             name of the existing job.
   * @return the job details for the given job, or {@code null} if the job does not exist in this scheduler.
   */
  public QuartzJobDetail getJobDetail( SchedulerConnection schedulerConnection,
                                       String jobGroupName,
                                       String jobName );

  /**
   * Returns a list of jobs that are currently executing in this scheduler.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        group name of the executing jobs, or {@code null} for the jobs of all groups.
   * @param targetLocale        target locale to use when localizing scheduler-specific message and formatting date/time values.
   * @return a list of currently executing jobs.
   */
  public List<QuartzExecutingJob> getCurrentlyExecutingJobs( SchedulerConnection schedulerConnection,
                                                             String jobGroupName,
                                                             Locale targetLocale );

  /**
   * Returns information on the thread that runs the given job execution.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobExecutionId      identifies the job execution.
   * @return the thread information, or {@code null} if the job execution does not run now.
   */
  public ThreadInfo getCurrentlyExecutingJobThreadInfo( SchedulerConnection schedulerConnection,
                                                        String jobExecutionId );

  /**
   * Returns planned job executions for the given time range.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        group name of the jobs, or {@code null}, which means that triggers of all job groups will
   *                            be fetched.
   * @param filterQuery         space-separated words that the job group, job name, trigger group or trigger name of an
   *                            execution must all contain, ignoring case, or {@code null} (or blank) if no filtering is
   *                            to be applied.
   * @param timePeriod          the start and end date-time of the query.
   * @param maxCount            a maximum number of planned executions to return, or {@code null} if all planned executions
   *                            in the specified time range are to be returned.
   * @param targetLocale        target locale to use when localizing scheduler-specific message and formatting date/time values.
   * @return planned job executions for the given time range.
   */
  public QuartzPlannedJobExecutions getPlannedJobExecutions( SchedulerConnection schedulerConnection,
                                                             String jobGroupName,
                                                             String filterQuery,
                                                             TimePeriod timePeriod,
                                                             Integer maxCount,
                                                             Locale targetLocale );

  /**
   * Triggers a job (or jobs in the given job group) to execute immediately. Specify the job data map to pass additional
   * or override existing job data map attributes.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param execType            how the platform starts the execution ({@code QD_MANUAL} or {@code QD_WEB_SERVICE}), used
   *                            when the job is run by a one-off platform trigger.
   * @param jobGroupName        group name of the job to trigger.
   * @param jobName             name of the job to trigger.
   * @param jobDataMap          a map of job data map attributes (see {@link org.quartz.JobDetail#getJobDataMap}).
   */
  public void triggerJob( SchedulerConnection schedulerConnection,
                          ExecType execType,
                          String jobGroupName,
                          String jobName,
                          QuartzJobDataMap jobDataMap );

  /**
   * Adds the given job detail to the persistent scheduler store.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobDetail           a job detail.
   */
  public void addJob( SchedulerConnection schedulerConnection,
                      QuartzJobDetail jobDetail );

  /**
   * Updates an existing job in the persistent scheduler store.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobDetail           a job detail.
   * @return {@code true} if the job exists and was updated, {@code false} if the job does not exist or cannot be updated
   * due to a concurrency conflict.
   */
  public boolean updateJob( SchedulerConnection schedulerConnection,
                            QuartzJobDetail jobDetail );

  /**
   * Deletes the job with the given group and name, but only if it exists and is not durable.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        group name of the job to delete.
   * @param jobName             name of the job to delete.
   * @return {@code true} if the job existed and was deleted, {@code false} if the job cannot be deleted due to a concurrency
   * conflict, {@code IllegalArgumentException} is thrown if the job does not exist or the job is durable.
   */
  public boolean deleteJob( SchedulerConnection schedulerConnection,
                            String jobGroupName,
                            String jobName );

  /**
   * Pauses the job with the given group and name, so that it is no longer triggered (it will not fire until it is resumed).
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        group name of the job to pause.
   * @param jobName             name of the job to pause.
   */
  public void pauseJob( SchedulerConnection schedulerConnection,
                        String jobGroupName,
                        String jobName );

  /**
   * Resumes the job with the given group and name.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        group name of the job to resume.
   * @param jobName             name of the job to resume.
   */
  public void resumeJob( SchedulerConnection schedulerConnection,
                         String jobGroupName,
                         String jobName );

  /**
   * Interrupts an instance of the identified {@code InterruptableJob} executing in the specified {@code Scheduler}.
   *
   * <p>
   * If more than one instance of the identified job is executing, only one is chosen by the implementation of this interface.
   * </p>
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobExecutionId      identifies the job instance to be interrupted.
   * @return {@code true} if at least one instance of the identified job was found and has received the interrupt,
   * {@code false} if no instances were found or the job doesn't support interruption.
   */
  public boolean interruptJob( SchedulerConnection schedulerConnection,
                               String jobExecutionId );

  /**
   * Pauses all jobs in the given group.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        the job group name.
   */
  public void pauseJobGroup( SchedulerConnection schedulerConnection,
                             String jobGroupName );

  /**
   * Resumes all jobs in the given group.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        the job group name.
   */
  public void resumeJobGroup( SchedulerConnection schedulerConnection,
                              String jobGroupName );

  /**
   * Returns a list of {@link QuartzTriggerGroup} instances representing all trigger groups of the given scheduler which
   * contain at least one trigger.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @return a list of {@link QuartzTriggerGroup} instances representing all trigger groups of the given scheduler which
   * have at least one trigger.
   */
  public List<QuartzTriggerGroup> getTriggerGroups( SchedulerConnection schedulerConnection );

  /**
   * Returns a list of {@link QuartzTriggerGroup} instances representing all trigger groups of the given job.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        group name of the job.
   * @param jobName             name of the job.
   * @return a list of {@link QuartzTriggerGroup} instances representing all trigger groups of the given job.
   */
  public List<QuartzTriggerGroup> getTriggerGroupsOfJob( SchedulerConnection schedulerConnection,
                                                         String jobGroupName,
                                                         String jobName );

  /**
   * Returns a list of {@link QuartzTriggerGroup} instances representing all paused trigger groups. This method will
   * return trigger groups even if there are no triggers in the group.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @return a list of all paused trigger groups.
   */
  public List<QuartzTriggerGroup> getPausedTriggerGroups( SchedulerConnection schedulerConnection );

  /**
   * Pauses all triggers in the given group.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param triggerGroupName    the trigger group name.
   */
  public void pauseTriggerGroup( SchedulerConnection schedulerConnection,
                                 String triggerGroupName );

  /**
   * Resumes all triggers in the given group.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param triggerGroupName    the trigger group name.
   */
  public void resumeTriggerGroup( SchedulerConnection schedulerConnection,
                                  String triggerGroupName );

  /**
   * Returns the number of triggers in this scheduler.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @return the number of triggers in this scheduler.
   */
  public Integer getTriggerCount( SchedulerConnection schedulerConnection );

  /**
   * Returns triggers in the persistent scheduler store matching the given filters.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param triggerGroupName    group name of the triggers, or {@code null} if no filtering is to be applied.
   * @param filterQuery         space-separated words that the group, name, job group, job name or description of a
   *                            trigger must all contain, ignoring case, or {@code null} (or blank) if no filtering is to
   *                            be applied.
   * @param targetLocale        target locale to use when localizing scheduler-specific message and formatting date/time values.
   * @return a list of matching triggers.
   */
  public List<? extends QuartzTrigger> getTriggers( SchedulerConnection schedulerConnection,
                                                    String triggerGroupName,
                                                    String filterQuery,
                                                    Locale targetLocale );

  /**
   * Returns list of trigger models with job details for triggers matching the given filters.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param triggerGroupName    group name of the triggers, or {@code null} if no filtering is to be applied.
   * @param filterQuery         space-separated words that the group, name, job group, job name or description of a
   *                            trigger must all contain, ignoring case, or {@code null} (or blank) if no filtering is to
   *                            be applied.
   * @param targetLocale        target locale to use when localizing scheduler-specific message and formatting date/time values.
   * @return a list of trigger models with job details for the matching triggers.
   */
  public List<QuartzTriggerWithJobDetail> getTriggersWithJobDetail( SchedulerConnection schedulerConnection,
                                                                    String triggerGroupName,
                                                                    String filterQuery,
                                                                    Locale targetLocale );

  /**
   * Returns the triggers for the given job.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        group name of the job.
   * @param jobName             name of the job.
   * @param filterQuery         space-separated words that the group, name, job group, job name or description of a
   *                            trigger must all contain, ignoring case, or {@code null} (or blank) if no filtering is to
   *                            be applied.
   * @param targetLocale        target locale to use when localizing scheduler-specific message and formatting date/time values.
   * @return a list of triggers for the given job.
   */
  public List<? extends QuartzTrigger> getTriggersOfJob( SchedulerConnection schedulerConnection,
                                                         String jobGroupName,
                                                         String jobName,
                                                         String filterQuery,
                                                         Locale targetLocale );

  /**
   * Returns the trigger with the given group and name.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param triggerGroupName    group name of the trigger.
   * @param triggerName         name of the trigger.
   * @param targetLocale        target locale to use when localizing scheduler-specific message and formatting date/time values.
   * @return a trigger.
   */
  public <T extends QuartzTrigger> T getTrigger( SchedulerConnection schedulerConnection,
                                                 String triggerGroupName,
                                                 String triggerName,
                                                 Locale targetLocale );

  /**
   * Adds a trigger that is associated with an existing job to this scheduler.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param trigger             a concrete non-abstract trigger instance.
   */
  public <T extends QuartzTrigger> void addTrigger( SchedulerConnection schedulerConnection,
                                                    T trigger );

  /**
   * Updates an existing trigger in the persistent store.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param trigger             a concrete non-abstract trigger instance.
   * @return {@code true} if the trigger exists and was updated, false if the trigger cannot be updated due to a concurrency
   * conflict, {@code IllegalArgumentException} is thrown if the trigger does not exist.
   */
  public <T extends QuartzTrigger> boolean updateTrigger( SchedulerConnection schedulerConnection,
                                                          T trigger );

  /**
   * Deletes the trigger with the given group and name, but only if it exists.
   *
   * <p>
   * Note that if any triggers reference a job that is non-durable and that trigger is the last trigger associated with
   * the job, then the job will be deleted as well and {@code SchedulerDeleteTriggerException} will be thrown.
   * </p>
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param triggerGroupName    group name of the trigger to delete.
   * @param triggerName         name of the trigger to delete.
   * @return {@code true} if the trigger existed and was deleted, {@code false} if the trigger cannot be deleted due to a concurrency
   * conflict, {@code IllegalArgumentException} is thrown if the trigger does not exist.
   */
  public boolean deleteTrigger( SchedulerConnection schedulerConnection,
                                String triggerGroupName,
                                String triggerName );

  /**
   * Pauses the trigger with the given group and name, so that it is no longer triggered (it will not fire until it is resumed).
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param triggerGroupName    group name of the trigger to pause.
   * @param triggerName         name of the trigger to pause.
   */
  public void pauseTrigger( SchedulerConnection schedulerConnection,
                            String triggerGroupName,
                            String triggerName );

  /**
   * Resumes the trigger with the given group and name.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param triggerGroupName    group name of the trigger to resume.
   * @param triggerName         name of the trigger to resume.
   */
  public void resumeTrigger( SchedulerConnection schedulerConnection,
                             String triggerGroupName,
                             String triggerName );

  /**
   * Pauses all triggers - equivalent of calling {@link #pauseTriggerGroup} on every group.
   *
   * <p>
   * When {@link #resumeAllTriggers} is called (to un-pause), trigger misfire instructions WILL be applied.
   * </p>
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @see #resumeAllTriggers
   */
  public void pauseAllTriggers( SchedulerConnection schedulerConnection );

  /**
   * Resumes all triggers - equivalent of calling {@link #resumeTriggerGroup} on every group.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @see #pauseAllTriggers
   */
  public void resumeAllTriggers( SchedulerConnection schedulerConnection );

  /**
   * Returns trigger next fire times for the given trigger and specified count.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param triggerGroupName    group name of the trigger of which the next fire times are obtained.
   * @param triggerName         name of the trigger of which the next fire times are obtained.
   * @param count               number of next fire times, which will be taken from the trigger's existing schedule.
   *                            If the {@code count} exceeds the remaining fires, then the remaining fires will be returned.
   * @return a list of next fire times.
   */
  public List<Calendar> getTriggerNextFireTimes( SchedulerConnection schedulerConnection,
                                                 String triggerGroupName,
                                                 String triggerName,
                                                 Integer count );

  /**
   * Returns trigger next fire times for the given (transient) trigger that hasn't been saved to the scheduler store yet
   * and for the specified count.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param trigger             a trigger of which the next fire times are obtained.
   * @param count               number of next fire times, which will be taken from the trigger's existing schedule.
   *                            If the {@code count} exceeds the remaining fires, then the remaining fires will be returned.
   * @return a list of next fire times.
   */
  public <T extends QuartzTrigger> List<Calendar> getTriggerNextFireTimes( SchedulerConnection schedulerConnection,
                                                                           T trigger,
                                                                           Integer count );

  /**
   * Returns the next fire times of all triggers of the given job, earliest first.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param jobGroupName        group name of the job of which the next fire times are obtained.
   * @param jobName             name of the job of which the next fire times are obtained.
   * @param count               a maximum number of next fire times to return, or {@code null} for all.
   * @return a list of next fire times.
   */
  public List<Calendar> getJobNextFireTimes( SchedulerConnection schedulerConnection,
                                             String jobGroupName,
                                             String jobName,
                                             Integer count );

  /**
   * Returns fire times for the given trigger.
   *
   * <p>
   * Calling this method will throw an exception if the trigger is not associated with any job.
   * </p>
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @param triggerGroupName    group name of the trigger of which the fire times are obtained.
   * @param triggerName         name of the trigger of which the fire times are obtained.
   * @param timePeriod          the time and date for which to get fire times starting from, and the time and date after
   *                            which the method returns; both must not be {@code null}. Fire times will be returned until
   *                            the trigger does not fire again or the {@code maxCount} limit is reached, whichever comes first.
   * @param maxCount            a maximum number of fire times to return.
   * @return a list of fire times.
   */
  public List<Calendar> getTriggerFireTimes( SchedulerConnection schedulerConnection,
                                             String triggerGroupName,
                                             String triggerName,
                                             TimePeriod timePeriod,
                                             Integer maxCount );

  /**
   * Returns a list of all calendars in the persistent scheduler store.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @return a list of all calendars.
   */
  public List<QuartzCalendar> getCalendars( SchedulerConnection schedulerConnection );

  /**
   * Returns a list of the job listeners of this scheduler.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @return a list of the job listeners.
   */
  public List<QuartzJobListener> getJobListeners( SchedulerConnection schedulerConnection );

  /**
   * Returns a list of the trigger listeners of this scheduler.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @return a list of the trigger listeners.
   */
  public List<QuartzTriggerListener> getTriggerListeners( SchedulerConnection schedulerConnection );

  /**
   * Returns a list of the scheduler listeners of this scheduler.
   *
   * @param schedulerConnection a scheduler connection configuration.
   * @return a list of the scheduler listeners.
   */
  public List<QuartzSchedulerListener> getSchedulerListeners( SchedulerConnection schedulerConnection );
}
