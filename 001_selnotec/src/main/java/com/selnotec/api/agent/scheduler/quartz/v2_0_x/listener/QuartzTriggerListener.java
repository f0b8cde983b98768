package com.selnotec.api.agent.scheduler.quartz.v2_0_x.listener;

import com.selnotec.agent.Agent;
import com.selnotec.agent.IAgent;
import com.selnotec.agent.api.common.text.DateTimeUtils;
import com.selnotec.agent.api.domain.model.scheduler.SchedulerType;
import com.selnotec.agent.api.scheduler.common.ISchedulingEventInterceptor;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.agent.api.scheduler.quartz.trigger.QuartzTriggerMisfiredEvent;
import com.selnotec.api.agent.scheduler.quartz.v2_0_x.QuartzApiUtils;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import javax.management.ObjectName;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.quartz.core.QuartzScheduler;

/**
 * <p>
 * A Quartz {@link TriggerListener} implementation that notifies a {@link ISchedulingEventInterceptor} when Quartz trigger-related
 * events occur.
 * </p>
 */
public class QuartzTriggerListener implements TriggerListener
{
  private static final Logger log = LoggerFactory.getLogger( QuartzTriggerListener.class );

  /**
   * Quartz scheduler this trigger listener instance notifies of trigger events. 
   */
  private QuartzScheduler quartzScheduler;
  
  /**
   * Object name of the MBean wrapping the Quartz scheduler this listener instance is attached to.
   */
  private ObjectName schedObjectName;

  /**
   * Notified when Quartz scheduling events occur.
   */
  private ISchedulingEventInterceptor<QuartzEvent> schedulingEventInterceptor;

  /**
   * Constructor.
   *
   * @param quartzScheduler Quartz scheduler this trigger listener instance belongs to.
   */
  public QuartzTriggerListener( QuartzScheduler quartzScheduler )
  {
    this.quartzScheduler = quartzScheduler;
    this.schedObjectName = QuartzApiUtils.getSchedulerObjectName( quartzScheduler );

    IAgent agent = Agent.getInstance();
    this.schedulingEventInterceptor = agent.getSchedulingEventInterceptor( SchedulerType.QUARTZ );
  }


  /**
   * {@inheritDoc}
   */
  public String getName()
  {
    // Quartz keys listeners by name, so registering a second instance under this fixed name
    // replaces the first.
    return "SelnoTecTriggerListener";
  }

  /**
   * {@inheritDoc}
   */
  public void triggerFired( final Trigger trigger, final JobExecutionContext context )
  {
  }

  /**
   * {@inheritDoc}
   */
  public boolean vetoJobExecution( final Trigger trigger, final JobExecutionContext context )
  {
    // Always false, so this listener never vetoes a job execution.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public void triggerMisfired( final Trigger trigger )
  {
    log.debug( "Invoked triggerMisfired, trigger: {}", trigger );

    // prepareEvent fills the scheduler fields; only trigger and job details are added here.
    QuartzTriggerMisfiredEvent event = QuartzApiUtils.prepareEvent( QuartzTriggerMisfiredEvent.class, quartzScheduler );
    
    event.setTriggerGroupName( trigger.getKey().getGroup() );
    event.setTriggerName( trigger.getKey().getName() );
    event.setTriggerType( QuartzApiUtils.getTriggerType( trigger ) );
    event.setTriggerMisfireInstruction( trigger.getMisfireInstruction() );
    event.setJobGroupName( trigger.getJobKey().getGroup() );
    event.setJobName( trigger.getJobKey().getName() );
    // Quartz notifies misfire listeners before it applies the misfire instruction. The next fire
    // time therefore still holds the fire time that was missed.
    event.setMissedFireTime( DateTimeUtils.date2Calendar( trigger.getNextFireTime() ) );

    schedulingEventInterceptor.onEvent( event );
  }

  /**
   * {@inheritDoc}
   */
  public void triggerComplete( final Trigger trigger, final JobExecutionContext context,
                               final Trigger.CompletedExecutionInstruction triggerInstructionCode )
  {
  }
}
