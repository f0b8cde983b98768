/*
 * Pairs a priority with a message for one logged line. The setters store values as given, and the
 * withers return this instance, so an event can be built in one chain such as withPriority
 * followed by withMessage.
 */
package com.selnotec.domain.model.log;

/**
 * One logging event (log line) of a job execution.
 */
public class LoggingEvent
{
  private LoggingEventPriority priority;

  private String message;

  public LoggingEventPriority getPriority()
  {
    return priority;
  }

  public void setPriority( LoggingEventPriority priority )
  {
    this.priority = priority;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage( String message )
  {
    this.message = message;
  }

  public LoggingEvent withPriority( LoggingEventPriority priority )
  {
    setPriority( priority );
    return this;
  }

  public LoggingEvent withMessage( String message )
  {
    setMessage( message );
    return this;
  }
}
