package com.selnotec.core.scheduler.quartz.facade;

import com.selnotec.common.ex.BaseRuntimeException;

/**
 * Exception thrown by {@link IQuartzSchedulerFacade} implementations.
 */
public class QuartzSchedulerFacadeException extends BaseRuntimeException
{
  /**
   * Creates an instance of QuartzSchedulerFacadeException class.
   */
  public QuartzSchedulerFacadeException()
  {
  }

  /**
   * Creates an instance of QuartzSchedulerFacadeException class.
   *
   * @param message The detail message.
   */
  public QuartzSchedulerFacadeException( String message )
  {
    super( message );
  }

  /**
   * Creates an instance of QuartzSchedulerFacadeException class.
   *
   * @param message The detail message.
   * @param cause   The cause (which is saved for later retrieval by the {@link Throwable#getCause() getCause} method).
   */
  public QuartzSchedulerFacadeException( String message, Throwable cause )
  {
    // Used when a configured scheduler object name cannot be parsed, with the parse error kept as
    // cause.
    super( message, cause );
  }

  /**
   * Creates an instance of QuartzSchedulerFacadeException class.
   *
   * @param cause The cause (which is saved for later retrieval by the {@link Throwable#getCause() getCause} method).
   */
  public QuartzSchedulerFacadeException( Throwable cause )
  {
    // Used by the facade helpers to wrap JMException and IOException.
    super( cause );
  }
}
