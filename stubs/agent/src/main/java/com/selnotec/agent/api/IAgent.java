/*
 * Stand-in for the maker's agent (not available): the older generation of the agent facade, used by the
 * Quartz plug-in's job listeners.
 */
package com.selnotec.agent.api;

import com.selnotec.agent.api.scheduler.common.job.IJobExecInterceptor;
import com.selnotec.agent.api.scheduler.common.log.ILoggingInterceptor;

/**
 * The agent as the older job listeners see it.
 */
public interface IAgent
{
  ILoggingInterceptor getLoggingInterceptor();

  /**
   * Returns the job execution interceptor of a scheduler type.
   *
   * @param schedulerType the scheduler type in its string form (e.g. {@code QUARTZ}).
   * @return the interceptor; raw, because its callers assign it to differently typed fields.
   */
  @SuppressWarnings( "rawtypes" )
  IJobExecInterceptor getJobExecInterceptor( String schedulerType );
}
