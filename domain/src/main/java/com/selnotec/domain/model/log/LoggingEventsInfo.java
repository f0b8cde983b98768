package com.selnotec.domain.model.log;

import java.util.ArrayList;
import java.util.List;

/**
 * The logging events of a job that is executing now.
 */
public class LoggingEventsInfo
{
  private List<LoggingEvent> loggingEvent;

  /**
   * @return the live list of logging events, created when first asked for.
   */
  public List<LoggingEvent> getLoggingEvent()
  {
    if ( loggingEvent == null )
    {
      loggingEvent = new ArrayList<>();
    }
    return loggingEvent;
  }
}
