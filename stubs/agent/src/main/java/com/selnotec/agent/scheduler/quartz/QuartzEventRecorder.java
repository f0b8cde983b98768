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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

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

  private final AtomicLong ids = new AtomicLong();

  private volatile Consumer<QuartzJobExecution> finishedExecutionListener;

  /**
   * Sets what is told of each execution once it has finished (or was vetoed).
   */
  public void setFinishedExecutionListener( Consumer<QuartzJobExecution> listener )
  {
    finishedExecutionListener = listener;
  }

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
      boolean running = execution.finishedAt == null && execution.execStatus == null;
      merge( execution, e.getJobClassName(), e.getJobDataMap(), e.getCalendarName(), e.getFinishedAt(), e.getExecStatus(), e.getResult(),
             e.getException(), e.getUserData() );
      if ( execution.loggingEvents == null && e.getExecStatus() != null )
      {
        execution.loggingEvents = e.getExecutingJobLoggingEventStore() == null ? new ArrayList<>()
                                                                               : e.getExecutingJobLoggingEventStore().getLoggingEvents();
      }
      notifyFinished( running, execution );
    }
    else if ( event instanceof QuartzTriggerMisfiredEvent )
    {
      triggerMisfires.computeIfAbsent( event.getSchedulerObjectName(), n -> new ArrayList<>() )
                     .add( new QuartzTriggerMisfire( ids.incrementAndGet(), ( QuartzTriggerMisfiredEvent ) event ) );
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
    boolean running = execution.finishedAt == null && execution.execStatus == null;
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
    notifyFinished( running, execution );
  }

  private void notifyFinished( boolean wasRunning, QuartzJobExecution execution )
  {
    Consumer<QuartzJobExecution> listener = finishedExecutionListener;
    if ( wasRunning && execution.execStatus != null && listener != null )
    {
      listener.accept( execution );
    }
  }

  /**
   * @return the execution with the id, or {@code null}.
   */
  public synchronized QuartzJobExecution getJobExecution( long id )
  {
    for ( Map<String, QuartzJobExecution> executions : jobExecutions.values() )
    {
      for ( QuartzJobExecution execution : executions.values() )
      {
        if ( execution.id == id )
        {
          return execution;
        }
      }
    }
    return null;
  }

  /**
   * Removes at most {@code maxCount} finished executions of the scheduler that started before the date.
   *
   * @return how many were removed.
   */
  public synchronized int purgeJobExecutions( ObjectName schedulerObjectName, Date olderThan, int maxCount )
  {
    int count = 0;
    Iterator<QuartzJobExecution> it = jobExecutions.getOrDefault( schedulerObjectName, new LinkedHashMap<>() ).values().iterator();
    while ( count < maxCount && it.hasNext() )
    {
      QuartzJobExecution execution = it.next();
      if ( execution.execStatus != null && execution.startedAt.getTime().before( olderThan ) )
      {
        it.remove();
        count++;
      }
    }
    return count;
  }

  /**
   * Drops the log lines of at most {@code maxCount} executions of the scheduler that started
   * before the date and have any.
   *
   * @return the count of executions and the count of bytes (UTF-8 messages) dropped.
   */
  public synchronized long[] purgeLogs( ObjectName schedulerObjectName, Date olderThan, int maxCount )
  {
    long[] purged = new long[ 2 ];
    for ( QuartzJobExecution execution : jobExecutions.getOrDefault( schedulerObjectName, new LinkedHashMap<>() ).values() )
    {
      if ( purged[ 0 ] < maxCount && execution.loggingEvents != null && !execution.loggingEvents.isEmpty()
           && execution.startedAt.getTime().before( olderThan ) )
      {
        for ( LoggingEvent loggingEvent : execution.loggingEvents )
        {
          purged[ 1 ] += loggingEvent.getMessage() == null ? 0 : loggingEvent.getMessage().getBytes( StandardCharsets.UTF_8 ).length;
        }
        execution.loggingEvents = new ArrayList<>();
        purged[ 0 ]++;
      }
    }
    return purged;
  }

  /**
   * Removes at most {@code maxCount} misfires of the scheduler detected before the date.
   *
   * @return how many were removed.
   */
  public synchronized int purgeTriggerMisfires( ObjectName schedulerObjectName, Date olderThan, int maxCount )
  {
    int count = 0;
    Iterator<QuartzTriggerMisfire> it = triggerMisfires.getOrDefault( schedulerObjectName, new ArrayList<>() ).iterator();
    while ( count < maxCount && it.hasNext() )
    {
      if ( it.next().getDetectedAt().getTime().before( olderThan ) )
      {
        it.remove();
        count++;
      }
    }
    return count;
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
      execution.id = ids.incrementAndGet();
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
