/*
 * Reports each Quartz job run to the agent as an execution event and captures the log output
 * produced on the job's thread. Before a job runs, createJobExecEvent builds an event from the
 * execution context. Logging capture then starts for the current thread, and the event is kept in
 * a thread-local. After the run, jobWasExecuted completes that same event with the result,
 * exception, user data, status and captured log events, then clears the thread-local and stops
 * capture. A vetoed run gets its own event that finishes at once. Every event goes to the QUARTZ
 * scheduling-event interceptor obtained from the agent at construction.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_1_x.listener;

import com.selnotec.agent.Agent;
import com.selnotec.agent.IAgent;
import com.selnotec.agent.api.AgentException;
import com.selnotec.agent.api.common.CommonUtils;
import com.selnotec.agent.api.domain.convert.VersionConverter;
import com.selnotec.agent.api.domain.model.scheduler.ExecStatus;
import com.selnotec.agent.api.domain.model.scheduler.SchedulerType;
import com.selnotec.agent.api.scheduler.common.ISchedulingEventInterceptor;
import com.selnotec.agent.api.scheduler.common.log.IExecutingJobLoggingInterceptor;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.agent.api.scheduler.quartz.job.QuartzJobExecutionEvent;
import com.selnotec.api.agent.scheduler.quartz.v2_1_x.QuartzApiUtils;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.ObjectName;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerMetaData;
import org.quartz.Trigger;
import org.quartz.core.QuartzScheduler;

public class QuartzJobListener
  implements JobListener
{
  /** Class logger. */
  private static final Logger log = LoggerFactory.getLogger( QuartzJobListener.class );

  /**
   * JMX object name of the scheduler this listener was built for, resolved once and stamped on
   * every event it creates.
   */
  private ObjectName schedObjectName;
  private IExecutingJobLoggingInterceptor loggingInterceptor;
  private ISchedulingEventInterceptor<QuartzEvent> schedulingEventInterceptor;
  /**
   * Hands the event from jobToBeExecuted to jobWasExecuted, which Quartz calls on the thread
   * running the job. The entry is removed after each run so a reused thread never sees the
   * previous run's event.
   */
  private ThreadLocal<QuartzJobExecutionEvent> jobExecutionEventThreadLocal = new ThreadLocal<QuartzJobExecutionEvent>();


  /**
   * Creates a new QuartzJobListener.
   *
   * @param quartzScheduler the Quartz Scheduler instance this listener is registered with.
   */
  public QuartzJobListener( QuartzScheduler quartzScheduler )
  {
    this.schedObjectName = QuartzApiUtils.getSchedulerObjectName( quartzScheduler );

    // Both interceptors are fetched once here and shared by every job run this listener observes.
    IAgent agent = Agent.getInstance();
    this.loggingInterceptor = agent.getExecutingJobLoggingInterceptor();
    this.schedulingEventInterceptor = agent.getSchedulingEventInterceptor( SchedulerType.QUARTZ );
  }

  /** @inheritDoc */
  @Override
  public String getName()
  {
    // Quartz's listener manager keys listeners by this name, so it has to stay fixed and distinct
    // from other job listeners.
    return "SelnoTecJobListener";
  }

  @Override
  public void jobToBeExecuted( JobExecutionContext context )
  {
    log.debug( "Invoked jobToBeExecuted, context: {}", context );

    // Capture is keyed by the thread and the execution ID. stopIntercept in jobWasExecuted
    // receives the same pair from the same event object.
    QuartzJobExecutionEvent jobExecEvent = createJobExecEvent( context );
    loggingInterceptor.startIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId(),
      jobExecEvent.getSchedulerObjectName(),
      jobExecEvent.getJobId() );
    // Stored before the interceptor runs, so a failing start handler does not prevent
    // jobWasExecuted from finishing this event.
    jobExecutionEventThreadLocal.set( jobExecEvent );

    try
    {
      schedulingEventInterceptor.onEvent( jobExecEvent );
    }
    catch ( RuntimeException e )
    {
      // The job still runs; jobWasExecuted ends the log capture and clears the thread-local entry.
      log.error( "Error handling job start event.", e );
    }
  }

  @Override
  public void jobExecutionVetoed( JobExecutionContext context )
  {
    log.debug( "Invoked jobExecutionVetoed, context: {}", context );

    QuartzJobExecutionEvent jobExecEvent = createJobExecEvent( context );
    // A vetoed job never runs, so its finish time equals its fire time, a duration of zero. No
    // logging capture is started and nothing is put in the thread-local.
    jobExecEvent.setFinishedAt( jobExecEvent.getStartedAt() );
    jobExecEvent.setExecStatus( ExecStatus.VETO );

    // Unlike the start event, an exception thrown here is not caught and reaches Quartz.
    schedulingEventInterceptor.onEvent( jobExecEvent );
  }

  @Override
  public void jobWasExecuted( JobExecutionContext context, JobExecutionException jobException )
  {
    // Taken before any logging or lookups, so the recorded finish time stays as close as possible
    // to the job's end.
    Calendar finishedAt = Calendar.getInstance();

    log.debug( "Invoked jobWasExecuted, context: {}, jobException: {}", context, jobException );

    // Reuses the event built on this thread by jobToBeExecuted, so its start time and IDs match
    // the start event of the same run.
    QuartzJobExecutionEvent jobExecEvent = jobExecutionEventThreadLocal.get();
    try
    {
      jobExecEvent.setFinishedAt( finishedAt );
      jobExecEvent.setResult( context.getResult() );
      jobExecEvent.setException( jobException );

      // Whatever the job stored in the execution context under USER_DATA is passed on as is.
      jobExecEvent.setUserData( context.get( "USER_DATA" ) );
      // Status depends only on the exception Quartz passes in: null gives SUCCESS, anything else
      // gives ERROR.
      jobExecEvent.setExecStatus( jobException == null ? ExecStatus.SUCCESS : ExecStatus.ERROR );

      // Captured log events are read here, before the finally block stops interception for this
      // execution.
      jobExecEvent.setExecutingJobLoggingEventStore(
        loggingInterceptor.getLoggingEventStore( Thread.currentThread() ) );

      schedulingEventInterceptor.onEvent( jobExecEvent );
    }
    finally
    {
      // Runs even when the interceptor throws, so the thread-local is always cleared and capture
      // ends for the run.
      jobExecutionEventThreadLocal.remove();
      loggingInterceptor.stopIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );
    }
  }

  /**
   * Creates a Quartz job execution event.
   *
   * @param context Quartz Job execution context
   * @return created Quartz job execution event, never {@code null}.
   */
  protected QuartzJobExecutionEvent createJobExecEvent( JobExecutionContext context )
  {
    QuartzJobExecutionEvent jobExecEvent = new QuartzJobExecutionEvent();
    jobExecEvent.setJobId( getJobId( context ) );

    Calendar startedAt = Calendar.getInstance();
    // The start time comes from the context's fire time rather than the current clock, so each
    // event built from one context carries the same start.
    startedAt.setTime( context.getFireTime() );
    jobExecEvent.setStartedAt( startedAt );

    Scheduler scheduler = context.getScheduler();

    SchedulerMetaData schedMetaData;
    try
    {
      // If metadata cannot be read, event creation aborts with an AgentException. In
      // jobToBeExecuted this happens before logging capture starts.
      schedMetaData = scheduler.getMetaData();
    }
    catch ( SchedulerException e )
    {
      log.error( "Error obtaining scheduler meta-data.", e );
      throw new AgentException( "Error obtaining scheduler meta-data.", e );
    }

    jobExecEvent.setSchedulerObjectName( schedObjectName );
    jobExecEvent.setSchedulerVersion( VersionConverter.INSTANCE.fromString( schedMetaData.getVersion() ) );
    jobExecEvent.setSchedulerName( schedMetaData.getSchedulerName() );
    jobExecEvent.setSchedulerInstanceId( schedMetaData.getSchedulerInstanceId() );

    JobDetail jobDetail = context.getJobDetail();
    jobExecEvent.setJobGroupName( jobDetail.getKey().getGroup() );
    jobExecEvent.setJobName( jobDetail.getKey().getName() );
    jobExecEvent.setJobClassName( jobDetail.getJobClass().getName() );
    jobExecEvent.setJobClassLocation( jobDetail.getJobClass().getProtectionDomain().getCodeSource().getLocation() );

    // Quartz's merged map combines the job and trigger data maps, with trigger entries taking
    // precedence. The values are flattened to strings.
    jobExecEvent.setJobDataMap( toEventJobDataMap( context.getMergedJobDataMap() ) );

    Trigger trigger = context.getTrigger();
    jobExecEvent.setTriggerGroupName( trigger.getKey().getGroup() );
    jobExecEvent.setTriggerName( trigger.getKey().getName() );
    jobExecEvent.setCalendarName( trigger.getCalendarName() );

    jobExecEvent.setFireInstanceId( context.getFireInstanceId() );

    return jobExecEvent;
  }

  /**
   * Returns the job ID of the job execution context.
   *
   * @param context Quartz Job execution context.
   * @return job ID of the job execution context, never {@code null}.
   */
  protected String getJobId( JobExecutionContext context )
  {
    // Quartz's key toString gives group.name; for example, group DEFAULT and name report yield
    // DEFAULT.report. Subclasses may override this to use a different ID.
    return context.getJobDetail().getKey().toString();
  }


  /**
   * Converts a Quartz job data map object to a map of string keys and values.
   *
   * @param quartzJobDataMap Quartz job data map object to convert.
   * @return a map of string keys and values converted from Quartz job data map.
   */
  private Map<String, String> toEventJobDataMap( JobDataMap quartzJobDataMap )
  {
    // LinkedHashMap keeps the iteration order of the Quartz map, and each value is converted with
    // CommonUtils.safeToString.
    Map<String, String> jobDataMap = new LinkedHashMap<String, String>();
    for ( Map.Entry<String, Object> qEntry : quartzJobDataMap.entrySet() )
    {
      String qKey = qEntry.getKey();
      Object qValue = qEntry.getValue();

      jobDataMap.put( qKey, CommonUtils.safeToString( qValue ) );
    }

    return jobDataMap;
  }

}
