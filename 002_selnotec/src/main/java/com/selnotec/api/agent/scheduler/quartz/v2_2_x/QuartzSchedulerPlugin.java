package com.selnotec.api.agent.scheduler.quartz.v2_2_x;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.Collections;

import org.quartz.JobKey;
import org.quartz.Matcher;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.ClassLoadHelper;
import org.quartz.spi.SchedulerPlugin;

/**
 * Installs a custom implementation of a {@link org.quartz.JobListener} with
 * SelnoTec API call-backs into the Quartz scheduler.
 */
@SuppressWarnings({"unused"})
public class QuartzSchedulerPlugin implements SchedulerPlugin {

  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerPlugin.class );

  /**
   * Called during creation of the <code>Scheduler</code> in order to give
   * the <code>SchedulerPlugin</code> a chance to initialize.
   *
   * @throws SchedulerException if there is an error initializing.
   */
  public void initialize( String name, Scheduler scheduler, ClassLoadHelper loadHelper ) throws SchedulerException {
    // The listener is built while the scheduler is still being created, so the agent must be
    // available at that point.
    QuartzJobListener jobListener = new QuartzJobListener();

    log.info( "Adding SelnoTec job listener: {} to Quartz scheduler: {}", jobListener, scheduler );
    // Quartz treats an empty matcher list as matching all jobs, so the listener receives every job
    // execution.
    scheduler.getListenerManager().addJobListener( jobListener, Collections.<Matcher< JobKey>>emptyList() );
  }

  /**
   * Called when the associated <code>Scheduler</code> is started, in order
   * to let the plug-in know it can now make calls into the scheduler if it
   * needs to.
   */
  public void start() {
  }

  /**
   * Called in order to inform the <code>SchedulerPlugin</code> that it
   * should free up all of its resources because the scheduler is shutting
   * down.
   */
  public void shutdown() {
  }
}
