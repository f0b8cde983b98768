package com.selnotec.api.agent.log.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.Layout;

import com.selnotec.agent.Agent;
import com.selnotec.agent.IAgent;
import com.selnotec.agent.api.domain.model.log.LoggingEventPriority;
import com.selnotec.agent.api.scheduler.common.log.IExecutingJobLoggingInterceptor;
import com.selnotec.api.agent.log.WorkerThreadLoggingInterceptorRegistry;

/**
 * An Appender that intercepts Logback log messages and forwards them to the currently
 * registered {@link com.selnotec.agent.api.scheduler.common.log.IExecutingJobLoggingInterceptor}
 * implementation.
 */
@Deprecated
public class ClassicLogbackInterceptionAppender<E> extends AppenderBase<E>
{
  private static final LoggingEventPriority DEFAULT_LOGGING_INTERCEPTOR_EVENT_PRIORITY = LoggingEventPriority.INFO;

  /**
   * The layout used to format this Appender's logging events.
   */
  protected Layout<E> layout;

  /**
   * The logging interceptor.
   */
  private IExecutingJobLoggingInterceptor loggingInterceptor;


  public ClassicLogbackInterceptionAppender()
  {
    setName( "SelnoTec-" + ClassicLogbackInterceptionAppender.class.getSimpleName() );
  }

  public Layout<E> getLayout()
  {
    return layout;
  }

  public void setLayout( Layout<E> layout )
  {
    this.layout = layout;
  }

  /**
   * Starts this Appender.
   */
  @Override
  public void start()
  {
    IAgent agent = Agent.getInstance();
    addInfo( "Starting " + ClassicLogbackInterceptionAppender.class.getName() + " for " + agent );

    // The interceptor is looked up once per start; a later change in the agent is only picked up
    // after stop and start.
    loggingInterceptor = agent.getExecutingJobLoggingInterceptor();

    super.start();
  }

  @Override
  public void stop()
  {
    loggingInterceptor = null;
    super.stop();
  }

  @Override
  protected void append( E eventObject )
  {
    Thread currentThread = Thread.currentThread();

    // check for worker thread mapping first; use current thread as a last resort
    Thread jobThread = WorkerThreadLoggingInterceptorRegistry.INSTANCE.getJobThreadForWorkerThread( currentThread );
    // Events from threads with no worker mapping are attributed to the thread that logged them.
    if ( jobThread == null )
    {
      jobThread = currentThread;
    }

    // A null interceptor means the appender was never started or has been stopped, so events are
    // dropped.
    if ( loggingInterceptor != null && loggingInterceptor.isIntercepting( jobThread ) )
    {
      // The cast assumes every event is a classic Logback LoggingEvent; any other event type
      // throws ClassCastException here, but only for threads being intercepted.
      LoggingEvent loggingEvent = ( LoggingEvent ) eventObject;
      // The layout must be set before the first intercepted event, because it is used here without
      // a null check.
      com.selnotec.agent.api.domain.model.log.LoggingEvent loggingInterceptorEvent = new com.selnotec.agent.api.domain.model.log.LoggingEvent()
              .withPriority( convertLevel2Priority( loggingEvent.getLevel() ) )
              .withMessage( layout.doLayout( eventObject ) );

      loggingInterceptor.intercept( jobThread, loggingInterceptorEvent );
    }
  }

  /**
   * Converts logging event level to the appropriate logging interceptor event priority.
   *
   * @param level logging event level.
   * @return Logging interceptor event priority equivalent to the logging event level.
   */
  protected LoggingEventPriority convertLevel2Priority( Level level )
  {
    if ( level.equals( Level.TRACE ) )
    {
      return LoggingEventPriority.TRACE;
    }
    else if ( level.equals( Level.DEBUG ) )
    {
      return LoggingEventPriority.DEBUG;
    }
    else if ( level.equals( Level.INFO ) )
    {
      return LoggingEventPriority.INFO;
    }
    else if ( level.equals( Level.WARN ) )
    {
      return LoggingEventPriority.WARN;
    }
    else if ( level.equals( Level.ERROR ) )
    {
      return LoggingEventPriority.ERROR;
    }
    else
    {
      // Levels other than the five mapped ones (for example ALL or OFF) fall back to INFO, with a
      // warning on every such event.
      addWarn( "Cannot map logging level: " + level + ". Using default logging interceptor event priority: " + DEFAULT_LOGGING_INTERCEPTOR_EVENT_PRIORITY );
      return DEFAULT_LOGGING_INTERCEPTOR_EVENT_PRIORITY;
    }
  }
}
