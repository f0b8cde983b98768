/*
 * Forwards a Quartz scheduler's start, stand-by and shutdown callbacks to the agent's Quartz
 * scheduling event interceptor as lifecycle events. Each of the three callbacks only names its
 * lifecycle type and calls one private method. That method logs the type, builds a scheduler
 * lifecycle event for the scheduler given to the constructor through the v1_8_x QuartzApiUtils,
 * sets the type on it and hands it to the interceptor. The other scheduler callbacks keep the
 * behaviour inherited from SchedulerListenerSupport.
 */
package com.selnotec.api.agent.scheduler.quartz.v1_8_x.listener;

import com.selnotec.agent.Agent;
import com.selnotec.agent.IAgent;
import com.selnotec.agent.api.domain.model.scheduler.SchedulerType;
import com.selnotec.agent.api.scheduler.common.ISchedulingEventInterceptor;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.agent.api.scheduler.quartz.scheduler.QuartzSchedulerLifecycleEvent;
import com.selnotec.agent.api.scheduler.quartz.scheduler.QuartzSchedulerLifecycleEventType;
import com.selnotec.api.agent.scheduler.quartz.v1_8_x.QuartzApiUtils;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import org.quartz.core.QuartzScheduler;
import org.quartz.listeners.SchedulerListenerSupport;

/**
 * Listens to lifecycle events of the <code>Quartz</code> scheduler: start, stand-by and shutdown.
 */
public class QuartzSchedulerListener
  extends SchedulerListenerSupport
{
  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerListener.class );

  /**
   * The <code>Quartz</code> scheduler.
   */
  private QuartzScheduler quartzScheduler;

  /**
   * Scheduling event interceptor.
   */
  private ISchedulingEventInterceptor<QuartzEvent> schedulingEventInterceptor;

  /**
   * Creates a new scheduler lifecycle event listener.
   *
   * @param quartzScheduler scheduler instance.
   */
  public QuartzSchedulerListener( QuartzScheduler quartzScheduler )
  {
    this.quartzScheduler = quartzScheduler;

    // The interceptor is looked up once, here, so every event from this listener goes to the one
    // the agent returned at construction.
    IAgent agent = Agent.getInstance();
    this.schedulingEventInterceptor = agent.getSchedulingEventInterceptor( SchedulerType.QUARTZ );
  }

  @Override
  public void schedulerStarted()
  {
    onLifecycleEvent( QuartzSchedulerLifecycleEventType.STARTED );
  }

  @Override
  public void schedulerInStandbyMode()
  {
    onLifecycleEvent( QuartzSchedulerLifecycleEventType.STANDBY );
  }

  @Override
  public void schedulerShutdown()
  {
    onLifecycleEvent( QuartzSchedulerLifecycleEventType.SHUTDOWN );
  }

  private void onLifecycleEvent( QuartzSchedulerLifecycleEventType lifecycleEventType )
  {
    log.debug( "Quartz scheduler lifecycle event: {}", lifecycleEventType );

    // The helper receives only the event class and the scheduler, so the lifecycle type is set on
    // the built event afterwards, before it is passed on.
    QuartzSchedulerLifecycleEvent event = QuartzApiUtils.prepareEvent( QuartzSchedulerLifecycleEvent.class, quartzScheduler );
    event.setLifecycleEventType( lifecycleEventType );

    schedulingEventInterceptor.onEvent( event );
  }
}
