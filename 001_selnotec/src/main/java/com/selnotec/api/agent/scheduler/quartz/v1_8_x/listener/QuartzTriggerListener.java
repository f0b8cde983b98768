/*
 * Turns Quartz trigger misfires into QuartzTriggerMisfiredEvent objects and hands them to the
 * agent's Quartz scheduling event interceptor, which is looked up once when the listener is built.
 * The scheduler passed to the constructor is kept so that each misfire event can be prepared for
 * that scheduler through QuartzApiUtils.prepareEvent. The fired and completed callbacks do no
 * work, and the veto callback always answers false, so this listener never stops a job from
 * running.
 */
package com.selnotec.api.agent.scheduler.quartz.v1_8_x.listener;

import com.selnotec.agent.Agent;
import com.selnotec.agent.IAgent;
import com.selnotec.agent.api.common.text.DateTimeUtils;
import com.selnotec.agent.api.domain.model.scheduler.SchedulerType;
import com.selnotec.agent.api.scheduler.common.ISchedulingEventInterceptor;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.agent.api.scheduler.quartz.trigger.QuartzTriggerMisfiredEvent;
import com.selnotec.api.agent.scheduler.quartz.v1_8_x.QuartzApiUtils;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import javax.management.ObjectName;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.quartz.core.QuartzScheduler;

/**
 * SelnoTec Quartz TriggerListener.
 * It reports trigger misfires to the scheduling event interceptor; the other callbacks do nothing.
 */
public class QuartzTriggerListener
    implements TriggerListener
{
   private static final Logger log = LoggerFactory.getLogger( QuartzTriggerListener.class );

   /**
    * Kept for the listener's whole life so that each misfire event is prepared against the same
    * scheduler instance.
    */
   private QuartzScheduler quartzScheduler;

   private ObjectName schedObjectName;

   private ISchedulingEventInterceptor<QuartzEvent> schedulingEventInterceptor;

   /**
    * Constructs a new SelnoTec Trigger listener for the given Quartz Scheduler instance.
    *
    * @param quartzScheduler Quartz Scheduler that this Trigger listener will monitor.
    */
   public QuartzTriggerListener( QuartzScheduler quartzScheduler )
   {
      this.quartzScheduler = quartzScheduler;
      this.schedObjectName = QuartzApiUtils.getSchedulerObjectName( quartzScheduler );

      IAgent agent = Agent.getInstance();
      // Fetched once here, so every misfire event goes to this same interceptor for the Quartz
      // scheduler type.
      this.schedulingEventInterceptor = agent.getSchedulingEventInterceptor( SchedulerType.QUARTZ );
   }

   @Override
   public String getName()
   {
      // Constant name under which Quartz identifies this listener.
      return "SelnoTecTriggerListener";
   }

   @Override
   public void triggerFired( Trigger trigger, JobExecutionContext context )
   {
   }

   @Override
   public boolean vetoJobExecution( Trigger trigger, JobExecutionContext context )
   {
      return false;
   }

   @Override
   public void triggerMisfired( Trigger trigger )
   {
      log.debug( "Invoked triggerMisfired, trigger: {}", trigger );

      QuartzTriggerMisfiredEvent event = QuartzApiUtils.prepareEvent( QuartzTriggerMisfiredEvent.class, quartzScheduler );

      // The trigger's identity comes from its key and the job's identity from the trigger's job
      // group and name, which links the misfired trigger to the job it would have run.
      event.setTriggerGroupName( trigger.getKey().getGroup() );
      event.setTriggerName( trigger.getKey().getName() );
      event.setTriggerType( QuartzApiUtils.getTriggerType( trigger ) );
      event.setTriggerMisfireInstruction( trigger.getMisfireInstruction() );
      event.setJobGroupName( trigger.getJobGroup() );
      event.setJobName( trigger.getJobName() );

      // The trigger's next fire time, converted to a Calendar, is reported as the fire time that
      // was missed.
      event.setMissedFireTime( DateTimeUtils.date2Calendar( trigger.getNextFireTime() ) );

      // Runtime exceptions from the interceptor are not caught here, so they reach the Quartz
      // caller.
      schedulingEventInterceptor.onEvent( event );
   }

   @Override
   public void triggerComplete( Trigger trigger,
                                JobExecutionContext context,
                                int triggerInstructionCode )
   {
   }
}
