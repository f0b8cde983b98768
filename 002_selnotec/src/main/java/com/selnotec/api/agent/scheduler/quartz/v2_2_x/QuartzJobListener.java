package com.selnotec.api.agent.scheduler.quartz.v2_2_x;

import com.selnotec.agent.Agent;
import com.selnotec.agent.api.AgentException;
import com.selnotec.agent.api.IAgent;
import com.selnotec.agent.api.scheduler.common.job.IJobExecInterceptor;
import com.selnotec.agent.api.scheduler.common.log.ILoggingInterceptor;
import com.selnotec.agent.api.scheduler.common.log.LoggingInterceptorEvent;
import com.selnotec.agent.api.scheduler.quartz.common.job.QuartzJobExecEvent;
import com.selnotec.agent.common.CommonUtils;
import com.selnotec.agent.shaded.com.selnotec.domain.convert.scheduler.ExecStatusConverter;
import com.selnotec.agent.shaded.com.selnotec.domain.convert.scheduler.SchedulerTypeConverter;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.SchedulerType;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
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
import org.quartz.core.QuartzSchedulerResources;

/**
 * A JobListener implementation that invokes the SelnoTec {@link ILoggingInterceptor}
 * and {@link IJobExecInterceptor} API methods for every Quartz job execution.
 */
public class QuartzJobListener implements JobListener {

  private static final Logger log = LoggerFactory.getLogger( QuartzJobListener.class );

  private ILoggingInterceptor loggingInterceptor;

  private IJobExecInterceptor< QuartzJobExecEvent> jobExecInterceptor;

  /**
   * This carries the event from jobToBeExecuted to jobWasExecuted. Quartz calls both on the worker
   * thread that runs the job, so each thread sees only its own pending event.
   */
  private ThreadLocal<QuartzJobExecEvent> jobExecEventThreadLocal = new ThreadLocal< QuartzJobExecEvent>();

  // -------------------------------------------------------------------------
  //                                P U B L I C
  // -------------------------------------------------------------------------

  /**
   * Creates an instance of this class and does the necessary API initialization.
   */
  public QuartzJobListener() {
    // The agent must already be initialized when Quartz creates this listener. Both interceptors
    // are looked up once and reused for every execution.
    IAgent agent = Agent.getInstance();

    // acquire references to the SelnoTec API components
    this.loggingInterceptor = agent.getLoggingInterceptor();
    this.jobExecInterceptor = agent.getJobExecInterceptor( SchedulerTypeConverter.INSTANCE.toString( SchedulerType.QUARTZ ) );
  }

  /**
   * Returns the name of this listener.
   *
   * @return the name of this listener.
   */
  public String getName() {
    // Quartz keys job listeners by name, so every instance of this class registers under the same
    // name.
    return QuartzJobListener.class.getName();
  }

  /**
   * Called by the scheduler before a Job is executed.
   *
   * @param context a Quartz JobExecutionContext instance.
   */
  public void jobToBeExecuted( JobExecutionContext context ) {
    log.debug( "Invoked jobToBeExecuted, context: {}", context );

    // The event is created first because its job execution id tags the log capture started next.
    // If the scheduler meta-data cannot be read, the AgentException stops this step before
    // interception starts and before the thread-local is set.
    QuartzJobExecEvent jobExecEvent = createJobExecEvent( context );

    // ask the SelnoTec Logging Interceptor to start intercepting logging calls
    getLoggingInterceptor().startIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );

    // store the job execution event for further processing, when the execution completes
    jobExecEventThreadLocal.set( jobExecEvent );
  }

  /**
   * Called by the scheduler when a Job is about to be executed but a TriggerListener
   * vetoed the execution.
   *
   * @param context a Quartz JobExecutionContext instance.
   */
  public void jobExecutionVetoed( JobExecutionContext context ) {
    // A vetoed execution never reaches jobWasExecuted. It is therefore reported here at once, with
    // no log capture and nothing stored in the thread-local.
    log.debug( "Invoked jobExecutionVetoed, context: {}", context );

    QuartzJobExecEvent jobExecEvent = createJobExecEvent( context );
    // Finish time equals start time (the fire time), so a vetoed execution is reported with zero
    // duration.
    jobExecEvent.setFinishedAt( jobExecEvent.getStartedAt() );
    jobExecEvent.setExecStatus( ExecStatusConverter.INSTANCE.toString( ExecStatus.VETO ) );

    // pass the created job execution event to the job execution interceptor
    getJobExecInterceptor().onJobExecutionEvent( jobExecEvent, Collections.< LoggingInterceptorEvent>emptyList() );
  }

  /**
   * Called by the scheduler after a Job has been executed.
   *
   * @param context      a Quartz JobExecutionContext instance.
   * @param jobException if present, a JobExecutionException instance.
   */
  public void jobWasExecuted( JobExecutionContext context, JobExecutionException jobException ) {
    // The finish time is taken before any other work so that the listener's own logging and
    // conversion are not counted in the job's duration.
    Calendar finishedAt = Calendar.getInstance();
    log.debug( "Invoked jobWasExecuted, context: {}, jobException: {}", context, jobException );

    // This must be the event stored by jobToBeExecuted on this same thread.
    QuartzJobExecEvent jobExecEvent = jobExecEventThreadLocal.get();

    try {
      // store the additional information in the job execution event
      jobExecEvent.setFinishedAt( finishedAt );
      jobExecEvent.setResult( context.getResult() );
      jobExecEvent.setException( jobException );
      jobExecEvent.setUserData( context.get( "USER_DATA" ) );
      // A null jobException means SUCCESS. Any non-null exception means ERROR, regardless of the
      // job's result.
      jobExecEvent.setExecStatus( ExecStatusConverter.INSTANCE.toString( jobException == null ? ExecStatus.SUCCESS : ExecStatus.ERROR ) );
      // Cleared so that a pooled worker thread does not carry this event into the next job it
      // runs.
      jobExecEventThreadLocal.remove();

      // retrieve the accumulated logging events that correspond to this job execution,
      // from the preconfigured logging interceptor
      List<LoggingInterceptorEvent> loggingEvents =
          getLoggingInterceptor().getLoggingEvents( Thread.currentThread() );

      // pass the created job execution event and the list of logging events to the job execution interceptor
      getJobExecInterceptor().onJobExecutionEvent( jobExecEvent, loggingEvents );
    }
    finally {
      // Runs even when the interceptor throws, so log capture does not leak into the thread's next
      // job. Logging events must be fetched above, before this stop.
      getLoggingInterceptor().stopIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );
    }
  }

  // -------------------------------------------------------------------------
  //                               P R O T E C T E D
  // -------------------------------------------------------------------------

  /**
   * Returns the logging interceptor.
   *
   * @return the logging interceptor.
   */
  protected ILoggingInterceptor getLoggingInterceptor() {
    return loggingInterceptor;
  }

  /**
   * Returns the job execution interceptor.
   *
   * @return the job execution interceptor.
   */
  protected IJobExecInterceptor<QuartzJobExecEvent> getJobExecInterceptor() {
    return jobExecInterceptor;
  }

  /**
   * Creates a QuartzJobExecEvent from the specified JobExecutionContext.
   *
   * @param context a JobExecutionContext instance.
   *
   * @return a QuartzJobExecEvent instance.
   */
  protected QuartzJobExecEvent createJobExecEvent( JobExecutionContext context ) {
    QuartzJobExecEvent jobExecEvent = new QuartzJobExecEvent();
    jobExecEvent.setJobId( getJobId( context ) );

    // The start time is the trigger's fire time, not the moment this listener runs.
    Calendar startedAt = Calendar.getInstance();
    startedAt.setTime( context.getFireTime() );
    jobExecEvent.setStartedAt( startedAt );

    // add the scheduler meta-data
    Scheduler scheduler = context.getScheduler();
    SchedulerMetaData schedMetaData = null;
    try {
      schedMetaData = scheduler.getMetaData();
    }
    catch ( SchedulerException e ) {
      log.error( "Error obtaining scheduler meta-data.", e );
      // The SchedulerException is logged and rethrown unchecked, because the JobListener methods
      // cannot declare checked exceptions.
      throw new AgentException( "Error obtaining scheduler meta-data.", e );
    }
    jobExecEvent.setSchedName( schedMetaData.getSchedulerName() );
    jobExecEvent.setSchedInstanceId( schedMetaData.getSchedulerInstanceId() );
    // This value is obtained by reflection on private Quartz fields; see getSchedulerObjectName.
    jobExecEvent.setSchedObjectName( getSchedulerObjectName( context.getScheduler() ) );
    jobExecEvent.setSchedVersion( schedMetaData.getVersion() );

    // add the job detail information
    JobDetail jobDetail = context.getJobDetail();
    jobExecEvent.setJobGroupName( jobDetail.getKey().getGroup() );
    jobExecEvent.setJobName( jobDetail.getKey().getName() );
    jobExecEvent.setJobClassName( jobDetail.getJobClass().getName() );
    jobExecEvent.setJobClassLocation( jobDetail.getJobClass().getProtectionDomain().getCodeSource().getLocation() );
    // The merged map is the job's data overlaid by the trigger's data, so on a duplicate key the
    // trigger's value wins.
    jobExecEvent.setJobDataMap( toEventJobDataMap( context.getMergedJobDataMap() ) );

    // add the trigger information
    Trigger trigger = context.getTrigger();
    jobExecEvent.setTriggerGroupName( trigger.getKey().getGroup() );
    jobExecEvent.setTriggerName( trigger.getKey().getName() );
    jobExecEvent.setCalendarName( trigger.getCalendarName() );

    // add the fire instance id
    jobExecEvent.setFireInstanceId( context.getFireInstanceId() );

    return jobExecEvent;
  }

  /**
   * Uses reflection to retrieve the ObjectName of the MBean wrapping the supplied Quartz Scheduler instance.
   *
   * @param scheduler the Quartz Scheduler instance.
   *
   * @return the ObjectName of the MBean wrapping the Quartz Scheduler instance.
   */
  protected ObjectName getSchedulerObjectName( Scheduler scheduler ) {
    Class< ? > schedulerClass = scheduler.getClass();
    try {
      // getDeclaredField searches only the runtime class and not its superclasses. A Scheduler
      // implementation without its own "sched" field therefore fails here, and the failure is
      // wrapped as an AgentException below.
      Field schedField = schedulerClass.getDeclaredField( "sched" );
      schedField.setAccessible( true );

      Object quartzScheduler = schedField.get( scheduler );
      Class<?> quartzSchedulerClass = quartzScheduler.getClass();
      Field resourcesField = quartzSchedulerClass.getDeclaredField( "resources" );
      resourcesField.setAccessible( true );
      QuartzSchedulerResources resources = ( QuartzSchedulerResources ) resourcesField.get( quartzScheduler );
      // A malformed object name string is caught by the same handler and also surfaces as an
      // AgentException.
      return new ObjectName( resources.getJMXObjectName() );
    }
    catch ( Exception e ) {
      throw new AgentException( "Cannot obtain object name of the MBean wrapping Quartz scheduler instance: " + scheduler, e );
    }
  }

  /**
   * Returns the job id that uniquely identifies a Quartz job defined by the JobExecutionContext.
   * <p>
   * The default implementation returns the result of JobDetail.Key.toString() as
   * the job id.
   *
   * @param context a JobExecutionContext instance.
   *
   * @return the job id.
   */
  protected String getJobId( JobExecutionContext context ) {
    // Quartz formats a key as group, dot, name. For example, group "DEFAULT" with name "report"
    // gives "DEFAULT.report".
    return context.getJobDetail().getKey().toString();
  }

  /**
   * Converts a Quartz job data map to a job data map
   * that can be placed into an instance of the QuartzJobExecEvent class.
   * All values are converted to strings.
   *
   * @param quartzJobDataMap the Quartz job data map.
   *
   * @return the job data map that can be placed into an instance of the QuartzJobExecEvent class.
   */
  private Map<String, String> toEventJobDataMap( JobDataMap quartzJobDataMap ) {
    // LinkedHashMap keeps the iteration order of the Quartz map.
    Map<String, String> jobDataMap = new LinkedHashMap<String, String>();

    // Keys are copied unchanged. Every value, whatever its type, is turned into a string by
    // CommonUtils.safeToString.
    for ( Map.Entry< String, Object> qEntry : quartzJobDataMap.entrySet() ) {
      String qKey = qEntry.getKey();
      Object qValue = qEntry.getValue();

      // add the Quartz entry to the map
      jobDataMap.put( qKey, CommonUtils.safeToString( qValue ) );
    }

    return jobDataMap;
  }
}
