/*
 * Stand-in for the maker's agent (not available): log capture of executing jobs (newer API).
 */
package com.selnotec.agent.api.scheduler.common.log;

import com.selnotec.agent.api.domain.model.log.LoggingEvent;

import javax.management.ObjectName;

/**
 * Captures the log lines written on a job's thread between start and stop of an interception.
 */
public interface IExecutingJobLoggingInterceptor
{
  void startIntercept( Thread thread, String jobExecutionId, ObjectName schedulerObjectName, String jobId );

  boolean isIntercepting( Thread thread );

  void intercept( Thread thread, LoggingEvent loggingEvent );

  /**
   * @return the store of the interception running on the thread, or {@code null} if none runs.
   */
  LoggingEventStore getLoggingEventStore( Thread thread );

  void stopIntercept( Thread thread, String jobExecutionId );
}
