/*
 * Lets a test run an internal job and wait for it. A one-off Quartz job listener is registered for
 * the job key, the job is triggered through the internal job service, and the caller blocks until
 * the listener reports the run or 30 seconds pass. The listener is removed in every case.
 */
package com.selnotec.core;

import com.selnotec.core.job.IInternalJobService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;

/**
 * For tests: fires an internal job of the server's context through its internal job service and
 * waits until it has run.
 */
public final class InternalJobs
{
  private InternalJobs()
  {
  }

  /**
   * @return the exception that the job ended with, or null.
   */
  public static JobExecutionException run( Scheduler scheduler, IInternalJobService internalJobService,
                                           String group, String name )
    throws Exception
  {
    CountDownLatch done = new CountDownLatch( 1 );
    AtomicReference<JobExecutionException> result = new AtomicReference<>();
    // The name is unique to this call, so removing by name in the finally block takes off this
    // listener only.
    String listenerName = "test-" + System.nanoTime();
    JobListenerSupport listener = new JobListenerSupport()
    {
      @Override
      public String getName()
      {
        return listenerName;
      }

      @Override
      public void jobWasExecuted( JobExecutionContext context, JobExecutionException jobException )
      {
        result.set( jobException );
        done.countDown();
      }
    };
    // Registered before the trigger so that a run which finishes quickly is not missed; the
    // matcher limits it to the given group and name.
    scheduler.getListenerManager().addJobListener( listener, KeyMatcher.keyEquals( JobKey.jobKey( name, group ) ) );
    try
    {
      internalJobService.triggerJob( group, name );
      if ( !done.await( 30, TimeUnit.SECONDS ) )
      {
        throw new IllegalStateException( "Job did not run: " + group + '/' + name );
      }
      return result.get();
    }
    finally
    {
      scheduler.getListenerManager().removeJobListener( listenerName );
    }
  }
}
