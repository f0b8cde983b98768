package com.selnotec.api.agent.scheduler.quartz.v1_8_x;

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
 * The {@code QuartzJobListener} is a Quartz job listener instance attached to
 * the scheduler in order to intercept the job execution events of the scheduler.
 */
@SuppressWarnings("unused")
public class QuartzJobListener
  implements JobListener
{
  /**
   * The logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger(QuartzJobListener.class);

  /**
   * The logging interceptor.
   */
  private ILoggingInterceptor loggingInterceptor;

  /**
   * The job execution interceptor.
   */
  private IJobExecInterceptor<QuartzJobExecEvent> jobExecInterceptor;

  /**
   * ThreadLocal with the job execution event generated for the job
   * execution.
   */
  private ThreadLocal<QuartzJobExecEvent> jobExecEventThreadLocal = new ThreadLocal<QuartzJobExecEvent>();

  /**
   * Creates a new {@code QuartzJobListener} instance.
   */
  public QuartzJobListener()
  {
    // The interceptors are fetched once, so the agent must already be running when a listener is
    // constructed.
    IAgent agent = Agent.getInstance();
    loggingInterceptor = agent.getLoggingInterceptor();
    jobExecInterceptor = agent.getJobExecInterceptor(SchedulerTypeConverter.INSTANCE.toString(SchedulerType.QUARTZ));
  }

  /**
   * @see org.quartz.JobListener#getName()
   */
  public String getName()
  {
    // Every instance reports the same name, the fully qualified class name.
    return QuartzJobListener.class.getName();
  }

  /**
   * @see org.quartz.JobListener#jobToBeExecuted(JobExecutionContext)
   */
  public void jobToBeExecuted(JobExecutionContext context)
  {
    log.debug("Invoked jobToBeExecuted, context: {}", context);

    // The event is built first because interception is keyed by its job execution ID.
    QuartzJobExecEvent jobExecEvent = createJobExecEvent(context);

    getLoggingInterceptor().startIntercept(Thread.currentThread(), jobExecEvent.getJobExecutionId());
    // This relies on jobWasExecuted running on this same thread, which reads the event back from
    // the thread-local.
    jobExecEventThreadLocal.set(jobExecEvent);
  }

  /**
   * @see org.quartz.JobListener#jobExecutionVetoed(JobExecutionContext)
   */
  public void jobExecutionVetoed(JobExecutionContext context)
  {
    log.debug("Invoked jobExecutionVetoed, context: {}", context);

    // A vetoed job never runs, so no interception was started and the thread-local is left
    // untouched.
    QuartzJobExecEvent jobExecEvent = createJobExecEvent(context);
    // Without a run, the finish time equals the start time, which is the trigger fire time.
    jobExecEvent.setFinishedAt(jobExecEvent.getStartedAt());
    jobExecEvent.setExecStatus(ExecStatusConverter.INSTANCE.toString(ExecStatus.VETO));

    getJobExecInterceptor().onJobExecutionEvent(jobExecEvent, Collections.<LoggingInterceptorEvent>emptyList());
  }

  /**
   * @see org.quartz.JobListener#jobWasExecuted(JobExecutionContext, JobExecutionException)
   */
  public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException)
  {
    // The finish time is taken before logging and other work so that work is not counted as run
    // time.
    Calendar finishedAt = Calendar.getInstance();

    log.debug("Invoked jobWasExecuted, context: {}, jobException: {}", context, jobException);

    // This must have been set by jobToBeExecuted on this thread, or the calls below dereference
    // null.
    QuartzJobExecEvent jobExecEvent = jobExecEventThreadLocal.get();

    try
    {
      jobExecEvent.setFinishedAt(finishedAt);
      jobExecEvent.setResult(context.getResult());
      jobExecEvent.setException(jobException);
      jobExecEvent.setUserData(context.get("USER_DATA"));
      // Any job exception marks the run as ERROR, and its absence marks it as SUCCESS.
      jobExecEvent.setExecStatus(ExecStatusConverter.INSTANCE.toString(jobException == null ? ExecStatus.SUCCESS : ExecStatus.ERROR));

      // The event is cleared before reporting so a pooled worker thread cannot hand it to its next
      // job, even if reporting throws.
      jobExecEventThreadLocal.remove();

      // These are the logging events collected on this thread since startIntercept.
      List<LoggingInterceptorEvent> loggingEvents = getLoggingInterceptor().getLoggingEvents(Thread.currentThread());

      getJobExecInterceptor().onJobExecutionEvent(jobExecEvent, loggingEvents);
    }
    finally
    {
      // This is in a finally block so interception always stops, even when building or reporting
      // the event fails.
      getLoggingInterceptor().stopIntercept(Thread.currentThread(), jobExecEvent.getJobExecutionId());
    }
  }

  /**
   * Returns the logging interceptor.
   *
   * @return the logging interceptor.
   */
  protected ILoggingInterceptor getLoggingInterceptor()
  {
    return loggingInterceptor;
  }

  /**
   * Returns the job execution interceptor.
   *
   * @return the job execution interceptor.
   */
  protected IJobExecInterceptor<QuartzJobExecEvent> getJobExecInterceptor()
  {
    return jobExecInterceptor;
  }

  /**
   * Creates a new instance of {@code QuartzJobExecEvent} and initializes it
   * with relevant data from Quartz job execution context.
   *
   * @param context the Quartz job execution context.
   * @return a new {@code QuartzJobExecEvent} instance.
   */
  protected QuartzJobExecEvent createJobExecEvent(JobExecutionContext context)
  {
    QuartzJobExecEvent jobExecEvent = new QuartzJobExecEvent();

    // job ID
    jobExecEvent.setJobId(getJobId(context));

    // when did the job execution start?
    Calendar startedAt = Calendar.getInstance();
    // The start time is the trigger fire time, not the moment this listener was called.
    startedAt.setTime(context.getFireTime());
    jobExecEvent.setStartedAt(startedAt);

    // we need to get the information about the scheduler to
    // which this job execution event belongs.

    Scheduler scheduler = context.getScheduler();

    SchedulerMetaData schedMetaData;

    try
    {
      schedMetaData = scheduler.getMetaData();
    }
    catch (SchedulerException e)
    {
      log.error("Error obtaining scheduler meta-data.", e);
      // Failure here aborts event creation, and the AgentException propagates out of the listener
      // callback.
      throw new AgentException("Error obtaining scheduler meta-data.", e);
    }

    jobExecEvent.setSchedName(schedMetaData.getSchedulerName());
    jobExecEvent.setSchedInstanceId(schedMetaData.getSchedulerInstanceId());
    // This is read by reflection and throws AgentException if the scheduler internals differ.
    jobExecEvent.setSchedObjectName(getSchedulerObjectName(context.getScheduler()));
    jobExecEvent.setSchedVersion(schedMetaData.getVersion());

    // we need to get the information about the job detail to
    // which this job execution event belongs.

    JobDetail jobDetail = context.getJobDetail();

    jobExecEvent.setJobGroupName(jobDetail.getGroup());
    jobExecEvent.setJobName(jobDetail.getName());
    jobExecEvent.setJobClassName(jobDetail.getJobClass().getName());
    // This is the code source location the job class was loaded from.
    jobExecEvent.setJobClassLocation(jobDetail.getJobClass().getProtectionDomain().getCodeSource().getLocation());
    // The merged map holds the job data with trigger data overriding entries of the same key.
    jobExecEvent.setJobDataMap(toEventJobDataMap(context.getMergedJobDataMap()));

    // what was the trigger that fired the job?
    Trigger trigger = context.getTrigger();

    jobExecEvent.setTriggerGroupName(trigger.getGroup());
    jobExecEvent.setTriggerName(trigger.getName());
    jobExecEvent.setCalendarName(trigger.getCalendarName());

    jobExecEvent.setFireInstanceId(null);

    return jobExecEvent;
  }

  /**
   * Returns the JMX object name of the Quartz scheduler, read by reflection
   * from the resources of the scheduler's wrapped {@code QuartzScheduler}.
   *
   * @param scheduler the Quartz scheduler.
   * @return the JMX object name of the scheduler MBean.
   */
  protected ObjectName getSchedulerObjectName(Scheduler scheduler)
  {
    // getDeclaredField only sees fields declared on this exact runtime class, not inherited ones.
    Class schedulerClass = scheduler.getClass();

    try
    {
      Field schedField = schedulerClass.getDeclaredField("sched");
      schedField.setAccessible(true);
      Object quartzScheduler = schedField.get(scheduler);

      Class quartzSchedulerClass = quartzScheduler.getClass();
      Field resourcesField = quartzSchedulerClass.getDeclaredField("resources");
      resourcesField.setAccessible(true);
      QuartzSchedulerResources resources = (QuartzSchedulerResources)resourcesField.get(quartzScheduler);

      // Any failure here, including a missing field or a malformed JMX name, is wrapped in an
      // AgentException.
      return new ObjectName(resources.getJMXObjectName());
    }
    catch (Exception e)
    {
      throw new AgentException("Cannot obtain object name of the MBean wrapping Quartz scheduler instance: " + scheduler, e);
    }
  }

  /**
   * The Quartz full name is "group.name", for example group "DEFAULT" and name "report" give
   * "DEFAULT.report".
   */
  protected String getJobId(JobExecutionContext context)
  {
    return context.getJobDetail().getFullName();
  }

  /**
   * Converts the Quartz job data map to event job data map.
   *
   * @param quartzJobDataMap the Quartz job data map.
   * @return the event job data map.
   */
  private Map<String, String> toEventJobDataMap(JobDataMap quartzJobDataMap)
  {
    // LinkedHashMap keeps the iteration order of the Quartz map, and every key and value is stored
    // as a string.
    Map<String, String> jobDataMap = new LinkedHashMap<String, String>();

    for (Map.Entry<?, ?> qEntry : ((Map<?, ?>) quartzJobDataMap).entrySet())
    {
      Object qKey = qEntry.getKey();
      Object qValue = qEntry.getValue();

      jobDataMap.put(qKey.toString(), CommonUtils.safeToString(qValue));
    }

    return jobDataMap;
  }
}
