/*
 * Stand-in for the maker's agent (not available): the newer generation of the agent facade, used
 * by the internal Quartz listeners, the factory extensions and the Logback appender.
 */
package com.selnotec.agent;

import com.selnotec.agent.api.common.config.Configuration;
import com.selnotec.agent.api.domain.model.scheduler.SchedulerType;
import com.selnotec.agent.api.scheduler.common.ISchedulingEventInterceptor;
import com.selnotec.agent.api.scheduler.common.log.IExecutingJobLoggingInterceptor;

/**
 * The agent as the newer listeners see it.
 */
public interface IAgent
{
  IExecutingJobLoggingInterceptor getExecutingJobLoggingInterceptor();

  /**
   * @param <E> the event type of the scheduler type (for Quartz: {@code QuartzEvent}).
   * @return the interceptor that receives the events of schedulers of the type.
   */
  <E> ISchedulingEventInterceptor<E> getSchedulingEventInterceptor( SchedulerType schedulerType );

  Configuration getConfiguration();
}
