package com.selnotec.core.sync;

import com.selnotec.core.IService;

/**
 * Service that initiates synchronization of agent data.
 *
 */
public interface IAgentDataSyncService extends IService
{
  /**
   * Synchronizes agent connections.
   * <p/>
   * This method triggers execution of the <code>AgentConnectionSyncJob</code>
   * through the internal job service.
   */
  void syncConnections();
}
