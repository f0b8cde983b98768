package com.selnotec.core.upgrade;

import com.selnotec.domain.model.system.DatabaseProfile;

import java.sql.Connection;

/**
 * Base interface for all SelnoTec upgrade tasks.
 *
 */
public interface UpgradeTask
{
  /**
   * Sets the database profile instance associated with the database on which the task operates.
   *
   * @param databaseProfile the database profile instance.
   */
  void setDatabaseProfile( DatabaseProfile databaseProfile );

  /**
   * Sets the database connection to be used by the task to operate on the database.
   *
   * @param connection the database connection.
   */
  void setConnection( Connection connection );

  /**
   * Executes the task.
   *
   * @throws UpgradeTaskException if an error occurs while executing this upgrade task.
   */
  void execute() throws UpgradeTaskException;
}
