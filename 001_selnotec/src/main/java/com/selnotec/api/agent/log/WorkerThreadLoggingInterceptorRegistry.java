package com.selnotec.api.agent.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps worker threads that a job starts to the job's own thread, so that the log lines written on
 * a worker thread are captured as the job's.
 */
public enum WorkerThreadLoggingInterceptorRegistry
{
  INSTANCE;

  private final Map<Thread, Thread> jobThreadsByWorkerThread = new ConcurrentHashMap<>();

  /**
   * Maps a worker thread to the thread of the job it works for, until it is unregistered.
   *
   * @param workerThread the worker thread.
   * @param jobThread    the thread that runs the job.
   */
  public void register( Thread workerThread, Thread jobThread )
  {
    jobThreadsByWorkerThread.put( workerThread, jobThread );
  }

  /**
   * Removes the mapping of a worker thread, if it has one.
   *
   * @param workerThread the worker thread.
   */
  public void unregister( Thread workerThread )
  {
    jobThreadsByWorkerThread.remove( workerThread );
  }

  /**
   * Returns the job thread that a worker thread is mapped to.
   *
   * @param workerThread the worker thread.
   * @return the job thread, or {@code null} if the thread is not mapped.
   */
  public Thread getJobThreadForWorkerThread( Thread workerThread )
  {
    return jobThreadsByWorkerThread.get( workerThread );
  }
}
