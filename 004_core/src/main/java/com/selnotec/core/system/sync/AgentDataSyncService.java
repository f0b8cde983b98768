/*
 * Starts synchronization of scheduler connections by asking the internal job service to trigger
 * the agent connection sync job; the sync itself runs in that job, not in this call.
 */
package com.selnotec.core.system.sync;

import com.selnotec.core.AbstractService;
import com.selnotec.core.job.IInternalJobService;
import com.selnotec.core.job.connection.AgentConnectionSyncJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * This class implements the {@link IAgentDataSyncService} interface.
 */
public class AgentDataSyncService
    extends AbstractService
    implements IAgentDataSyncService
{
  private static final Logger log = LoggerFactory.getLogger( AgentDataSyncService.class );

  private IInternalJobService internalJobService;

  /**
   * Spring checks that this setter was called during bean setup; without it the field stays null
   * and syncConnections would fail.
   */
  @Required
  public void setInternalJobService( IInternalJobService internalJobService )
  {
    this.internalJobService = internalJobService;
  }

  @Override
  public void syncConnections()
  {
    internalJobService.triggerJob( "agent", AgentConnectionSyncJob.JOB_NAME );
  }
}
