/*
 * Stand-in for the maker's agent (not available): a log line captured while a job runs.
 */
package com.selnotec.agent.api.domain.model.log;

public class LoggingEvent
{
  private LoggingEventPriority priority;

  private String message;

  public LoggingEventPriority getPriority()
  {
    return priority;
  }

  public LoggingEvent withPriority( LoggingEventPriority priority )
  {
    this.priority = priority;
    return this;
  }

  public String getMessage()
  {
    return message;
  }

  public LoggingEvent withMessage( String message )
  {
    this.message = message;
    return this;
  }
}
