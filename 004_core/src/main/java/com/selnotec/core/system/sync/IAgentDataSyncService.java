package com.selnotec.core.system.sync;

import com.selnotec.core.IService;

/**
 * This interface offers an API for synchronization of the data that were collected by
 * agents and saved in the SelnoTec application database.
 */
public interface IAgentDataSyncService
    extends IService
{
  /**
   * Synchronizes scheduler connections.
   */
  void syncConnections();
}
