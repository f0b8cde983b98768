/*
 * Stand-in for the maker's agent (not available): the agent's memory of what the Quartz listeners
 * report.
 */
package com.selnotec.agent.scheduler.quartz;

import com.selnotec.agent.api.domain.model.log.LoggingEvent;
import com.selnotec.agent.api.domain.model.scheduler.ExecStatus;
import com.selnotec.agent.api.scheduler.common.ISchedulingEventInterceptor;
import com.selnotec.agent.api.scheduler.common.job.IJobExecInterceptor;
import com.selnotec.agent.api.scheduler.common.log.LoggingInterceptorEvent;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.agent.api.scheduler.quartz.common.job.QuartzJobExecEvent;
import com.selnotec.agent.api.scheduler.quartz.job.QuartzJobExecutionEvent;
import com.selnotec.agent.api.scheduler.quartz.scheduler.QuartzSchedulerLifecycleEvent;
import com.selnotec.agent.api.scheduler.quartz.scheduler.QuartzSchedulerLifecycleEventType;
import com.selnotec.agent.api.scheduler.quartz.trigger.QuartzTriggerMisfiredEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.management.ObjectName;

/**
 * Keeps, per scheduler object name and in memory, the job executions and trigger misfires that the
 * listeners of both API generations report, and the last lifecycle event of each scheduler.
 * <p>
 * A firing is identified by the scheduler, job, trigger, fire time and fire instance id, so an
 * execution that the plug-in's listener and the internal listener both report is kept once.
 */
public class QuartzEventRecorder
  implements ISchedulingEventInterceptor<QuartzEvent>, IJobExecInterceptor<QuartzJobExecEvent>
{
  private final Map<ObjectName, Map<String, QuartzJobExecution>> jobExecutions = new HashMap<>();

  private final Map<ObjectName, List<QuartzTriggerMisfire>> triggerMisfires = new HashMap<>();

  private final Map<ObjectName, QuartzSchedulerLifecycleEventType> lifecycleStates = new HashMap<>();

  /**
   * Takes an event of the newer API: job start, finish or veto, trigger misfire, scheduler lifecycle.
   */
  @Override
  public synchronized void onEvent( QuartzEvent event )
  {
    if ( event instanceof QuartzJobExecutionEvent )
    {
      QuartzJobExecutionEvent e = ( QuartzJobExecutionEvent ) event;
      QuartzJobExecution execution = findOrAdd( e.getSchedulerObjectName(), e.getJobGroupName(), e.getJobName(), e.getTriggerGroupName(),
                                                e.getTriggerName(), e.getStartedAt(), e.getFireInstanceId(), e.getJobExecutionId() );
      execution.reportedByInternalListener = true;
      merge( execution, e.getJobClassName(), e.getJobDataMap(), e.getCalendarName(), e.getFinishedAt(), e.getExecStatus(), e.getResult(),
             e.getException(), e.getUserData() );
      if ( execution.loggingEvents == null && e.getExecStatus() != null )
      {
        execution.loggingEvents = e.getExecutingJobLoggingEventStore() == null ? new ArrayList<>()
                                                                               : e.getExecutingJobLoggingEventStore().getLoggingEvents();
      }
    }
    else if ( event instanceof QuartzTriggerMisfiredEvent )
    {
      triggerMisfires.computeIfAbsent( event.getSchedulerObjectName(), n -> new ArrayList<>() )
                     .add( new QuartzTriggerMisfire( ( QuartzTriggerMisfiredEvent ) event ) );
    }
    else if ( event instanceof QuartzSchedulerLifecycleEvent )
    {
      lifecycleStates.put( event.getSchedulerObjectName(), ( ( QuartzSchedulerLifecycleEvent ) event ).getLifecycleEventType() );
    }
  }

  /**
   * Takes a finished or vetoed job execution of the older API.
   */
  @Override
  public synchronized void onJobExecutionEvent( QuartzJobExecEvent e, List<LoggingInterceptorEvent> loggingEvents )
  {
    QuartzJobExecution execution = findOrAdd( e.getSchedObjectName(), e.getJobGroupName(), e.getJobName(), e.getTriggerGroupName(),
                                              e.getTriggerName(), e.getStartedAt(), e.getFireInstanceId(), e.getJobExecutionId() );
    execution.reportedByPlugin = true;
    ExecStatus execStatus = e.getExecStatus() == null ? null : ExecStatus.valueOf( e.getExecStatus().toUpperCase( Locale.ROOT ) );
    merge( execution, e.getJobClassName(), e.getJobDataMap(), e.getCalendarName(), e.getFinishedAt(), execStatus, e.getResult(),
           e.getException(), e.getUserData() );
    if ( execution.loggingEvents == null || execution.loggingEvents.isEmpty() )
    {
      List<LoggingEvent> events = new ArrayList<>();
      for ( LoggingInterceptorEvent loggingEvent : loggingEvents )
      {
        events.add( new LoggingEvent().withPriority( loggingEvent.getPriority() ).withMessage( loggingEvent.getMessage() ) );
      }
      execution.loggingEvents = events;
    }
  }

  /**
   * @return the job executions of the scheduler, oldest first; running ones have no finish time.
   */
  public synchronized List<QuartzJobExecution> getJobExecutions( ObjectName schedulerObjectName )
  {
    return new ArrayList<>( jobExecutions.getOrDefault( schedulerObjectName, new LinkedHashMap<>() ).values() );
  }

  /**
   * @return the trigger misfires of the scheduler, oldest first.
   */
  public synchronized List<QuartzTriggerMisfire> getTriggerMisfires( ObjectName schedulerObjectName )
  {
    return new ArrayList<>( triggerMisfires.getOrDefault( schedulerObjectName, new ArrayList<>() ) );
  }

  /**
   * @return the last lifecycle event of the scheduler, or {@code null} if none was reported.
   */
  public synchronized QuartzSchedulerLifecycleEventType getLifecycleState( ObjectName schedulerObjectName )
  {
    return lifecycleStates.get( schedulerObjectName );
  }

  private QuartzJobExecution findOrAdd( ObjectName schedulerObjectName, String jobGroupName, String jobName, String triggerGroupName,
                                        String triggerName, Calendar startedAt, String fireInstanceId, String jobExecutionId )
  {
    String firing = String.join( "\n", jobGroupName, jobName, triggerGroupName, triggerName,
                                 String.valueOf( startedAt == null ? null : startedAt.getTimeInMillis() ), Objects.toString( fireInstanceId ) );
    return jobExecutions.computeIfAbsent( schedulerObjectName, n -> new LinkedHashMap<>() ).computeIfAbsent( firing, f ->
    {
      QuartzJobExecution execution = new QuartzJobExecution();
      execution.schedulerObjectName = schedulerObjectName;
      execution.jobExecutionId = jobExecutionId;
      execution.jobGroupName = jobGroupName;
      execution.jobName = jobName;
      execution.triggerGroupName = triggerGroupName;
      execution.triggerName = triggerName;
      execution.startedAt = startedAt;
      execution.fireInstanceId = fireInstanceId;
      return execution;
    } );
  }

  private static void merge( QuartzJobExecution execution, String jobClassName, Map<String, String> jobDataMap, String calendarName,
                             Calendar finishedAt, ExecStatus execStatus, Object result, Throwable exception, Object userData )
  {
    execution.jobClassName = first( execution.jobClassName, jobClassName );
    execution.jobDataMap = first( execution.jobDataMap, jobDataMap );
    execution.calendarName = first( execution.calendarName, calendarName );
    execution.finishedAt = first( execution.finishedAt, finishedAt );
    execution.execStatus = first( execution.execStatus, execStatus );
    execution.result = first( execution.result, result );
    execution.exception = first( execution.exception, exception );
    execution.userData = first( execution.userData, userData );
  }

  private static <T> T first( T kept, T reported )
  {
    return kept != null ? kept : reported;
  }
}
