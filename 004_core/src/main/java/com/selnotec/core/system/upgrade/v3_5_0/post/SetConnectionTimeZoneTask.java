package com.selnotec.core.system.upgrade.v3_5_0.post;

import com.selnotec.common.db.DbUtils;
import com.selnotec.core.system.upgrade.AbstractUpgradeTask;
import com.selnotec.core.system.upgrade.UpgradeTaskException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This upgrade task takes the timezone of the Java Virtual Machine that runs SelnoTec and updates
 * the {@code timeZone} connection configuration property of all registered connections to that value.
 */
public class SetConnectionTimeZoneTask
    extends AbstractUpgradeTask
{
  private static final Logger log = LoggerFactory.getLogger( SetConnectionTimeZoneTask.class );

  private static final String TIMEZONE_CONFIG_PROPERTY_NAME = "timeZone";

  @Override
  protected void executeInternal()
      throws UpgradeTaskException
  {
    // obtain the current timezone configured for the JVM runtime
    TimeZone defaultTimeZone = TimeZone.getDefault();
    updateConnectionTimeZone( defaultTimeZone );
  }

  /**
   * Updates value of the {@code timeZone} connection configuration property for all registered connections.
   *
   * @param timeZone timezone.
   */
  private void updateConnectionTimeZone( TimeZone timeZone )
  {
    log.info( "Setting value of '{}' configuration property of all registered scheduler connections to: {}", TIMEZONE_CONFIG_PROPERTY_NAME, timeZone.getID() );

    PreparedStatement pstat = null;
    try
    {
      // There is no connection filter, so every timeZone row is overwritten and existing
      // per-connection values are replaced. A connection without such a row does not get one.
      pstat = connection.prepareStatement( "update qd_connection_cfg set value=? where name=?" );

      pstat.setString( 1, timeZone.getID() );
      pstat.setString( 2, TIMEZONE_CONFIG_PROPERTY_NAME );

      int updateCount = pstat.executeUpdate();
      // The count equals the number of connections that already had a timeZone row.
      log.info( "Number of updated records: {}", updateCount );
    }
    catch ( SQLException e )
    {
      // Unchecked exception that carries the zone ID the task tried to write.
      throw new UpgradeTaskException( "Error setting value of '" + TIMEZONE_CONFIG_PROPERTY_NAME + "' configuration property of all registered scheduler connections to: " + timeZone.getID(), e );
    }
    finally
    {
      DbUtils.close( connection );
      DbUtils.close( pstat );
    }
  }
}
