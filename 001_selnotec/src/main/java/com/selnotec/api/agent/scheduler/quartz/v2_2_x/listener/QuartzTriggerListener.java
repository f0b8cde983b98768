/*
 * Reports Quartz trigger misfires to the agent's scheduling event interceptor for the Quartz
 * scheduler type. The constructor looks up the interceptor once, and triggerMisfired later builds
 * a misfire event and hands it to that interceptor. The event carries the trigger and job keys,
 * the trigger type, the misfire instruction and the next fire time. The other callbacks do
 * nothing, and vetoJobExecution always returns false, so this listener only observes and never
 * stops a job from running.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_2_x.listener;

import com.selnotec.agent.Agent;
import com.selnotec.agent.IAgent;
import com.selnotec.agent.api.common.text.DateTimeUtils;
import com.selnotec.agent.api.domain.model.scheduler.SchedulerType;
import com.selnotec.agent.api.scheduler.common.ISchedulingEventInterceptor;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.agent.api.scheduler.quartz.trigger.QuartzTriggerMisfiredEvent;
import com.selnotec.api.agent.scheduler.quartz.v2_2_x.QuartzApiUtils;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import javax.management.ObjectName;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.quartz.core.QuartzScheduler;

/**
 * Listens to trigger events in the <code>Quartz</code> scheduler.
 *
 */
public class QuartzTriggerListener
  implements TriggerListener
{
  // ----------------------------------------------------------------------------------------------------------------------------------------
  // Constants
  // ----------------------------------------------------------------------------------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger( QuartzTriggerListener.class );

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
   * Scheduling event interceptor.
   */
  private ISchedulingEventInterceptor<QuartzEvent> schedulingEventInterceptor;

  // ----------------------------------------------------------------------------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------------------------------------------------------------------------

  /**
   * Creates a new trigger event listener.
   *
   * @param quartzScheduler scheduler instance.
   */
  public QuartzTriggerListener( QuartzScheduler quartzScheduler )
  {
    this.quartzScheduler = quartzScheduler;
    this.schedObjectName = QuartzApiUtils.getSchedulerObjectName( quartzScheduler );

    // The interceptor is fetched once at construction, so every misfire seen by this instance goes
    // to the same interceptor.
    IAgent agent = Agent.getInstance();
    this.schedulingEventInterceptor = agent.getSchedulingEventInterceptor( SchedulerType.QUARTZ );
  }

  // ----------------------------------------------------------------------------------------------------------------------------------------
  // TriggerListener Implementation
  // ----------------------------------------------------------------------------------------------------------------------------------------

  @Override
  public String getName()
  {
    // Quartz identifies registered listeners by name, so every instance of this class reports the
    // same one.
    return "SelnoTecTriggerListener";
  }

  /**
   * Job start and completion are not reported here; QuartzJobListener builds those events from the
   * job execution context instead.
   */
  @Override
  public void triggerFired( Trigger trigger, JobExecutionContext context )
  {
    // do nothing
  }

  /**
   * Returning false lets Quartz run every fired job.
   */
  @Override
  public boolean vetoJobExecution( Trigger trigger, JobExecutionContext context )
  {
    return false;
  }

  /**
   * Quartz passes only the trigger here, with no JobExecutionContext, so every event field has to
   * come from the trigger or the scheduler.
   */
  @Override
  public void triggerMisfired( Trigger trigger )
  {
    log.debug( "Invoked triggerMisfired, trigger: {}", trigger );

    // The event is created from the scheduler through QuartzApiUtils; the trigger- and
    // job-specific fields are filled in below.
    QuartzTriggerMisfiredEvent event = QuartzApiUtils.prepareEvent( QuartzTriggerMisfiredEvent.class, quartzScheduler );

    event.setTriggerGroupName( trigger.getKey().getGroup() );
    event.setTriggerName( trigger.getKey().getName() );
    event.setTriggerType( QuartzApiUtils.getTriggerType( trigger ) );
    event.setTriggerMisfireInstruction( trigger.getMisfireInstruction() );
    // The job key is read from the trigger, because no job detail is available for a misfire.
    event.setJobGroupName( trigger.getJobKey().getGroup() );
    event.setJobName( trigger.getJobKey().getName() );
    // The trigger's next fire time, converted to a Calendar, is recorded as the missed fire time.
    event.setMissedFireTime( DateTimeUtils.date2Calendar( trigger.getNextFireTime() ) );

    // Nothing here catches a RuntimeException from the interceptor, so it propagates to the Quartz
    // code that reported the misfire.
    schedulingEventInterceptor.onEvent( event );
  }

  @Override
  public void triggerComplete( Trigger trigger, JobExecutionContext context, Trigger.CompletedExecutionInstruction triggerInstructionCode )
  {
    // do nothing
  }
}
