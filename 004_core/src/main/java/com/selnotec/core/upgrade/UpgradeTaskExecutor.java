package com.selnotec.core.upgrade;

import com.selnotec.common.reflection.ReflectionUtils;
import com.selnotec.domain.model.system.DatabaseProfile;
import com.selnotec.domain.model.system.upgrade.Task;

import java.sql.Connection;

/**
 * Executes an upgrade task.
 *
 */
public class UpgradeTaskExecutor
{
  private Task task;
  private DatabaseProfile databaseProfile;
  private Connection connection;

  /**
   * Creates a new upgrade task executor instance.
   *
   * @param task             the upgrade task.
   * @param databaseProfile  the database profile associated with the SelnoTec database on which the task operates.
   * @param connection       the database connection to use when operating on the database.
   */
  public UpgradeTaskExecutor( Task task, DatabaseProfile databaseProfile, Connection connection )
  {
    this.task = task;
    this.databaseProfile = databaseProfile;
    this.connection = connection;
  }

  /**
   * Executes this upgrade task by instantiating the task class and invoking it.
   *
   * @throws UpgradeTaskException if the task fails to execute.
   */
  public void execute() throws UpgradeTaskException
  {
    String className = task.getClassName();

    try
    {
      // instantiate the upgrade task object

      Object upgradeTaskObj = ReflectionUtils.newInstance( className );

      // ensure the task implements the UpgradeTask interface

      if ( !UpgradeTask.class.isAssignableFrom( upgradeTaskObj.getClass() ) )
      {
        // A class that instantiates but is not an UpgradeTask is reported with this message
        // instead of being cast, so no ClassCastException escapes.
        throw new UpgradeTaskException( "Cannot execute upgrade task: " + upgradeTaskObj +
                                        " because it is not a " + UpgradeTask.class.getName() + " instance." );
      }

      // cast the task object to the UpgradeTask interface

      UpgradeTask upgradeTask = ( UpgradeTask ) upgradeTaskObj;

      // Both setters run before execute because tasks read these values from protected fields
      // during executeInternal.
      upgradeTask.setDatabaseProfile( databaseProfile );
      upgradeTask.setConnection( connection );

      upgradeTask.execute();
    }
    catch ( UpgradeTaskException e )
    {
      // A task's own UpgradeTaskException is rethrown rather than wrapped, so its message reaches
      // the caller; its stack trace is reset to this point.
      e.fillInStackTrace();
      throw e;
    }
    catch ( Exception e )
    {
      // Any other exception, whether from instantiation or from the task, is wrapped together with
      // the task record for context.
      throw new UpgradeTaskException( "Error executing upgrade task: " + task, e );
    }
  }
}
