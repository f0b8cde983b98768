/*
 * Base for database upgrade tasks: a caller sets the connection and database profile through the
 * setters, then calls execute, which logs the start, times the subclass's executeInternal and logs
 * the elapsed time. Subclasses read the two protected fields, so both setters must run before
 * execute.
 */
package com.selnotec.core.system.upgrade;

import com.selnotec.common.debug.StopWatch;
import com.selnotec.domain.model.system.DatabaseProfile;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all upgrade tasks.
 */
public abstract class AbstractUpgradeTask
    implements IUpgradeTask
{
  private static final Logger log = LoggerFactory.getLogger( AbstractUpgradeTask.class );

  protected Connection connection;
  protected DatabaseProfile databaseProfile;

  @Override
  public void execute()
      throws UpgradeTaskException
  {
    log.info( "Executing upgrade task: {}", getClass().getName() );
    StopWatch sw = new StopWatch().start();

    // If this throws, the exception propagates and neither the success message nor the elapsed
    // time is logged.
    executeInternal();

    log.info( "Successfully finished executing task: {}. Time taken: {}", getClass().getName(), sw.stop().getFormattedElapsedTime() );
  }

  @Override
  public void setConnection( Connection connection )
  {
    this.connection = connection;
  }

  @Override
  public void setDatabaseProfile( DatabaseProfile databaseProfile )
  {
    this.databaseProfile = databaseProfile;
  }

  /**
   * Subclasses should execute the actual task in this method.
   */
  protected abstract void executeInternal()
      throws UpgradeTaskException;
}
