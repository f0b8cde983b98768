package com.selnotec.core.system.upgrade;

import com.selnotec.domain.model.system.DatabaseProfile;

import java.sql.Connection;

/**
 * Interface implemented by all upgrade task executed during a database or present-data upgrade.
 * <p>
 * New upgrade task implementations should <b>extend the {@link AbstractUpgradeTask} class and not implement this interface directly</b>.
 * </p>
 */
public interface UpgradeTask {

  /**
   * Sets the database profile describing the target database ot this upgrade task.
   *
   * @param databaseProfile the database profile describing the target database.
   */
  void setDatabaseProfile( DatabaseProfile databaseProfile );

  /**
   * Sets the JDBC connection to be used to upgrade the target database.
   *
   * @param connection a JDBC connection.
   */
  void setConnection( Connection connection );

  /**
   * Executes the upgrade task.
   *
   * @throws UpgradeTaskException if an error occurs while executing the upgrade task.
   */
  void execute()
      throws UpgradeTaskException;

}
