package com.selnotec.core.system.upgrade;

import com.selnotec.domain.model.system.DatabaseProfile;

import java.sql.Connection;

/**
 * The upgrade task interface. Specific upgrade task implementations must implement this interface.
 * <p>
 * New upgrade task implementations should <b>extend the {@link AbstractUpgradeTask} class and not implement this interface directly</b>.
 * </p>
 *
 */
public interface UpgradeTask
{
  /**
   * Sets the internal configuration database profile that should be upgraded.
   *
   * @param databaseProfile the internal configuration database profile
   */
  void setDatabaseProfile(DatabaseProfile databaseProfile);

  /**
   * Sets the DB connection to be used for executing SQL statements.
   *
   * @param connection the DB connection
   *
   */
  void setConnection(Connection connection);

  /**
   * Executes this upgrade task.
   *
   * @throws UpgradeTaskException in case of failure to execute the task
   *
   */
  void execute()
    throws UpgradeTaskException;
}
