/*
 * Records each Quartz job run as a QuartzJobExecEvent and hands it to the agent's job execution
 * interceptor, along with the log events captured while the job ran. Quartz calls jobToBeExecuted
 * before a job and jobWasExecuted after it, both on the worker thread that runs the job. The event
 * built in the first call is therefore parked in a thread-local and completed in the second. In
 * between, the logging interceptor collects log output for that thread. A vetoed run gets its own
 * event, which is finished at once and carries no logs. createJobExecEvent fills the event from
 * the execution context, the scheduler meta-data and, through reflection, the scheduler's JMX
 * object name.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_0_x;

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

public class QuartzJobListener implements JobListener
{
  private static final Logger log = LoggerFactory.getLogger( QuartzJobListener.class );

  private ILoggingInterceptor loggingInterceptor;
  private IJobExecInterceptor<QuartzJobExecEvent> jobExecInterceptor;

  /**
   * Carries the event from jobToBeExecuted to jobWasExecuted. There is one slot per worker thread,
   * so jobs running at the same time on different threads never see each other's events.
   */
  private ThreadLocal<QuartzJobExecEvent> jobExecEventThreadLocal = new ThreadLocal<>();


  /**
   * Both interceptors are looked up once, from the agent singleton. The job interceptor is the one
   * registered under the Quartz scheduler type's string form.
   */
  public QuartzJobListener()
  {
    IAgent agent = Agent.getInstance();
    this.loggingInterceptor = agent.getLoggingInterceptor();
    this.jobExecInterceptor = agent.getJobExecInterceptor( SchedulerTypeConverter.INSTANCE.toString( SchedulerType.QUARTZ ) );
  }


  public String getName()
  {
    // Every instance reports the same name, which is the listener class name.
    return QuartzJobListener.class.getName();
  }


  public void jobToBeExecuted( JobExecutionContext context )
  {
    log.debug( "Invoked jobToBeExecuted, context: {}", context );

    // The event is built first because startIntercept here and stopIntercept in jobWasExecuted are
    // both keyed by its job execution id.
    QuartzJobExecEvent jobExecEvent = createJobExecEvent( context );
    getLoggingInterceptor().startIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );
    jobExecEventThreadLocal.set( jobExecEvent );
  }


  public void jobExecutionVetoed( JobExecutionContext context )
  {
    log.debug( "Invoked jobExecutionVetoed, context: {}", context );

    QuartzJobExecEvent jobExecEvent = createJobExecEvent( context );
    // A vetoed job never runs, so the finish time is set equal to the start time, giving a run of
    // zero duration.
    jobExecEvent.setFinishedAt( jobExecEvent.getStartedAt() );
    jobExecEvent.setExecStatus( ExecStatusConverter.INSTANCE.toString( ExecStatus.VETO ) );

    // Logging interception is never started for a vetoed run, so an empty log list is passed
    // instead of collected events.
    getJobExecInterceptor().onJobExecutionEvent( jobExecEvent, Collections.<LoggingInterceptorEvent>emptyList() );
  }


  public void jobWasExecuted( JobExecutionContext context, JobExecutionException jobException )
  {
    // Taken before logging or any other work, so the finish time stays as close as possible to the
    // end of the job.
    Calendar finishedAt = Calendar.getInstance();
    log.debug( "Invoked jobWasExecuted, context: {}, jobException: {}", context, jobException );

    // Relies on jobToBeExecuted having stored the event earlier on this same thread.
    QuartzJobExecEvent jobExecEvent = jobExecEventThreadLocal.get();
    try
    {
      jobExecEvent.setFinishedAt( finishedAt );
      jobExecEvent.setResult( context.getResult() );
      jobExecEvent.setException( jobException );
      // Reads the "USER_DATA" entry from the context's per-execution data, which the job itself
      // may have put there.
      jobExecEvent.setUserData( context.get( "USER_DATA" ) );
      // The status depends only on the exception: null gives SUCCESS, and any
      // JobExecutionException gives ERROR.
      jobExecEvent.setExecStatus( ExecStatusConverter.INSTANCE.toString( jobException == null ? ExecStatus.SUCCESS : ExecStatus.ERROR ) );

      // The slot is cleared before the interceptor call. This way the pooled worker thread does
      // not keep the event into its next job, even if that call throws.
      jobExecEventThreadLocal.remove();

      List<LoggingInterceptorEvent> loggingEvents = getLoggingInterceptor().getLoggingEvents( Thread.currentThread() );
      getJobExecInterceptor().onJobExecutionEvent( jobExecEvent, loggingEvents );
    }
    finally
    {
      // This runs in finally so that interception for this thread ends even when collecting the
      // logs or notifying the interceptor fails.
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


  protected QuartzJobExecEvent createJobExecEvent( JobExecutionContext context )
  {
    QuartzJobExecEvent jobExecEvent = new QuartzJobExecEvent();

    jobExecEvent.setJobId( getJobId( context ) );

    Calendar startedAt = Calendar.getInstance();
    // The start time is the fire time Quartz recorded in the context, not the moment this listener
    // runs.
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
      // The checked SchedulerException is rethrown as an AgentException, so a meta-data failure
      // aborts event creation and propagates out of the listener callback.
      throw new AgentException( "Error obtaining scheduler meta-data.", e );
    }

    jobExecEvent.setSchedName( schedMetaData.getSchedulerName() );
    jobExecEvent.setSchedInstanceId( schedMetaData.getSchedulerInstanceId() );
    jobExecEvent.setSchedObjectName( getSchedulerObjectName( context.getScheduler() ) );
    jobExecEvent.setSchedVersion( schedMetaData.getVersion() );

    JobDetail jobDetail = context.getJobDetail();

    jobExecEvent.setJobGroupName( jobDetail.getKey().getGroup() );
    jobExecEvent.setJobName( jobDetail.getKey().getName() );
    jobExecEvent.setJobClassName( jobDetail.getJobClass().getName() );
    // This is the location of the code source the job class was loaded from, for example its jar.
    jobExecEvent.setJobClassLocation( jobDetail.getJobClass().getProtectionDomain().getCodeSource().getLocation() );
    // The merged map is the job detail's data overlaid with the trigger's data, so trigger values
    // win on equal keys.
    jobExecEvent.setJobDataMap( toEventJobDataMap( context.getMergedJobDataMap() ) );

    Trigger trigger = context.getTrigger();

    jobExecEvent.setTriggerGroupName( trigger.getKey().getGroup() );
    jobExecEvent.setTriggerName( trigger.getKey().getName() );
    jobExecEvent.setCalendarName( trigger.getCalendarName() );
    jobExecEvent.setFireInstanceId( null );

    return jobExecEvent;
  }


  /**
   * Reads the private "sched" field of the Scheduler implementation, then the "resources" field of
   * the object held there, and builds an ObjectName from the JMX name stored in those resources.
   * Any failure along the way becomes an AgentException, including a missing field, refused access
   * or a malformed name.
   */
  protected ObjectName getSchedulerObjectName( Scheduler scheduler )
  {
    Class<?> schedulerClass = scheduler.getClass();

    try
    {
      Field schedField = schedulerClass.getDeclaredField( "sched" );
      schedField.setAccessible( true );
      Object quartzScheduler = schedField.get( scheduler );

      Class<?> quartzSchedulerClass = quartzScheduler.getClass();
      Field resourcesField = quartzSchedulerClass.getDeclaredField( "resources" );
      resourcesField.setAccessible( true );
      QuartzSchedulerResources resources = ( QuartzSchedulerResources ) resourcesField.get( quartzScheduler );

      return new ObjectName( resources.getJMXObjectName() );
    }
    catch ( Exception e )
    {
      throw new AgentException( "Cannot obtain object name of the MBean wrapping Quartz scheduler instance: "
          + scheduler, e );
    }
  }


  protected String getJobId( JobExecutionContext context )
  {
    // JobKey.toString joins group and name with a dot. For example, group "DEFAULT" and name
    // "report" give "DEFAULT.report".
    return context.getJobDetail().getKey().toString();
  }


  /**
   * Copies every entry into a LinkedHashMap, keeping the source map's iteration order. Keys are
   * unchanged and values go through CommonUtils.safeToString.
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
