/*
 * Stand-in for the maker's agent (not available): the sink of finished and vetoed job executions (older API).
 */
package com.selnotec.agent.api.scheduler.common.job;

import com.selnotec.agent.api.scheduler.common.log.LoggingInterceptorEvent;

import java.util.List;

/**
 * Receives a job execution once it has finished or was vetoed, with its captured log lines.
 *
 * @param <E> the event type.
 */
public interface IJobExecInterceptor<E>
{
  void onJobExecutionEvent( E event, List<LoggingInterceptorEvent> loggingEvents );
}
