package com.selnotec.api.agent.scheduler.quartz.v2_0_x.listener;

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
import com.selnotec.api.agent.scheduler.quartz.v2_0_x.QuartzApiUtils;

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
 * <p>
 * A Quartz {@link JobListener} implementation that notifies a {@link ISchedulingEventInterceptor} when Quartz job-related
 * events occur.
 * </p>
 */
public class QuartzJobListener implements JobListener
{
  private static final Logger log = LoggerFactory.getLogger( QuartzJobListener.class );

  /**
   * Quartz scheduler this job listener instance notifies of Job events.
   */
  private QuartzScheduler quartzScheduler;

  /**
   * Object name of the MBean wrapping the Quartz scheduler this listener instance is attached to.
   */
  private ObjectName schedObjectName;

  /**
   * Intercepts logging events emitted by executing Quartz jobs.
   */
  private IExecutingJobLoggingInterceptor loggingInterceptor;
  
  /**
   * Notified when Quartz scheduling events occur.
   */
  private ISchedulingEventInterceptor<QuartzEvent> schedulingEventInterceptor;

  /**
   * Holds the job execution event created in {@link #jobToBeExecuted} for the current thread.
   */
  private ThreadLocal<QuartzJobExecutionEvent> jobExecutionEventThreadLocal = new ThreadLocal<>();

  /**
   * Constructor.
   *
   * @param quartzScheduler quartzScheduler this job listener instance belongs to.
   */
  public QuartzJobListener( QuartzScheduler quartzScheduler )
  {
    this.quartzScheduler = quartzScheduler;
    this.schedObjectName = QuartzApiUtils.getSchedulerObjectName( quartzScheduler );

    IAgent agent = Agent.getInstance();

    this.loggingInterceptor = agent.getExecutingJobLoggingInterceptor();
    this.schedulingEventInterceptor = agent.getSchedulingEventInterceptor( SchedulerType.QUARTZ );
  }

  /**
   * {@inheritDoc}
   */
  public String getName()
  {
    return "SelnoTecJobListener";
  }

  /**
   * {@inheritDoc}
   */
  public void jobToBeExecuted( final JobExecutionContext context )
  {
    log.debug( "Invoked jobToBeExecuted, context: {}", context );

    QuartzJobExecutionEvent jobExecEvent = createJobExecEvent( context );
    
    // Logging interception starts before the event is stored and published, so log output from the
    // job is tied to this execution ID. jobWasExecuted stops it for the same thread and ID.
    loggingInterceptor.startIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId(),
        jobExecEvent.getSchedulerObjectName(), jobExecEvent.getJobId() );
    // The event is kept per thread because Quartz calls jobToBeExecuted and jobWasExecuted on the
    // same worker thread. jobWasExecuted reuses it, keeping its start time and execution ID.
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

  /**
   * {@inheritDoc}
   */
  public void jobExecutionVetoed( final JobExecutionContext context )
  {
    log.debug( "Invoked jobExecutionVetoed, context: {}", context );

    QuartzJobExecutionEvent jobExecEvent = createJobExecEvent( context );
    // A vetoed job never runs, so its finish time equals its fire time and its duration is zero.
    // No thread-local is set and no logging interception is started for it.
    jobExecEvent.setFinishedAt( jobExecEvent.getStartedAt() );
    jobExecEvent.setExecStatus( ExecStatus.VETO );

    schedulingEventInterceptor.onEvent( jobExecEvent );
  }

  /**
   * {@inheritDoc}
   */
  public void jobWasExecuted( final JobExecutionContext context, final JobExecutionException jobException )
  {
    // The finish time is taken before any other work, so listener overhead is not counted in the
    // job's duration.
    Calendar finishedAt = Calendar.getInstance();
    log.debug( "Invoked jobWasExecuted, context: {}, jobException: {}", context, jobException );

    QuartzJobExecutionEvent jobExecEvent = jobExecutionEventThreadLocal.get();

    // The finally block clears the thread-local and stops interception even when onEvent throws,
    // so a pooled worker thread does not carry this event into its next job.
    try
    {
      jobExecEvent.setFinishedAt( finishedAt );
      jobExecEvent.setResult( context.getResult() );
      jobExecEvent.setException( jobException );
      jobExecEvent.setUserData( context.get( "USER_DATA" ) );
      // Status depends only on the exception: any non-null JobExecutionException gives ERROR, even
      // if the job set a result.
      jobExecEvent.setExecStatus( jobException == null ? ExecStatus.SUCCESS : ExecStatus.ERROR );
      // Collects log events captured on this thread since startIntercept, before stopIntercept in
      // the finally block ends capture.
      jobExecEvent.setExecutingJobLoggingEventStore( loggingInterceptor.getLoggingEventStore( Thread.currentThread() ) );

      schedulingEventInterceptor.onEvent( jobExecEvent );
    }
    finally
    {
      // remove thread locals
      jobExecutionEventThreadLocal.remove();
      loggingInterceptor.stopIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );
    }
  }

  /**
   * Creates a {@link QuartzJobExecutionEvent} instance based on the provided {@link JobExecutionContext} instance.
   *
   * @param context context to create the {@link QuartzJobExecutionEvent} instance from.
   * @return the job execution event created from the provided {@link JobExecutionContext} instance.
   */
  @SuppressWarnings( { "ThrowableInstanceNeverThrown" } )
  protected QuartzJobExecutionEvent createJobExecEvent( JobExecutionContext context )
  {
    QuartzJobExecutionEvent jobExecEvent = new QuartzJobExecutionEvent();

    jobExecEvent.setJobId( getJobId( context ) );

    Calendar startedAt = Calendar.getInstance();
    // Start time is the trigger's fire time from the context, not the moment this listener runs.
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
      // A meta-data failure is rethrown unchecked, so no event is built. When called from
      // jobToBeExecuted, logging interception is then never started.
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
    // The merged map is the JobDetail data overlaid by trigger data. Values are turned into
    // strings, and LinkedHashMap keeps the merged map's iteration order.
    jobExecEvent.setJobDataMap( toEventJobDataMap( context.getMergedJobDataMap() ) );

    Trigger trigger = context.getTrigger();

    jobExecEvent.setTriggerGroupName( trigger.getKey().getGroup() );
    jobExecEvent.setTriggerName( trigger.getKey().getName() );
    jobExecEvent.setCalendarName( trigger.getCalendarName() );

    // This is not supported in Quartz 2.0.x
    jobExecEvent.setFireInstanceId( null );

    return jobExecEvent;
  }

  /**
   * Returns a globally unique job ID of a Quartz job.
   *
   * @param context Quartz job execution context.
   * @return a globally unique job ID of a Quartz job.
   */
  protected String getJobId( JobExecutionContext context )
  {
    // JobKey.toString joins group and name with a dot, e.g. group "DEFAULT" and name "report" give
    // "DEFAULT.report".
    return context.getJobDetail().getKey().toString();
  }

  /**
   * Converts a Quartz {@link JobDataMap} instance to an event Map instance.
   *
   * @param quartzJobDataMap Quartz job data map.
   * @return the event job data map.
   */
  private Map<String, String> toEventJobDataMap( JobDataMap quartzJobDataMap )
  {
    Map<String, String> jobDataMap = new LinkedHashMap<>();

    for ( Map.Entry<String, Object> qEntry : ( ( Map<String, Object> ) quartzJobDataMap ).entrySet() )
    {
      String qKey = qEntry.getKey();
      Object qValue = qEntry.getValue();

      jobDataMap.put( qKey, CommonUtils.safeToString( qValue ) );
    }

    return jobDataMap;
  }
}
