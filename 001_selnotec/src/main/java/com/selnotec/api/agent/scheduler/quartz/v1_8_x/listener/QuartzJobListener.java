package com.selnotec.api.agent.scheduler.quartz.v1_8_x.listener;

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
import com.selnotec.api.agent.scheduler.quartz.v1_8_x.QuartzApiUtils;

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
 * SelnoTec Quartz JobListener.
 * It hooks on the job execution life cycle events and forwards them to the scheduling event interceptor.
 */
public class QuartzJobListener
    implements org.quartz.JobListener
{
   private static final Logger log = LoggerFactory.getLogger( QuartzJobListener.class );

   private QuartzScheduler quartzScheduler;

   private ObjectName schedObjectName;

   private IExecutingJobLoggingInterceptor loggingInterceptor;

   private ISchedulingEventInterceptor<QuartzEvent> schedulingEventInterceptor;

   /**
    * Carries the event from jobToBeExecuted to jobWasExecuted. Quartz calls both on the worker
    * thread that runs the job, so each concurrently running job sees only its own event.
    */
   private ThreadLocal<QuartzJobExecutionEvent> jobExecutionEventThreadLocal = new ThreadLocal<QuartzJobExecutionEvent>();

   /**
    * Constructs a new SelnoTec Job listener for the given Quartz Scheduler instance.
    *
    * @param quartzScheduler Quartz Scheduler that this Job listener will monitor.
    */
   public QuartzJobListener( QuartzScheduler quartzScheduler )
   {
      this.quartzScheduler = quartzScheduler;
      this.schedObjectName = QuartzApiUtils.getSchedulerObjectName( quartzScheduler );

      IAgent agent = Agent.getInstance();
      this.loggingInterceptor = agent.getExecutingJobLoggingInterceptor();
      this.schedulingEventInterceptor = agent.getSchedulingEventInterceptor( SchedulerType.QUARTZ );
   }

   @Override
   public String getName()
   {
      return "SelnoTecJobListener";
   }

   /**
    * Starts capturing this worker thread's log output before the job runs, keyed by the new
    * execution id, then reports the start. Quartz does not call this method for a vetoed
    * execution.
    */
   @Override
   public void jobToBeExecuted( JobExecutionContext context )
   {
      log.debug( "Invoked jobToBeExecuted, context: {}", context );

      // prepare the event obj
      QuartzJobExecutionEvent jobExecEvent = createJobExecEvent( context );

      loggingInterceptor.startIntercept( Thread.currentThread(),
                                         jobExecEvent.getJobExecutionId(),
                                         jobExecEvent.getSchedulerObjectName(),
                                         jobExecEvent.getJobId() );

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
    * Reported as a single event. No log capture is started and nothing is stored in the
    * thread-local, because Quartz does not call jobWasExecuted for a vetoed execution. Start and
    * finish are both the trigger fire time, which gives a zero duration.
    */
   @Override
   public void jobExecutionVetoed( JobExecutionContext context )
   {
      log.debug( "Invoked jobExecutionVetoed, context: {}", context );

      // prepare the event obj
      QuartzJobExecutionEvent jobExecEvent = createJobExecEvent( context );
      jobExecEvent.setFinishedAt( jobExecEvent.getStartedAt() );   // vetoed jobs are immediately finished

      jobExecEvent.setExecStatus( ExecStatus.VETO );

      schedulingEventInterceptor.onEvent( jobExecEvent );
   }

   /**
    * Precondition: jobToBeExecuted has already run on this thread and stored the event in the
    * thread-local.
    */
   @Override
   public void jobWasExecuted( JobExecutionContext context,
                               JobExecutionException jobException )
   {
      // Taken first so that the finish time excludes the listener's own work.
      Calendar finishedAt = Calendar.getInstance();

      log.debug( "Invoked jobWasExecuted, context: {}, jobException: {}", context, jobException );

      QuartzJobExecutionEvent jobExecEvent = jobExecutionEventThreadLocal.get();

      try
      {
         // finish the event obj
         jobExecEvent.setFinishedAt( finishedAt );

         // the result
         jobExecEvent.setResult( context.getResult() );

         // exception thrown by the job, null if the job completed normally
         jobExecEvent.setException( jobException );

         // user data
         jobExecEvent.setUserData( context.get( "USER_DATA" ) );

         // execution status
         jobExecEvent.setExecStatus( jobException == null ? ExecStatus.SUCCESS :ExecStatus.ERROR );

         // get access to all logging events that occurred during the execution of this job instance
         jobExecEvent.setExecutingJobLoggingEventStore( loggingInterceptor.getLoggingEventStore( Thread.currentThread() ) );

         schedulingEventInterceptor.onEvent( jobExecEvent );
      }
      finally
      {
         // This is cleared in finally, before stopIntercept. That way a pooled worker thread never
         // carries this event into its next job, even if reporting or stopIntercept fails.
         jobExecutionEventThreadLocal.remove();
         loggingInterceptor.stopIntercept( Thread.currentThread(), jobExecEvent.getJobExecutionId() );
      }
   }

   //
   // Protected helper methods.
   //

   /**
    * Creates a new Job execution event object that is pre-populated with the data
    * that can be retrieved from the supplied Job execution context object.
    *
    * @param context Job execution context.
    * @return a new Job execution event object.
    */
   protected QuartzJobExecutionEvent createJobExecEvent( JobExecutionContext context )
   {
      QuartzJobExecutionEvent jobExecEvent = new QuartzJobExecutionEvent();
      jobExecEvent.setJobId( getJobId( context ) );

      // context.getFireTime() provides the time at which the trigger fired that started this Job execution
      Calendar startedAt = Calendar.getInstance();
      startedAt.setTime( context.getFireTime() );
      jobExecEvent.setStartedAt( startedAt );

      Scheduler scheduler = context.getScheduler();

      SchedulerMetaData schedMetaData;

      try
      {
         // A metadata failure aborts event creation. No event is reported, and the AgentException
         // propagates out of the calling listener method.
         schedMetaData = scheduler.getMetaData();
      }
      catch ( SchedulerException e )
      {
         log.error( "Error obtaining scheduler meta-data.", e );

         throw new AgentException( "Error obtaining scheduler meta-data.", e );
      }

      // set the parent Quartz scheduler
      jobExecEvent.setSchedulerObjectName( schedObjectName );
      jobExecEvent.setSchedulerVersion( VersionConverter.INSTANCE.fromString( schedMetaData.getVersion() ) );
      jobExecEvent.setSchedulerName( schedMetaData.getSchedulerName() );
      jobExecEvent.setSchedulerInstanceId( schedMetaData.getSchedulerInstanceId() );

      // set the job properties
      JobDetail jobDetail = context.getJobDetail();
      jobExecEvent.setJobGroupName( jobDetail.getGroup() );
      jobExecEvent.setJobName( jobDetail.getName() );
      jobExecEvent.setJobClassName( jobDetail.getJobClass().getName() );
      jobExecEvent.setJobClassLocation( jobDetail.getJobClass().getProtectionDomain().getCodeSource().getLocation() );

      // use the merged (job detail + trigger) job data map
      jobExecEvent.setJobDataMap( toEventJobDataMap( context.getMergedJobDataMap() ) );

      // set the trigger properties
      Trigger trigger = context.getTrigger();
      jobExecEvent.setTriggerGroupName( trigger.getGroup() );
      jobExecEvent.setTriggerName( trigger.getName() );
      jobExecEvent.setCalendarName( trigger.getCalendarName() );
      jobExecEvent.setFireInstanceId( null );   // N/A in Quartz 1.x

      return jobExecEvent;
   }

   /**
    * Returns the value of a job identifier that is prepared for this Job execution event.
    *
    * @param context the Job execution context.
    * @return the value of a job identifier.
    */
   protected String getJobId( JobExecutionContext context )
   {
      // The Quartz 1.x full name is the group and the name joined by a dot. For example, group
      // "DEFAULT" and name "report" give "DEFAULT.report". Subclasses may override this to build a
      // different id.
      return context.getJobDetail().getFullName();
   }

   /**
    * Converts the supplied Quartz JobDataMap object to an event JobDataMap object
    * by converting all values to strings.
    *
    * @param quartzJobDataMap original Quartz JobDataMap object.
    * @return a new JobDataMap object with values converted to String.
    */
   private Map<String, String> toEventJobDataMap( JobDataMap quartzJobDataMap )
   {
      // LinkedHashMap keeps the iteration order of the merged Quartz map. Keys are converted with
      // toString. An empty source map yields an empty result.
      Map<String, String> jobDataMap = new LinkedHashMap<String, String>();

      for ( Map.Entry<?, ?> qEntry : ( ( Map<?, ?> ) quartzJobDataMap ).entrySet() )
      {
         Object qKey = qEntry.getKey();
         Object qValue = qEntry.getValue();

         // convert each value to string by calling its toString() method unless it is null
         jobDataMap.put( qKey.toString(), CommonUtils.safeToString( qValue ) );
      }

      return jobDataMap;
   }
}
