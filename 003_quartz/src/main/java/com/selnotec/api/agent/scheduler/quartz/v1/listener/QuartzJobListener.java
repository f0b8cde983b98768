package com.selnotec.api.agent.scheduler.quartz.v1.listener;

import com.selnotec.agent.Agent;
import com.selnotec.agent.api.AgentException;
import com.selnotec.agent.api.IAgent;
import com.selnotec.agent.api.scheduler.common.job.IJobExecInterceptor;
import com.selnotec.agent.api.scheduler.common.log.ILoggingInterceptor;
import com.selnotec.agent.api.scheduler.common.log.LoggingInterceptorEvent;
import com.selnotec.agent.api.scheduler.quartz.common.job.QuartzJobExecEvent;
import com.selnotec.domain.convert.enums.ExecStatusConverter;
import com.selnotec.domain.convert.enums.SchedulerTypeConverter;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.scheduler.quartz.JobExecutionContextParam;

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
import org.quartz.spi.SchedulerPlugin;

/**
 * Quartz 1.x job listener that intercepts the beginning and end of a Quartz job execution in order to collect
 * job execution statistics for the job monitoring purposes.
 */
public class QuartzJobListener
  implements JobListener, SchedulerPlugin
{
  private static final Logger log = LoggerFactory.getLogger( QuartzJobListener.class );

  private ILoggingInterceptor loggingInterceptor;

  private IJobExecInterceptor<QuartzJobExecEvent> jobExecInterceptor;

  /**
   * Stores the QuartzJobExecEvent instance for every Job execution.
   * The QuartzJobExecEvent instance is retrieved in the jobWasExecuted() listener method.
   */
  private ThreadLocal<QuartzJobExecEvent> jobExecEventThreadLocal = new ThreadLocal<QuartzJobExecEvent>();

  @SuppressWarnings( "unchecked" )
  public QuartzJobListener()
  {
    // Both interceptors are resolved once per listener instance and then reused for every job
    // execution this listener sees.
    IAgent agent = Agent.getInstance();

    this.loggingInterceptor = agent.getLoggingInterceptor();
    // The agent looks up the job execution interceptor by the string form of the scheduler type.
    // The cast to the Quartz event type is unchecked, which is why the constructor suppresses the
    // warning.
    this.jobExecInterceptor = (IJobExecInterceptor<QuartzJobExecEvent>) agent.getJobExecInterceptor( SchedulerTypeConverter.INSTANCE.toString( SchedulerType.QUARTZ ) );
  }

  /**
   * Called by Quartz during the scheduler initialization.
   *
   * @param name the name of the scheduler
   * @param scheduler the scheduler instance
   * @throws org.quartz.SchedulerException never thrown
   */
  @Override
  public void initialize( String name, Scheduler scheduler )
    throws SchedulerException
  {
    // no-op
  }

  /**
   * Called by Quartz when the scheduler starts.
   */
  @Override
  public void start()
  {
    // no-op
  }

  /**
   * Called by Quartz when the scheduler shuts down.
   */
  @Override
  public void shutdown()
  {
    // no-op
  }

  /**
   * Returns this job listener's name (this implementation returns its class name).
   * @return this job listener's name.
   */
  @Override
  public String getName()
  {
    // Quartz identifies listeners by name, so every instance of this class reports the same name.
    return QuartzJobListener.class.getName();
  }

  /**
   * Called by Quartz just before a job is about to be executed.
   *
   * @param context the {@link JobExecutionContext} instance passed by Quartz
   */
  @Override
  public void jobToBeExecuted( JobExecutionContext context )
  {
    log.debug( "Invoked jobToBeExecuted, context: {}", context );

    // If building the event throws, this execution gets neither log interception nor the
    // thread-local hand-off.
    QuartzJobExecEvent jobExecEvent = createJobExecEvent( context );

    // start intercepting application logging messages
    getLoggingInterceptor().startIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );

    // pass on the event object to the jobWasExecuted listener method
    jobExecEventThreadLocal.set( jobExecEvent );
  }

  /**
   * Called by Quartz when a job is not about to be executed due to a vetoing {@link org.quartz.TriggerListener}.
   *
   * @param context the {@link JobExecutionContext} instance passed by Quartz
   */
  @Override
  public void jobExecutionVetoed( JobExecutionContext context )
  {
    log.debug( "Invoked jobExecutionVetoed, context: {}", context );

    // A vetoed execution never reaches jobWasExecuted. The event is therefore built and emitted
    // here without the thread-local or log interception, which is why the logging event list is
    // empty.
    QuartzJobExecEvent jobExecEvent = createJobExecEvent( context );

    // for a vetoed job execution, the start and the finish date is the same
    jobExecEvent.setFinishedAt( jobExecEvent.getStartedAt() );

    // job execution status for vetoed job executions is always VETO
    jobExecEvent.setExecStatus( ExecStatusConverter.INSTANCE.toString( ExecStatus.VETO ) );

    // emit the onJobExecutionEvent event to the job execution interceptor
    getJobExecInterceptor().onJobExecutionEvent( jobExecEvent, Collections.<LoggingInterceptorEvent>emptyList() );
  }

  /**
   * Called by Quartz after a job has been executed.
   *
   * @param context the {@link JobExecutionContext} instance passed by Quartz
   * @param jobException the job exception reference or null
   */
  @Override
  @SuppressWarnings( "unchecked" )
  public void jobWasExecuted( JobExecutionContext context, JobExecutionException jobException )
  {
    // Taken before any other work so that listener overhead does not lengthen the recorded
    // duration.
    final Calendar finishedAt = Calendar.getInstance();

    log.debug( "Invoked jobWasExecuted, context: {}, jobException: {}", context, jobException );

    // Quartz calls jobToBeExecuted and jobWasExecuted on the same worker thread. That is what
    // makes this the event stored for this very execution.
    QuartzJobExecEvent jobExecEvent = jobExecEventThreadLocal.get();

    try
    {
      // The finally block stops log interception even when filling in or emitting the event
      // throws.
      jobExecEvent.setFinishedAt( finishedAt );

      jobExecEvent.setResult( context.getResult() );
      jobExecEvent.setException( jobException );

      // get the user data from the job execution context (set by the job implementation)
      jobExecEvent.setUserData( context.get( JobExecutionContextParam.USER_DATA ) );

      // at this point, we know the job execution status for sure
      jobExecEvent.setExecStatus( ExecStatusConverter.INSTANCE.toString( jobException == null ? ExecStatus.SUCCESS : ExecStatus.ERROR ) );

      // we don't need this instance in the ThreadLocal storage anymore
      jobExecEventThreadLocal.remove();

      // Read while interception is still active, before the finally block stops it.
      List<LoggingInterceptorEvent> loggingEvents = getLoggingInterceptor().getLoggingEvents( Thread.currentThread() );

      // emit the onJobExecutionEvent event to the job execution interceptor
      getJobExecInterceptor().onJobExecutionEvent( jobExecEvent, loggingEvents );
    }
    finally
    {
      // stop intercepting application logging messages
      getLoggingInterceptor().stopIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );
    }
  }

  /**
   * Returns the logging interceptor.
   * @return the logging interceptor.
   */
  protected ILoggingInterceptor getLoggingInterceptor()
  {
    return loggingInterceptor;
  }

  /**
   * Returns the job execution interceptor.
   * @return the job execution interceptor.
   */
  protected IJobExecInterceptor<QuartzJobExecEvent> getJobExecInterceptor()
  {
    return jobExecInterceptor;
  }

  /**
   * Creates a QuartzJobExecEvent instance from the supplied {@link JobExecutionContext} instance.
   *
   * @param context the {@link JobExecutionContext} instance passed by Quartz
   * @return a QuartzJobExecEvent instance created from the supplied {@link JobExecutionContext} instance
   */
  protected QuartzJobExecEvent createJobExecEvent( JobExecutionContext context )
  {
    QuartzJobExecEvent jobExecEvent = new QuartzJobExecEvent();

    // ---- job execution info

    jobExecEvent.setJobId( getJobId( context ) );

    // the job execution started at equals the job execution fire time
    Calendar startedAt = Calendar.getInstance();
    // Uses the trigger's fire time rather than the time this listener happens to run. A vetoed
    // execution copies this value as its finish time.
    startedAt.setTime( context.getFireTime() );
    jobExecEvent.setStartedAt( startedAt );

    // ---- scheduler info

    Scheduler scheduler = context.getScheduler();

    SchedulerMetaData schedMetaData;
    try
    {
      schedMetaData = scheduler.getMetaData();
    }
    catch ( SchedulerException e )
    {
      // Logged here and rethrown unchecked, so the failure propagates out of the Quartz listener
      // callback.
      log.error( "Error obtaining scheduler meta-data.", e );
      throw new AgentException( "Error obtaining scheduler meta-data.", e );
    }

    // set scheduler instance's meta-data
    jobExecEvent.setSchedName( schedMetaData.getSchedulerName() );
    jobExecEvent.setSchedInstanceId( schedMetaData.getSchedulerInstanceId() );
    // Resolved through reflection on scheduler internals. Any failure there aborts event creation.
    jobExecEvent.setSchedObjectName( getSchedulerObjectName( context.getScheduler() ) );
    jobExecEvent.setSchedVersion( schedMetaData.getVersion() );

    // ---- job info

    JobDetail jobDetail = context.getJobDetail();

    // set job's attribute
    jobExecEvent.setJobGroupName( jobDetail.getGroup() );
    jobExecEvent.setJobName( jobDetail.getName() );
    jobExecEvent.setJobClassName( jobDetail.getJobClass().getName() );
    jobExecEvent.setJobClassLocation( jobDetail.getJobClass().getProtectionDomain().getCodeSource().getLocation() );
    // The merged map is the job's data overlaid by the trigger's data, so trigger entries win on
    // equal keys.
    jobExecEvent.setJobDataMap( toEventJobDataMap( context.getMergedJobDataMap() ) );

    // ---- trigger info

    Trigger trigger = context.getTrigger();

    // set trigger's attributes
    jobExecEvent.setTriggerGroupName( trigger.getGroup() );
    jobExecEvent.setTriggerName( trigger.getName() );
    jobExecEvent.setCalendarName( trigger.getCalendarName() );

    // we don't have a fire instance ID in Quartz 1.x
    jobExecEvent.setFireInstanceId( null );

    return jobExecEvent;
  }

  /**
   * Returns the object name of the JMX MBean wrapping the specified Quartz Scheduler instance.
   *
   * @param scheduler the Quartz Scheduler instance.
   * @return the object name of the JMX MBean wrapping the specified Quartz Scheduler instance.
   */
  protected ObjectName getSchedulerObjectName( Scheduler scheduler )
  {
    // Reads the private "sched" field of the scheduler, then the private "resources" field of the
    // object it holds. getDeclaredField searches only the runtime class itself, not its
    // superclasses, so the concrete scheduler class must declare "sched" directly.
    Class<?> schedulerClass = scheduler.getClass();

    try
    {
      Field schedField = schedulerClass.getDeclaredField( "sched" );
      schedField.setAccessible( true );

      Object quartzScheduler = schedField.get( scheduler );
      Class<?> quartzSchedulerClass = quartzScheduler.getClass();

      Field resourcesField = quartzSchedulerClass.getDeclaredField( "resources" );
      resourcesField.setAccessible( true );

      QuartzSchedulerResources resources = (QuartzSchedulerResources) resourcesField.get( quartzScheduler );

      // ObjectName rejects a malformed name string. That failure and every reflective failure end
      // up in the catch below.
      return new ObjectName( resources.getJMXObjectName() );
    }
    catch ( Exception e )
    {
      // Unlike the meta-data failure, this one is rethrown without being logged here first.
      throw new AgentException( "Cannot obtain object name of the MBean wrapping Quartz scheduler instance: " + scheduler, e );
    }
  }

  /**
   * Returns the job ID of the job represented by the specified JobExecutionContext.
   *
   * @param context the Quartz {@link JobExecutionContext} instance.
   *
   * @return the job ID of the job represented by the specified JobExecutionContext.
   */
  @SuppressWarnings( "unchecked" )
  protected String getJobId( JobExecutionContext context )
  {
    // In Quartz 1.x the full name is the group and the name joined by a dot. For example, group
    // "DEFAULT" and name "report" give "DEFAULT.report".
    return context.getJobDetail().getFullName();
  }

  /**
   * Copies every entry as a string pair through toString, keeping null values as null. The
   * LinkedHashMap keeps the iteration order of the source map.
   */
  private Map<String, String> toEventJobDataMap( JobDataMap quartzJobDataMap )
  {
    Map<String, String> jobDataMap = new LinkedHashMap<String, String>();

    // The Quartz 1.x JobDataMap is untyped, so keys are plain Objects and are turned into strings
    // with toString as well.
    for ( Map.Entry<?, ?> qEntry : quartzJobDataMap.entrySet() )
    {
      Object qKey = qEntry.getKey();
      Object qValue = qEntry.getValue();

      jobDataMap.put( qKey.toString(), qValue == null ? null : qValue.toString() );
    }

    return jobDataMap;
  }
}
