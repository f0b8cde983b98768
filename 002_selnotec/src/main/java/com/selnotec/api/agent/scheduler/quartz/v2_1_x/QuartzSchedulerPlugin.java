/*
 * Registers the job listener with a Quartz scheduler when Quartz initializes this plugin. Each
 * call to initialize builds a new QuartzJobListener and adds it. Starting and shutting down need
 * no work.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_1_x;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.Collections;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.SchedulerPlugin;

/**
 * Adds the SelnoTec job listener to Quartz schedulers that run inside of an application.
 */
public class QuartzSchedulerPlugin
  implements SchedulerPlugin
{
  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerPlugin.class );

  public void initialize( String name, Scheduler scheduler )
    throws SchedulerException
  {
    QuartzJobListener jobListener = new QuartzJobListener();

    log.info( "Adding SelnoTec job listener: {} to Quartz scheduler: {}", jobListener, scheduler );

    // Quartz treats an empty matcher list as matching all jobs, so the listener sees every job
    // execution.
    scheduler.getListenerManager().addJobListener( jobListener, Collections.emptyList() );
  }

  public void start()
  {
  }

  public void shutdown()
  {
  }
}
