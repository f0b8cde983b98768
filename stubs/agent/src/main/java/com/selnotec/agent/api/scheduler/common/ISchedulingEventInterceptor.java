/*
 * Stand-in for the maker's agent (not available): the sink of scheduling events (newer API).
 */
package com.selnotec.agent.api.scheduler.common;

/**
 * Receives the events of a scheduler: job start, finish and veto, trigger misfire, lifecycle.
 *
 * @param <E> the event type.
 */
public interface ISchedulingEventInterceptor<E>
{
  void onEvent( E event );
}
