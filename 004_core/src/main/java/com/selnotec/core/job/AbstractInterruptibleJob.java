package com.selnotec.core.job;

import java.util.concurrent.atomic.AtomicBoolean;

import org.quartz.InterruptableJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code AbstractInterruptibleJob} is a base implementation of the {@link InterruptableJob} interface.
 * <p/>
 * This implementation maintains an "interrupt request flag" which is raised when an interrupt request received.
 * The value of this flag can be checked by subclasses in order to cooperatively stop the job execution.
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
 *
 * @see InterruptableJob
 */
public abstract class AbstractInterruptibleJob extends AbstractJob implements InterruptableJob
{
  private static final Logger log = LoggerFactory.getLogger(AbstractInterruptibleJob.class);

  /**
   * 'Interrupt received' flag. Set to true by the {@link #interrupt()} method
   * and tested by the {@link #receivedInterruptRequest()} method.
   * <p/>
   * Atomic because interrupt() runs on a scheduler thread while the job reads the flag on its own
   * worker thread, so the write must be visible across threads.
   */
  private AtomicBoolean interruptRequestFlag;

  public AbstractInterruptibleJob()
  {
    interruptRequestFlag = new AtomicBoolean(false);
  }

  /**
   * Called by the scheduler to notify the {@code Job}
   * that it should be interrupted.
   * <p/>
   * <b>Don't call this method directly.</b>
   * <p/>
   * <b>NOTE:</b> This implementation simply sets the interrupt request flag
   * ({@link #interruptRequestFlag}) to {@code true}.
   * {@link #receivedInterruptRequest()} or {@link #maybeInterrupt()} can be called by
   * subclasses to cooperatively stop the execution.
   */
  @Override
  public final void interrupt()
  {
    log.warn("Scheduled job instance: {} received interrupt request.", this);
    // The flag is never cleared, so once it is raised every later check on this instance reports
    // the interrupt.
    interruptRequestFlag.set(true);
  }

  /**
   * Returns the value of the interrupt request flag. Sub-classes are expected
   * to periodically call this method to determine whether they should terminate execution.
   *
   * @return value of the interrupt request flag.
   */
  protected final boolean receivedInterruptRequest()
  {
    return interruptRequestFlag.get();
  }

  /**
   * Throws {@link JobInterruptedException} if the interrupt request flag is set to true.
   *
   * @throws JobInterruptedException if the {@code interruptRequestFlag} is set to true.
   */
  protected final void maybeInterrupt()
    throws JobInterruptedException
  {
    // Subclasses call this at points where stopping is acceptable; the job stops only when it
    // checks.
    if (receivedInterruptRequest())
      throw new JobInterruptedException();
  }
}
