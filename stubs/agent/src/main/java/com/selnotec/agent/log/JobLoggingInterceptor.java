/*
 * Stand-in for the maker's agent (not available): the agent's log capture of executing jobs.
 */
package com.selnotec.agent.log;

import com.selnotec.agent.api.domain.model.log.LoggingEvent;
import com.selnotec.agent.api.scheduler.common.log.IExecutingJobLoggingInterceptor;
import com.selnotec.agent.api.scheduler.common.log.ILoggingInterceptor;
import com.selnotec.agent.api.scheduler.common.log.LoggingEventStore;
import com.selnotec.agent.api.scheduler.common.log.LoggingInterceptorEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;

/**
 * Captures log lines per job thread, for both API generations at once: the plug-in's listener
 * (older API) and the internal listener (newer API) each start and stop their own capture on the
 * job's thread, and a line logged there goes to every capture that runs on it.
 */
public class JobLoggingInterceptor
  implements IExecutingJobLoggingInterceptor, ILoggingInterceptor
{
  /** The captures of the newer API, per thread. */
  private final Map<Thread, Capture> captures = new ConcurrentHashMap<>();

  /** The captures of the older API, per thread. */
  private final Map<Thread, Capture> olderCaptures = new ConcurrentHashMap<>();

  @Override
  public void startIntercept( Thread thread, String jobExecutionId, ObjectName schedulerObjectName, String jobId )
  {
    captures.put( thread, new Capture( jobExecutionId ) );
  }

  @Override
  public void startIntercept( Thread thread, String jobExecutionId )
  {
    olderCaptures.put( thread, new Capture( jobExecutionId ) );
  }

  @Override
  public boolean isIntercepting( Thread thread )
  {
    return captures.containsKey( thread ) || olderCaptures.containsKey( thread );
  }

  @Override
  public void intercept( Thread thread, LoggingEvent loggingEvent )
  {
    Capture capture = captures.get( thread );
    if ( capture != null )
    {
      capture.store.add( loggingEvent );
    }
    Capture olderCapture = olderCaptures.get( thread );
    if ( olderCapture != null )
    {
      olderCapture.store.add( loggingEvent );
    }
  }

  @Override
  public LoggingEventStore getLoggingEventStore( Thread thread )
  {
    Capture capture = captures.get( thread );
    return capture == null ? null : capture.store;
  }

  @Override
  public List<LoggingInterceptorEvent> getLoggingEvents( Thread thread )
  {
    Capture capture = olderCaptures.get( thread );
    if ( capture == null )
    {
      return Collections.emptyList();
    }
    List<LoggingInterceptorEvent> events = new ArrayList<>();
    for ( LoggingEvent loggingEvent : capture.store.getLoggingEvents() )
    {
      events.add( new LoggingInterceptorEvent( loggingEvent.getPriority(), loggingEvent.getMessage() ) );
    }
    return events;
  }

  /**
   * @return the lines captured so far for the running execution, or {@code null} if none runs with the id.
   */
  public List<LoggingEvent> getExecutingJobLoggingEvents( String jobExecutionId )
  {
    for ( Map<Thread, Capture> byThread : Arrays.asList( captures, olderCaptures ) )
    {
      for ( Capture capture : byThread.values() )
      {
        if ( capture.jobExecutionId.equals( jobExecutionId ) )
        {
          return capture.store.getLoggingEvents();
        }
      }
    }
    return null;
  }

  /**
   * Stops the capture of the execution on the thread, of either generation; a capture of another
   * execution that runs on the thread is left alone.
   */
  @Override
  public void stopIntercept( Thread thread, String jobExecutionId )
  {
    captures.computeIfPresent( thread, ( t, capture ) -> capture.jobExecutionId.equals( jobExecutionId ) ? null : capture );
    olderCaptures.computeIfPresent( thread, ( t, capture ) -> capture.jobExecutionId.equals( jobExecutionId ) ? null : capture );
  }

  private static final class Capture
  {
    private final String jobExecutionId;

    private final LoggingEventStore store = new LoggingEventStore();

    private Capture( String jobExecutionId )
    {
      this.jobExecutionId = jobExecutionId;
    }
  }
}
