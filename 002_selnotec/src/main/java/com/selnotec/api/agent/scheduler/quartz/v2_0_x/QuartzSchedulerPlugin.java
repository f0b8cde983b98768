package com.selnotec.api.agent.scheduler.quartz.v2_0_x;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.Collections;

import org.quartz.JobKey;
import org.quartz.Matcher;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.SchedulerPlugin;

/**
 * The {@code QuartzSchedulerPlugin} class represents an implementation of the Quartz
 * {@link org.quartz.spi.SchedulerPlugin SchedulerPlugin} interface that adds {@link QuartzJobListener} to
 * the newly created Quartz scheduler instance.
 *
 * The plugin uses {@link QuartzJobListener} in order to intercept job execution events fired by a Quartz
 * scheduler. In case of a multi-scheduler deployment, a separate {@code QuartzJobListener} is added to
 * each scheduler.
 *
 * The implementation relies on Quartz invoking the {@code SchedulerPlugin} interface methods
 * in the following sequence when instantiating a Quartz scheduler:
 *
 * {@code
 *
 *   new StdSchedulerFactory().getScheduler();
 *
 *    .... snip ...
 *
 *   // creates a new instance of the plugin
 *   QuartzSchedulerPlugin quartzSchedulerPlugin = new QuartzSchedulerPlugin();
 *
 *   // initialize method creates a new QuartzJobListener, adds and registers it to the scheduler
 *   quartzSchedulerPlugin.initialize( pluginName, scheduler );
 *
 *   // starts the scheduler
 *   scheduler.start();
 *
 *    .... snip ...
 *
 * }
 *
 * @see QuartzJobListener
 */
public class QuartzSchedulerPlugin implements SchedulerPlugin
{
  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerPlugin.class );

  /**
   * Quartz calls this once for each scheduler it creates, so every scheduler gets its own listener
   * instance.
   */
  public void initialize( String name, Scheduler scheduler ) throws
      SchedulerException
  {
    // initialize method only creates a JobListener instance and adds it to the scheduler.

    QuartzJobListener jobListener = new QuartzJobListener();

    log.info( "Adding SelnoTec job listener: {} to Quartz scheduler: {}", jobListener, scheduler );

    // No matchers are passed in this call. Which jobs the listener sees is left to how Quartz
    // treats an empty matcher list.
    scheduler.getListenerManager().addJobListener( jobListener, Collections.<Matcher<JobKey>>emptyList() );
  }


  /**
   * The listener is active from the moment initialize adds it, so there is nothing to start.
   */
  public void start()
  {
    // do nothing
  }


  /**
   * The listener is not removed here and holds nothing that needs releasing.
   */
  public void shutdown()
  {
    // do nothing
  }
}
