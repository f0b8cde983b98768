/*
 * Stand-in for the maker's agent (not available): the log lines captured for one job execution.
 */
package com.selnotec.agent.api.scheduler.common.log;

import com.selnotec.agent.api.domain.model.log.LoggingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The log lines of one job execution, in the order they were captured. Safe for concurrent use.
 */
public class LoggingEventStore
{
  private final List<LoggingEvent> loggingEvents = new ArrayList<>();

  public synchronized void add( LoggingEvent loggingEvent )
  {
    loggingEvents.add( loggingEvent );
  }

  /**
   * @return a copy of the captured log lines.
   */
  public synchronized List<LoggingEvent> getLoggingEvents()
  {
    return new ArrayList<>( loggingEvents );
  }
}
