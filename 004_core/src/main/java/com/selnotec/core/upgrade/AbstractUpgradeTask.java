package com.selnotec.core.upgrade;

import com.selnotec.common.debug.StopWatch;
import com.selnotec.domain.model.system.DatabaseProfile;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for all automatic upgrade tasks.
 *
 */
public abstract class AbstractUpgradeTask implements UpgradeTask
{
  /**
   * SLF4J logger.
   */
  private static final Logger log = LoggerFactory.getLogger( AbstractUpgradeTask.class );

  /**
   * The database profile.
   */
  protected DatabaseProfile databaseProfile;

  /**
   * The database connection.
   */
  protected Connection connection;

  /**
   * UpgradeTaskExecutor sets the profile and the connection before calling execute, so subclasses
   * can read both fields in executeInternal.
   */
  @Override
  public void setDatabaseProfile( DatabaseProfile databaseProfile )
  {
    this.databaseProfile = databaseProfile;
  }

  @Override
  public void setConnection( Connection connection )
  {
    this.connection = connection;
  }

  @Override
  public void execute() throws UpgradeTaskException
  {
    log.info( "Executing upgrade task: {}", getClass().getName() );

    StopWatch sw = new StopWatch().start();

    // An exception from executeInternal propagates unchanged, so the success line and the elapsed
    // time are logged only for tasks that complete.
    executeInternal();

    log.info( "Successfully finished executing task: {}. Time taken: {}",  getClass().getName(), sw.stop().getFormattedElapsedTime() );
  }

  /**
   * Subclasses must override this method to provide the logic of the upgrade task.
   *
   * @throws UpgradeTaskException if an error occurs.
   */
  protected abstract void executeInternal() throws UpgradeTaskException;
}
