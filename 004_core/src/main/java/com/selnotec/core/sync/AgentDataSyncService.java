package com.selnotec.core.sync;

import com.selnotec.core.AbstractService;
import com.selnotec.core.job.IInternalJobService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Default implementation of the {@link IAgentDataSyncService} interface.
 *
 */
public class AgentDataSyncService extends AbstractService implements IAgentDataSyncService
{
  private static final Logger log = LoggerFactory.getLogger( AgentDataSyncService.class );

  private IInternalJobService internalJobService;

  /**
   * Sets the internal job Service.
   *
   * @param internalJobService a non-null internal job Service impl.
   */
  @Required
  public void setInternalJobService( IInternalJobService internalJobService )
  {
    this.internalJobService = internalJobService;
  }

  @Override
  public void syncConnections()
  {
    // The sync work happens inside the job in group "selnotec-agent"; this method only triggers
    // it by group and name through the internal job service.
    internalJobService.triggerJob( "selnotec-agent", "AgentConnectionSyncJob" );
  }
}
