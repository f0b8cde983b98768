package com.selnotec.api.agent.scheduler.quartz.v2_2_x.listener;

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
import com.selnotec.api.agent.scheduler.quartz.v2_2_x.QuartzApiUtils;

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

/**
 * Listens to job execution events in the <code>Quartz</code> scheduler.
 *
 */
public class QuartzJobListener
  implements JobListener
{
  // ----------------------------------------------------------------------------------------------------------------------------------------
  // Constants
  // ----------------------------------------------------------------------------------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger( QuartzJobListener.class );

  // ----------------------------------------------------------------------------------------------------------------------------------------
  // Attributes
  // ----------------------------------------------------------------------------------------------------------------------------------------

  /**
   * The <code>Quartz</code> scheduler.
   */
  private QuartzScheduler quartzScheduler;

  /**
   * The object name of the scheduler.
   */
  private ObjectName schedObjectName;

  /**
   * Executing job logging interceptor.
   */
  private IExecutingJobLoggingInterceptor loggingInterceptor;

  /**
   * Scheduling event interceptor.
   */
  private ISchedulingEventInterceptor<QuartzEvent> schedulingEventInterceptor;

  /**
   * Holds the job execution event in thread-local storage.
   */
  private ThreadLocal<QuartzJobExecutionEvent> jobExecutionEventThreadLocal = new ThreadLocal<>();

  // ----------------------------------------------------------------------------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------------------------------------------------------------------------

  /**
   * Creates a new job execution event listener.
   *
   * @param quartzScheduler scheduler instance.
   */
  public QuartzJobListener( QuartzScheduler quartzScheduler )
  {
    this.quartzScheduler = quartzScheduler;
    // Resolved once, so every event from this listener carries the same scheduler object name.
    this.schedObjectName = QuartzApiUtils.getSchedulerObjectName( quartzScheduler );

    // Both interceptors are looked up once from the agent singleton and held for the listener's
    // lifetime.
    IAgent agent = Agent.getInstance();
    this.loggingInterceptor = agent.getExecutingJobLoggingInterceptor();
    this.schedulingEventInterceptor = agent.getSchedulingEventInterceptor( SchedulerType.QUARTZ );
  }

  // ----------------------------------------------------------------------------------------------------------------------------------------
  // JobListener Implementation
  // ----------------------------------------------------------------------------------------------------------------------------------------

  @Override
  public String getName()
  {
    // Quartz identifies listeners by this name when they are registered, so changing it changes
    // which registration this listener matches.
    return "SelnoTecJobListener";
  }

  /**
   * Quartz calls this on the worker thread that will run the job. The event stored here is picked
   * up by jobWasExecuted on that same thread, and log interception is keyed by that thread and the
   * execution id.
   */
  @Override
  public void jobToBeExecuted( JobExecutionContext context )
  {
    log.debug( "Invoked jobToBeExecuted, context: {}", context );

    QuartzJobExecutionEvent jobExecEvent = createJobExecEvent( context );

    // start log interception ...
    loggingInterceptor.startIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId(),
                                       jobExecEvent.getSchedulerObjectName(), jobExecEvent.getJobId() );

    // ... store the created job execution event in thread-local for later use when the job is executed ...
    jobExecutionEventThreadLocal.set( jobExecEvent );

    // ... notify the interceptor; the job still runs if this fails, and jobWasExecuted ends the
    // log capture and clears the thread-local entry
    try
    {
      schedulingEventInterceptor.onEvent( jobExecEvent );
    }
    catch ( RuntimeException e )
    {
      log.error( "Error handling job start event.", e );
    }
  }

  /**
   * A vetoed job never runs, so nothing is stored in the thread-local and log interception is not
   * started. The event is built fresh, and its finish time equals its start time, giving a
   * duration of zero.
   */
  @Override
  public void jobExecutionVetoed( JobExecutionContext context )
  {
    log.debug( "Invoked jobExecutionVetoed, context: {}", context );

    QuartzJobExecutionEvent jobExecEvent = createJobExecEvent( context );
    jobExecEvent.setFinishedAt( jobExecEvent.getStartedAt() );
    jobExecEvent.setExecStatus( ExecStatus.VETO );

    schedulingEventInterceptor.onEvent( jobExecEvent );
  }

  /**
   * The finish time is captured before any other work so that logging and event completion are not
   * counted in the job's duration. This assumes jobToBeExecuted ran earlier on this thread and
   * stored the event.
   */
  @Override
  public void jobWasExecuted( JobExecutionContext context, JobExecutionException jobException )
  {
    Calendar finishedAt = Calendar.getInstance();

    log.debug( "Invoked jobWasExecuted, context: {}, jobException: {}", context, jobException );

    // fetch the job execution event from thread-local
    QuartzJobExecutionEvent jobExecEvent = jobExecutionEventThreadLocal.get();

    try
    {
      jobExecEvent.setFinishedAt( finishedAt );
      jobExecEvent.setResult( context.getResult() );
      jobExecEvent.setException( jobException );
      // Whatever the job put into the context under this key, or null if it put nothing.
      jobExecEvent.setUserData( context.get( "USER_DATA" ) );

      // The status depends only on whether Quartz passed an exception, not on the job's result
      // value.
      jobExecEvent.setExecStatus( ( jobException == null ) ? ExecStatus.SUCCESS : ExecStatus.ERROR );

      // grab the logging event store
      jobExecEvent.setExecutingJobLoggingEventStore( loggingInterceptor.getLoggingEventStore( Thread.currentThread() ) );

      // The logging event store is taken before stopIntercept runs in the finally block, so the
      // event still carries the job's captured log output.
      schedulingEventInterceptor.onEvent( jobExecEvent );
    }
    finally
    {
      // make sure to always release the thread-local regardless of how schedulingEventInterceptor#onEvent behaves
      jobExecutionEventThreadLocal.remove();

      // stop intercepting logging events ...
      loggingInterceptor.stopIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );
    }
  }

  // ----------------------------------------------------------------------------------------------------------------------------------------
  // Protected Methods
  // ----------------------------------------------------------------------------------------------------------------------------------------

  /**
   * Prepares a job execution event.
   *
   * @param context job execution context provided by the Quartz scheduler.
   *
   * @return job execution event.
   */
  protected QuartzJobExecutionEvent createJobExecEvent( JobExecutionContext context )
  {
    // Shared by the start and veto paths. The start time is Quartz's fire time for this firing,
    // not the moment this listener runs.
    QuartzJobExecutionEvent jobExecEvent = new QuartzJobExecutionEvent();

    jobExecEvent.setJobId( getJobId( context ) );

    Calendar startedAt = Calendar.getInstance();
    startedAt.setTime( context.getFireTime() );
    jobExecEvent.setStartedAt( startedAt );

    Scheduler scheduler = context.getScheduler();
    SchedulerMetaData schedMetaData;
    try
    {
      schedMetaData = scheduler.getMetaData();
    }
    catch ( SchedulerException e )
    {
      log.error( "Error obtaining scheduler meta-data.", e );
      // JobListener methods cannot throw checked exceptions, so the failure is rethrown unchecked.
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
    // Quartz merges the job detail's data map with the trigger's data map. On a shared key, the
    // trigger's value wins.
    jobExecEvent.setJobDataMap( toEventJobDataMap( context.getMergedJobDataMap() ) );

    Trigger trigger = context.getTrigger();
    jobExecEvent.setTriggerGroupName( trigger.getKey().getGroup() );
    jobExecEvent.setTriggerName( trigger.getKey().getName() );
    jobExecEvent.setCalendarName( trigger.getCalendarName() );
    jobExecEvent.setFireInstanceId( context.getFireInstanceId() );
    return jobExecEvent;
  }

  /**
   * Returns the job identifier from the job execution context.
   *
   * @param context Quartz job execution context.
   *
   * @return job identifier of the Quartz job, the string form of its job key.
   */
  protected String getJobId( JobExecutionContext context )
  {
    // Quartz formats a key as group, a dot, then name. For example, group "reports" and name
    // "daily" give "reports.daily".
    return context.getJobDetail().getKey().toString();
  }

  /**
   * Returns a map of job data supplied to a Quartz job (both job detail and trigger associated job data maps are
   * considered) converted to the SelnoTec Agent API format.
   *
   * @param quartzJobDataMap merged Quartz job data map.
   *
   * @return a map of job data supplied to a Quartz job, empty if no data are supplied.
   */
  private Map<String, String> toEventJobDataMap( JobDataMap quartzJobDataMap )
  {
    // A LinkedHashMap keeps the entry order of the Quartz map. An empty Quartz map yields an empty
    // map, never null. Values are flattened to strings, so their types are not kept.
    Map<String, String> jobDataMap = new LinkedHashMap<>();

    for ( Map.Entry<String, Object> qEntry : quartzJobDataMap.entrySet() )
    {
      String qKey = qEntry.getKey();
      Object qValue = qEntry.getValue();

      jobDataMap.put( qKey, CommonUtils.safeToString( qValue ) );
    }

    return jobDataMap;
  }
}
