/*
 * Stand-in for the maker's agent (not available): a captured log line (older API).
 */
package com.selnotec.agent.api.scheduler.common.log;

import com.selnotec.agent.api.domain.model.log.LoggingEventPriority;

public class LoggingInterceptorEvent
{
  private final LoggingEventPriority priority;

  private final String message;

  public LoggingInterceptorEvent( LoggingEventPriority priority, String message )
  {
    this.priority = priority;
    this.message = message;
  }

  public LoggingEventPriority getPriority()
  {
    return priority;
  }

  public String getMessage()
  {
    return message;
  }
}
