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
 * the {@code timeZone} application configuration property to that value.
 */
public class SetApplicationTimeZoneTask
    extends AbstractUpgradeTask
{
  private static final Logger log = LoggerFactory.getLogger( SetApplicationTimeZoneTask.class );

  private static final String TIMEZONE_CONFIG_PROPERTY_NAME = "timeZone";

  /**
   * Uses the JVM default zone at the moment the upgrade runs, so the stored value depends on the
   * host's settings.
   */
  @Override
  protected void executeInternal()
      throws UpgradeTaskException
  {
    // obtain the current timezone configured for the JVM runtime
    TimeZone defaultTimeZone = TimeZone.getDefault();
    updateApplicationTimeZone( defaultTimeZone );
  }

  /**
   * Updates value of the {@code timeZone} application configuration property.
   *
   * @param timeZone timezone.
   */
  private void updateApplicationTimeZone( TimeZone timeZone )
  {
    log.info( "Setting value of '{}' application configuration property to: {}", TIMEZONE_CONFIG_PROPERTY_NAME, timeZone.getID() );

    PreparedStatement pstat = null;
    try
    {
      // Matches rows by property name only. If no timeZone row exists, nothing is inserted and the
      // logged count is 0.
      pstat = connection.prepareStatement( "update qd_application_cfg set value=? where name=?" );

      // The zone ID is stored as returned by getID, for example "Europe/Prague" or "GMT+01:00".
      pstat.setString( 1, timeZone.getID() );
      pstat.setString( 2, TIMEZONE_CONFIG_PROPERTY_NAME );

      int updateCount = pstat.executeUpdate();
      log.info( "Number of updated records: {}", updateCount );
    }
    catch ( SQLException e )
    {
      throw new UpgradeTaskException( "Error setting value of '" + TIMEZONE_CONFIG_PROPERTY_NAME + "' application configuration property to: " + timeZone.getID(), e );
    }
    finally
    {
      DbUtils.close( connection );
      DbUtils.close( pstat );
    }
  }
}
