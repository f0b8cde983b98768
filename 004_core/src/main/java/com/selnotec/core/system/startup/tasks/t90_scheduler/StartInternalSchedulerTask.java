/*
 * Starts the injected Quartz scheduler at startup after logging its name and version, and wraps
 * any SchedulerException in a StartupTaskException that keeps the original as its cause.
 */
package com.selnotec.core.system.startup.tasks.t90_scheduler;

import com.selnotec.core.system.startup.IStartupTask;
import com.selnotec.core.system.startup.StartupTaskException;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class StartInternalSchedulerTask implements IStartupTask
{
  private static final Logger log = LoggerFactory.getLogger( StartInternalSchedulerTask.class );

  private Scheduler scheduler;

  public void execute()
  {
    try
    {
      // getSchedulerName and getMetaData can themselves throw SchedulerException, so the log call
      // sits inside the try as well.
      log.info( "Starting internal Quartz scheduler: {}, name: {}, version: {}",
                new Object[] {scheduler, scheduler.getSchedulerName(), scheduler.getMetaData().getVersion()} );

      scheduler.start();
    }
    catch ( SchedulerException e )
    {
      throw new StartupTaskException( "Error starting internal Quartz scheduler.", e );
    }
  }

  public String getDescription()
  {
    return "Starts the internal Quartz scheduler instance.";
  }

  public boolean isCritical()
  {
    // A failure to start the scheduler makes the manager stop the remaining startup tasks.
    return true;
  }

  @Required
  public void setScheduler( Scheduler scheduler )
  {
    this.scheduler = scheduler;
  }
}
