/*
 * Turns Quartz trigger misfires into misfire events for the agent's QUARTZ scheduling-event
 * interceptor. The other trigger callbacks do nothing, and vetoJobExecution lets every job run.
 * QuartzApiUtils.prepareEvent fills in the common scheduler attributes, and triggerMisfired copies
 * the trigger and job details onto the event.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_1_x.listener;

import com.selnotec.agent.Agent;
import com.selnotec.agent.IAgent;
import com.selnotec.agent.api.common.text.DateTimeUtils;
import com.selnotec.agent.api.domain.model.scheduler.SchedulerType;
import com.selnotec.agent.api.scheduler.common.ISchedulingEventInterceptor;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.agent.api.scheduler.quartz.trigger.QuartzTriggerMisfiredEvent;
import com.selnotec.api.agent.scheduler.quartz.v2_1_x.QuartzApiUtils;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import javax.management.ObjectName;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.quartz.core.QuartzScheduler;

public class QuartzTriggerListener
  implements TriggerListener
{
  /** Class logger. */
  private static final Logger log = LoggerFactory.getLogger( QuartzTriggerListener.class );

  /**
   * Kept so that each misfire event is prepared against the scheduler that owns the trigger.
   */
  private QuartzScheduler quartzScheduler;
  private ObjectName schedObjectName;
  private ISchedulingEventInterceptor<QuartzEvent> schedulingEventInterceptor;


  public QuartzTriggerListener( QuartzScheduler quartzScheduler )
  {
    this.quartzScheduler = quartzScheduler;
    this.schedObjectName = QuartzApiUtils.getSchedulerObjectName( quartzScheduler );

    IAgent agent = Agent.getInstance();
    this.schedulingEventInterceptor = agent.getSchedulingEventInterceptor( SchedulerType.QUARTZ );
  }

  /** @inheritDoc */
  @Override
  public String getName()
  {
    return "SelnoTecTriggerListener";
  }

  @Override
  public void triggerFired( Trigger trigger, JobExecutionContext context )
  {
  }

  @Override
  public boolean vetoJobExecution( Trigger trigger, JobExecutionContext context )
  {
    // Always false, so this listener never blocks a job execution.
    return false;
  }

  @Override
  public void triggerMisfired( Trigger trigger )
  {
    log.debug( "Invoked triggerMisfired, trigger: {}", trigger );

    // A fresh event is created for every misfire; nothing is shared between calls.
    QuartzTriggerMisfiredEvent event = QuartzApiUtils.prepareEvent( QuartzTriggerMisfiredEvent.class, quartzScheduler );

    event.setTriggerGroupName( trigger.getKey().getGroup() );
    event.setTriggerName( trigger.getKey().getName() );
    event.setTriggerType( QuartzApiUtils.getTriggerType( trigger ) );
    event.setTriggerMisfireInstruction( trigger.getMisfireInstruction() );

    event.setJobGroupName( trigger.getJobKey().getGroup() );
    event.setJobName( trigger.getJobKey().getName() );

    // The trigger's next fire time, as it stands when this callback runs, is recorded as the
    // missed fire time and converted to a Calendar.
    event.setMissedFireTime( DateTimeUtils.date2Calendar( trigger.getNextFireTime() ) );

    // The interceptor is the same one the job listener obtains for SchedulerType.QUARTZ.
    schedulingEventInterceptor.onEvent( event );
  }

  @Override
  public void triggerComplete( Trigger trigger, JobExecutionContext context, Trigger.CompletedExecutionInstruction triggerInstructionCode )
  {
  }
}
