package com.selnotec.common.debug;

import com.selnotec.common.DateTimeUtils;

/**
 * Measures elapsed wall-clock time. {@link #start()} (re)starts the measurement and
 * {@link #stop()} ends it; while running, the elapsed time is measured up to now.
 */
public class StopWatch
{
  private long startedAt;
  private long stoppedAt = -1;

  public StopWatch start()
  {
    startedAt = System.nanoTime();
    stoppedAt = -1;
    return this;
  }

  public StopWatch stop()
  {
    stoppedAt = System.nanoTime();
    return this;
  }

  /**
   * Returns the elapsed time in milliseconds.
   */
  public long getElapsedTime()
  {
    long end = stoppedAt < 0 ? System.nanoTime() : stoppedAt;
    return ( end - startedAt ) / 1000000L;
  }

  /**
   * Returns the elapsed time formatted by {@link DateTimeUtils#formatDuration(long)}.
   */
  public String getFormattedElapsedTime()
  {
    return DateTimeUtils.formatDuration( getElapsedTime() );
  }
}
