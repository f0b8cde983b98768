package com.selnotec.api.agent.scheduler.quartz.v2_1_x;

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
 * Extension of the standard Quartz {@link JobListener} for capturing job execution details,
 * that are not directly available through JMX, such as job result value or job data map.
 * <p/>
 * Job result value and job data map can be used by the SelnoTec agent to augment the information sent to the
 * SelnoTec job execution history.
 * <p/>
 * Job execution event consists of the following data:
 * <ul>
 * <li>Quartz scheduler instance ID</li>
 * <li>Quartz scheduler name</li>
 * <li>Job execution start timestamp</li>
 * <li>Job execution finish timestamp</li>
 * <li>Job group name</li>
 * <li>Job name</li>
 * <li>Job data map</li>
 * <li>Trigger group name</li>
 * <li>Trigger name</li>
 * <li>Trigger calendar name</li>
 * <li>Job execution result</li>
 * <li>Job execution exception</li>
 * <li>Job execution status</li>
 * </ul>
 */
public class QuartzJobListener
  implements JobListener
{
  private static final Logger log = LoggerFactory.getLogger( QuartzJobListener.class );

  private ILoggingInterceptor loggingInterceptor;
  private IJobExecInterceptor<QuartzJobExecEvent> jobExecInterceptor;

  /**
   * Carries the event from jobToBeExecuted to jobWasExecuted. Quartz calls both on the worker
   * thread that runs the job.
   */
  private ThreadLocal<QuartzJobExecEvent> jobExecEventThreadLocal = new ThreadLocal<QuartzJobExecEvent>();

  /**
   * Interceptors are looked up once, so each listener instance keeps the agent's interceptors for
   * its lifetime.
   */
  public QuartzJobListener()
  {
    // Explicitly access the SelnoTec Agent class here to force it to be initialized.
    IAgent agent = Agent.getInstance();

    this.loggingInterceptor = agent.getLoggingInterceptor();
    this.jobExecInterceptor = agent.getJobExecInterceptor( SchedulerTypeConverter.INSTANCE.toString( SchedulerType.QUARTZ ) );
  }

  /**
   * Returns the fully-qualified class name of this job listener class.
   *
   * @return fully-qualified class name of this job listener class.
   */
  public String getName()
  {
    // Every instance returns the same name.
    return QuartzJobListener.class.getName();
  }

  /**
   * Called by Quartz scheduler when a job is about to be executed.
   *
   * @param context job execution context
   */
  public void jobToBeExecuted( JobExecutionContext context )
  {
    log.debug( "Invoked jobToBeExecuted, context: {}", context );

    // Interception starts before the event is stored. jobWasExecuted pairs it with stopIntercept
    // under the same execution ID.
    QuartzJobExecEvent jobExecEvent = createJobExecEvent( context );
    getLoggingInterceptor().startIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );
    jobExecEventThreadLocal.set( jobExecEvent );
  }

  /**
   * Called by Quartz scheduler when a job execution is vetoed by the TriggerListener.
   *
   * @param context job execution context
   */
  public void jobExecutionVetoed( JobExecutionContext context )
  {
    log.debug( "Invoked jobExecutionVetoed, context: {}", context );

    // A vetoed run never reaches jobWasExecuted. It is reported at once with a zero duration
    // (finish equals fire time) and no logging events, and it never touches the thread local or
    // the logging interceptor.
    QuartzJobExecEvent jobExecEvent = createJobExecEvent( context );
    jobExecEvent.setFinishedAt( jobExecEvent.getStartedAt() );
    jobExecEvent.setExecStatus( ExecStatusConverter.INSTANCE.toString( ExecStatus.VETO ) );

    getJobExecInterceptor().onJobExecutionEvent( jobExecEvent, Collections.<LoggingInterceptorEvent>emptyList() );
  }

  /**
   * Called by Quartz scheduler when a job execution completes (i.e. finishes successfully or fails).
   *
   * @param context      job execution context
   * @param jobException job exception if a job exception occurred; null otherwise
   */
  public void jobWasExecuted( JobExecutionContext context, JobExecutionException jobException )
  {
    // Taken before anything else, so debug logging and event assembly do not count toward the
    // job's duration.
    Calendar finishedAt = Calendar.getInstance();

    log.debug( "Invoked jobWasExecuted, context: {}, jobException: {}", context, jobException );

    QuartzJobExecEvent jobExecEvent = jobExecEventThreadLocal.get();

    try
    {
      jobExecEvent.setFinishedAt( finishedAt );
      jobExecEvent.setResult( context.getResult() );
      jobExecEvent.setException( jobException );
      jobExecEvent.setUserData( context.get( "USER_DATA" ) );
      jobExecEvent.setExecStatus( ExecStatusConverter.INSTANCE.toString(
        ( jobException == null ? ExecStatus.SUCCESS : ExecStatus.ERROR ) ) );

      // Cleared before notifying the interceptor, so a stale event cannot leak into the next job
      // run on the same pooled thread.
      jobExecEventThreadLocal.remove();

      // Read before the finally block stops interception.
      List<LoggingInterceptorEvent> loggingEvents = getLoggingInterceptor().getLoggingEvents( Thread.currentThread() );

      getJobExecInterceptor().onJobExecutionEvent( jobExecEvent, loggingEvents );
    }
    finally
    {
      // Runs even if the interceptor throws, so interception for this thread always ends with the
      // job.
      getLoggingInterceptor().stopIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );
    }
  }

  protected ILoggingInterceptor getLoggingInterceptor()
  {
    return loggingInterceptor;
  }

  protected IJobExecInterceptor<QuartzJobExecEvent> getJobExecInterceptor()
  {
    return jobExecInterceptor;
  }

  /**
   * Creates a {@link QuartzJobExecEvent} from the specified Quartz job execution context.
   *
   * @param context job execution context from which the event will be created
   * @return job execution event created from the specified job execution context.
   */
  protected QuartzJobExecEvent createJobExecEvent( JobExecutionContext context )
  {
    QuartzJobExecEvent jobExecEvent = new QuartzJobExecEvent();

    jobExecEvent.setJobId( getJobId( context ) );

    // The start time is the trigger's fire time, not the moment this listener was called.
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
      throw new AgentException( "Error obtaining scheduler meta-data.", e );
    }

    jobExecEvent.setSchedName( schedMetaData.getSchedulerName() );
    jobExecEvent.setSchedInstanceId( schedMetaData.getSchedulerInstanceId() );
    // The name is found through reflection on the scheduler implementation.
    jobExecEvent.setSchedObjectName( getSchedulerObjectName( context.getScheduler() ) );
    jobExecEvent.setSchedVersion( schedMetaData.getVersion() );

    JobDetail jobDetail = context.getJobDetail();
    jobExecEvent.setJobGroupName( jobDetail.getKey().getGroup() );
    jobExecEvent.setJobName( jobDetail.getKey().getName() );
    jobExecEvent.setJobClassName( jobDetail.getJobClass().getName() );
    // Records the location the job class was loaded from.
    jobExecEvent.setJobClassLocation( jobDetail.getJobClass().getProtectionDomain().getCodeSource().getLocation() );

    // The merged map holds job detail entries overlaid by trigger entries. Values are turned into
    // strings.
    jobExecEvent.setJobDataMap( toEventJobDataMap( context.getMergedJobDataMap() ) );

    Trigger trigger = context.getTrigger();
    jobExecEvent.setTriggerGroupName( trigger.getKey().getGroup() );
    jobExecEvent.setTriggerName( trigger.getKey().getName() );
    jobExecEvent.setCalendarName( trigger.getCalendarName() );

    jobExecEvent.setFireInstanceId( context.getFireInstanceId() );

    return jobExecEvent;
  }

  /**
   * Returns the management interface MBean object name for the specified Quartz scheduler.
   *
   * @param scheduler Quartz scheduler
   * @return MBean object name for the specified Quartz scheduler.
   */
  protected ObjectName getSchedulerObjectName( Scheduler scheduler )
  {
    Class schedulerClass = scheduler.getClass();

    try
    {
      // getDeclaredField looks only at the exact runtime class, so a scheduler whose class does
      // not itself declare "sched", or a QuartzScheduler whose class does not declare "resources",
      // fails here. Every such failure surfaces as an AgentException.
      Field schedField = schedulerClass.getDeclaredField( "sched" );
      schedField.setAccessible( true );
      Object quartzScheduler = schedField.get( scheduler );

      Class quartzSchedulerClass = quartzScheduler.getClass();
      Field resourcesField = quartzSchedulerClass.getDeclaredField( "resources" );
      resourcesField.setAccessible( true );
      QuartzSchedulerResources resources = (QuartzSchedulerResources) resourcesField.get( quartzScheduler );

      return new ObjectName( resources.getJMXObjectName() );
    }
    catch ( Exception e )
    {
      throw new AgentException( "Cannot obtain object name of the MBean wrapping Quartz scheduler instance: " + scheduler,
        e );
    }
  }

  /**
   * Returns a unique identifier of the job that is about to be executed.
   *
   * @param context job execution context
   * @return unique identifier of the job that is about to be executed.
   */
  protected String getJobId( JobExecutionContext context )
  {
    // The job key's string form is its group and name joined by a dot, e.g. group "DEFAULT" and
    // name "report" give "DEFAULT.report". The ID identifies the job, not a single execution.
    return context.getJobDetail().getKey().toString();
  }

  /**
   * Converts the specified Quartz job data map to a Map with the same entries, but with String-based values.
   *
   * @param quartzJobDataMap Quartz job data map to be converted
   * @return Map with String-based values representing the Quartz job data
   */
  private Map<String, String> toEventJobDataMap( JobDataMap quartzJobDataMap )
  {
    // LinkedHashMap keeps the source map's iteration order.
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
