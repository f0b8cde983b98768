/*
 * Stand-in for the maker's agent (not available): log capture of executing jobs (older API).
 */
package com.selnotec.agent.api.scheduler.common.log;

import java.util.List;

/**
 * Captures the log lines written on a job's thread between start and stop of an interception.
 */
public interface ILoggingInterceptor
{
  void startIntercept( Thread thread, String jobExecutionId );

  /**
   * @return the log lines captured so far on the thread, empty if no interception runs there.
   */
  List<LoggingInterceptorEvent> getLoggingEvents( Thread thread );

  void stopIntercept( Thread thread, String jobExecutionId );
}
