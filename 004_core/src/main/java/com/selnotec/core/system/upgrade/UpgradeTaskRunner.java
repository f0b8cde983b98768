package com.selnotec.core.system.upgrade;

import com.selnotec.domain.model.system.DatabaseProfile;
import com.selnotec.domain.model.system.task.upgrade.UpgradeTask;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs, when the context creates it, the upgrade tasks that the database has not had yet, in list
 * order, each once with its own connection, and records each in {@code qd_upgrade_task} when it
 * has finished. A failing task stops the run and the start.
 */
public class UpgradeTaskRunner
    implements InitializingBean
{
  private static final Logger log = LoggerFactory.getLogger( UpgradeTaskRunner.class );

  private DataSource dataSource;
  private DatabaseProfile databaseProfile;
  private List<UpgradeTask> tasks;

  @Override
  public void afterPropertiesSet()
      throws SQLException
  {
    JdbcTemplate jdbc = new JdbcTemplate( dataSource );
    Set<String> executed = new HashSet<String>( jdbc.queryForList( "select class_name from qd_upgrade_task", String.class ) );

    for ( UpgradeTask task : tasks )
    {
      if ( executed.contains( task.getClassName() ) )
      {
        continue;
      }

      log.info( "Executing database upgrade task: {}", task.getClassName() );

      // the tasks close the connection themselves; closing it again does nothing
      try ( Connection connection = dataSource.getConnection() )
      {
        new UpgradeTaskExecutor( task, databaseProfile, connection ).execute();
      }

      jdbc.update( "insert into qd_upgrade_task (class_name, executed_at) values (?, ?)",
                   task.getClassName(), new Timestamp( System.currentTimeMillis() ) );
    }
  }

  @Required
  public void setDataSource( DataSource dataSource )
  {
    this.dataSource = dataSource;
  }

  @Required
  public void setDatabaseProfile( DatabaseProfile databaseProfile )
  {
    this.databaseProfile = databaseProfile;
  }

  @Required
  public void setTasks( List<UpgradeTask> tasks )
  {
    this.tasks = tasks;
  }
}
