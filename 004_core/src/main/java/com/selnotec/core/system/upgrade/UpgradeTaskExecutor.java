/*
 * Runs one upgrade task record: the class named in the UpgradeTask is instantiated by reflection,
 * checked against IUpgradeTask, given the database profile and connection, and executed, with
 * failures surfacing as UpgradeTaskException.
 */
package com.selnotec.core.system.upgrade;

import com.selnotec.common.reflection.ReflectionUtils;
import com.selnotec.domain.model.system.DatabaseProfile;
import com.selnotec.domain.model.system.task.upgrade.UpgradeTask;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for instantiation and execution of {@link UpgradeTask upgrade tasks}.
 */
public class UpgradeTaskExecutor
{
  private static final Logger log = LoggerFactory.getLogger( UpgradeTaskExecutor.class );

  private DatabaseProfile databaseProfile;
  private UpgradeTask task;
  private Connection connection;

  public UpgradeTaskExecutor( UpgradeTask task, DatabaseProfile databaseProfile, Connection connection )
  {
    this.task = task;
    this.databaseProfile = databaseProfile;
    this.connection = connection;
  }

  public void execute()
      throws UpgradeTaskException
  {
    String className = task.getClassName();
    try
    {
      Object upgradeTaskObj = ReflectionUtils.newInstance( className );
      // Checking before the cast turns a wrong class into a descriptive UpgradeTaskException
      // rather than a ClassCastException; the first catch rethrows it as is.
      if ( !IUpgradeTask.class.isAssignableFrom( upgradeTaskObj.getClass() ) )
      {
        throw new UpgradeTaskException( "Cannot execute task: " + upgradeTaskObj +
            " because it does not implement: " + IUpgradeTask.class.getName() );
      }

      IUpgradeTask upgradeTask = ( IUpgradeTask ) upgradeTaskObj;

      // Both values must be set before execute because AbstractUpgradeTask subclasses read them
      // inside executeInternal.
      upgradeTask.setDatabaseProfile( databaseProfile );
      upgradeTask.setConnection( connection );
      upgradeTask.execute();
    }
    catch ( UpgradeTaskException e )
    {
      e.fillInStackTrace();
      throw e;
    }
    catch ( Exception e )
    {
      // Any other exception, from instantiation or from the task, is wrapped with the task record
      // in the message.
      throw new UpgradeTaskException( "Error executing task: " + task, e );
    }
  }
}
