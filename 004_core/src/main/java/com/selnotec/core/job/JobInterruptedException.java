package com.selnotec.core.job;

/**
 * Thrown by {@link InternalJob#maybeInterrupt()} and {@link AbstractInterruptibleJob#maybeInterrupt()}
 * when the job received an interrupt request. Unchecked, so it passes undeclared through the job's
 * methods up to {@link AbstractJob}, which ends the execution with it.
 */
public class JobInterruptedException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public JobInterruptedException()
  {
    super( "Job execution interrupted." );
  }
}
