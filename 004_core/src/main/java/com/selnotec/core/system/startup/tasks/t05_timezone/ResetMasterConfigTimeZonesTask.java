/*
 * Sets the 'timeZone' configuration values to the JVM's default time zone ID at startup. These are
 * the application master config value, the default of the application config entry, the Quartz
 * scheduler connection master config, and the entry default of each connection. Each update is
 * saved through the config services right after it is made, in that order. A connection that is
 * not a SchedulerConnection aborts the task with a StartupTaskException, which the startup task
 * manager rethrows because the task is critical; updates made before that point are not undone
 * here.
 */
package com.selnotec.core.system.startup.tasks.t05_timezone;

import com.selnotec.core.config.IApplicationConfigService;
import com.selnotec.core.connection.IConnectionConfigService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.system.startup.IStartupTask;
import com.selnotec.core.system.startup.StartupTaskException;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class ResetMasterConfigTimeZonesTask implements IStartupTask
{
  private static final Logger log = LoggerFactory.getLogger( ResetMasterConfigTimeZonesTask.class );

  private IApplicationConfigService applicationConfigService;
  private IConnectionConfigService connectionConfigService;
  private IConnectionManagementService connectionManagementService;

  public void execute() throws StartupTaskException
  {
    // Read once so that every update below uses the same ID, for example "Europe/Berlin";
    // getDescription reads the default again each time it is called.
    TimeZone defaultTimeZone = TimeZone.getDefault();

    log.info( "Setting value of application master config property: '{}' to: {}", "timeZone", defaultTimeZone.getID() );

    Map<String, Object> appMasterConfigChanges = new HashMap<String, Object>();
    appMasterConfigChanges.put( "timeZone", defaultTimeZone.getID() );
    applicationConfigService.applyMasterChanges( appMasterConfigChanges );

    log.info( "Setting default value of application config property: '{}' to: {}", "timeZone", defaultTimeZone.getID() );

    ApplicationConfigEntry appConfigEntry = applicationConfigService.getEntry( "timeZone" );
    // Besides the master value, the entry's default is changed and saved through updateEntry, so
    // both hold the same ID.
    appConfigEntry.setDefaultValue( defaultTimeZone.getID() );
    applicationConfigService.updateEntry( appConfigEntry );

    // update scheduler master connection config time zone
    log.info( "Setting value of Quartz scheduler connection master config property: '{}' to: {}", "timeZone", defaultTimeZone.getID() );

    Map<String, Object> schedConnectionConfigChanges = new HashMap<String, Object>();
    schedConnectionConfigChanges.put( "timeZone", defaultTimeZone.getID() );
    connectionConfigService.applySchedulerConnectionMasterChanges( schedConnectionConfigChanges, SchedulerType.QUARTZ );

    List<Connection> connections = connectionManagementService.getAllConnections();
    // An empty connection list skips the loop, leaving only the master values changed.
    for ( Connection connection : connections )
    {
      if ( connection instanceof SchedulerConnection )
      {
        log.info( "Setting default value of Quartz scheduler connection config property: '{}' to: {} for connection ID: {}",
                  new Object[] {"timeZone", defaultTimeZone.getID(), connection.getId()} );

        ConnectionConfigEntry configEntry = connectionConfigService.getEntry( "timeZone", connection.getId() );
        configEntry.setDefaultValue( defaultTimeZone.getID() );
        // updateEntries takes a collection, so the single entry is wrapped in a one-element set
        // and saved for this connection's ID.
        connectionConfigService.updateEntries( Collections.singleton( configEntry ), connection.getId() );
      }
      else
      {
        // Every connection is expected to be a scheduler connection; any other type stops the loop
        // there, so later connections keep their old default.
        throw new StartupTaskException( "Unexpected connection type: " + connection.getClass().getName() );
      }
    }
  }

  public String getDescription()
  {
    return "Updates the values of all 'timeZone' application and scheduler connection configuration properties to the current system time zone: " + TimeZone.getDefault().getID();
  }

  public boolean isCritical()
  {
    // Critical, so a failure here makes the startup task manager rethrow it and skip the remaining
    // tasks.
    return true;
  }

  @Required
  public void setApplicationConfigService( IApplicationConfigService applicationConfigService )
  {
    this.applicationConfigService = applicationConfigService;
  }

  @Required
  public void setConnectionConfigService( IConnectionConfigService connectionConfigService )
  {
    this.connectionConfigService = connectionConfigService;
  }

  @Required
  public void setConnectionManagementService( IConnectionManagementService connectionManagementService )
  {
    this.connectionManagementService = connectionManagementService;
  }
}
