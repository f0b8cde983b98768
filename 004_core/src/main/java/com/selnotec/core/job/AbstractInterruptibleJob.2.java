package com.selnotec.core.job;

import java.util.concurrent.atomic.AtomicBoolean;

import org.quartz.InterruptableJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>An abstract Quartz job class that can be used to implement interruptible jobs.</p>
 *
 * <p>
 * When a Quartz Trigger interrupts a RUNNING job (e.g. because a user interrupts it
 * manually in the SelnoTec Web Application), Quartz invokes the {@link #interrupt()} method
 * on the job instance and passes the control back to {@link org.quartz.core.JobRunShell}.
 * </p>
 *
 * <p>
 * SelnoTec requires that the {@link #interrupt()} method only sets "interrupt requested" flag,
 * but does not attempt to interrupt the job execution itself.
 * </p>
 *
 * <p>
 * It is then up to the concrete {@link #executeInternal(org.quartz.JobExecutionContext)} to watch the
 * "interrupt requested" flag {@link #receivedInterruptRequest()} and ultimately it's up to
 * {@link #executeInternal(org.quartz.JobExecutionContext)} to throw a
 * {@link org.quartz.JobExecutionException}.
 * </p>
 *
 * <p>
 * {@link org.quartz.core.JobRunShell} catches the {@link org.quartz.JobExecutionException} and terminates the
 * execution of the job instance.
 * </p>
 */
public abstract class AbstractInterruptibleJob
    extends AbstractJob
    implements InterruptableJob
{
  private final static Logger log = LoggerFactory.getLogger( AbstractInterruptibleJob.class );

  /**
   * 'Interrupt received' flag. Set to true by the {@link #interrupt()} method
   * and tested by the {@link #receivedInterruptRequest()} method.
   */
  private AtomicBoolean interruptRequestFlag = new AtomicBoolean( false );

  /**
   * This method is called by Quartz when an interrupt request is received for this job instance.
   * It sets the 'received interrupt' flag and returns.
   */
  @Override
  public final void interrupt()
  {
    log.warn( "Scheduled job instance: {} received interrupt request.", this );
    // AtomicBoolean because Quartz calls interrupt() from a thread other than the one running the
    // job. The flag is only ever set, never reset, so an instance stays interrupted once asked.
    interruptRequestFlag.set( true );
  }

  /**
   * Returns true if the {@link #interrupt()} method is called, false otherwise. Sub-classes are expected
   * to periodically call this method to determine whether they should terminate execution.
   *
   * @return true if the job execution must be interrupted, false otherwise.
   */
  protected final boolean receivedInterruptRequest()
  {
    return interruptRequestFlag.get();
  }

  /**
   * Throws {@link JobInterruptedException} if the {@link #interrupt()} method has been called.
   */
  protected final void maybeInterrupt() throws JobInterruptedException
  {
    // Call between units of work so an interrupt ends the job at a point the job chooses, by
    // throwing JobInterruptedException.
    if (receivedInterruptRequest())
    {
      throw new JobInterruptedException();
    }
  }
}
