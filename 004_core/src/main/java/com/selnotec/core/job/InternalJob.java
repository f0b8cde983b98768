package com.selnotec.core.job;

import java.util.concurrent.atomic.AtomicBoolean;

import org.quartz.InterruptableJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all SelnoTec internal Quartz jobs.
 *
 * @see AbstractJob
 */
public abstract class InternalJob extends AbstractJob implements InterruptableJob {

  /**
   * Logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( InternalJob.class );

  /**
   * Flag that indicates when an interrupt request has been received.
   */
  private AtomicBoolean interruptRequestFlag = new AtomicBoolean( false );

  /**
   * Only sets a flag; the running job stops at its next maybeInterrupt() call, so long-running
   * loops must call it regularly. Repeated calls have no further effect.
   */
  @Override
  public final void interrupt() {
    log.warn( "Scheduled job instance: {} received interrupt request.", this );
    // AtomicBoolean makes the flag set by the interrupting thread visible to the thread running
    // the job.
    this.interruptRequestFlag.set( true );
  }

  /**
   * Throws {@link JobInterruptedException} if the job received a {@link #interrupt() interrupt request}.
   *
   * @throws JobInterruptedException if the interrupt request has been received so that the job should gracefully stop.
   */
  protected final void maybeInterrupt() throws JobInterruptedException {
    if ( receivedInterruptRequest() ) {
      throw new JobInterruptedException();
    }
  }

  /**
   * Returns {@code true} if an {@link #interrupt() interrupt request} has been received.
   *
   * @return {@code true} if an {@link #interrupt() interrupt request} has been received.
   */
  protected final boolean receivedInterruptRequest() {
    return this.interruptRequestFlag.get();
  }

}
