/*
 * Asks the internal job service at startup to trigger the job identified by "security" and
 * UpdateEndpointRegistryJob.JOB_NAME; the task itself does no registry work.
 */
package com.selnotec.core.system.startup.tasks.t95_ws;

import com.selnotec.core.job.IInternalJobService;
import com.selnotec.core.job.system.ws.UpdateEndpointRegistryJob;
import com.selnotec.core.system.startup.IStartupTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class UpdateEndpointRegistryTask implements IStartupTask
{
  private static final Logger log = LoggerFactory.getLogger( UpdateEndpointRegistryTask.class );

  private IInternalJobService internalJobService;

  public void execute()
  {
    log.info( "Firing internal job: {}/{} to update web-service endpoint registry.",
              "security", UpdateEndpointRegistryJob.JOB_NAME );

    // Any exception from triggerJob propagates unwrapped, and since the task is critical the
    // startup task manager rethrows it and stops the remaining tasks.
    internalJobService.triggerJob( "security", UpdateEndpointRegistryJob.JOB_NAME );
  }

  public String getDescription()
  {
    return "Updates the web-service endpoint registry.";
  }

  public boolean isCritical()
  {
    return true;
  }

  @Required
  public void setInternalJobService( IInternalJobService internalJobService )
  {
    this.internalJobService = internalJobService;
  }
}
