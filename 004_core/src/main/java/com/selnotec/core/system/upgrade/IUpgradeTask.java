package com.selnotec.core.system.upgrade;

import com.selnotec.domain.model.system.DatabaseProfile;

import java.sql.Connection;

/**
 * All tasks executed during the database upgrade must implement this interface.
 */
public interface IUpgradeTask
{
  /**
   * Executes this task.
   *
   * @throws UpgradeTaskException on error
   */
  void execute()
      throws UpgradeTaskException;

  /**
   * Sets a connection to be used by this task.
   *
   * @param connection the connection.
   */
  void setConnection( Connection connection );

  /**
   * Sets database profile that this task is associated with.
   *
   * @param databaseProfile the database profile.
   */
  void setDatabaseProfile( DatabaseProfile databaseProfile );
}
