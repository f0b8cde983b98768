package com.selnotec.api.agent.scheduler.quartz.v1_8_x;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.SchedulerPlugin;

/**
 * The {@code QuartzSchedulerPlugin} is a Quartz scheduler plugin that
 * registers a SelnoTec job listener in Quartz at scheduler initialization.
 *
 */
public class QuartzSchedulerPlugin
  implements SchedulerPlugin
{
  /**
   * The logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger(QuartzSchedulerPlugin.class);

  /**
   * @see org.quartz.spi.SchedulerPlugin#initialize(String, org.quartz.Scheduler)
   */
  public void initialize(String name, Scheduler scheduler)
    throws SchedulerException
  {
    // Each scheduler initializing this plugin gets its own listener, whose constructor needs the
    // agent to be running.
    QuartzJobListener jobListener = new QuartzJobListener();

    log.info("Adding SelnoTec job listener: {} to Quartz scheduler: {}", jobListener, scheduler);

    // As a global listener it receives execution events for every job in this scheduler.
    scheduler.addGlobalJobListener(jobListener);
  }

  /**
   * @see org.quartz.spi.SchedulerPlugin#start()
   */
  public void start()
  {
  }

  /**
   * @see org.quartz.spi.SchedulerPlugin#shutdown()
   */
  public void shutdown()
  {
  }
}
