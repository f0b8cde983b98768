/*
 * Reads typed values of per-connection configuration entries, and merges supplied entries into a
 * connection's entry list using the scheduler master entries as the source of value types and
 * defaults. Every typed getter goes through getEntryValue, which loads the connection through the
 * DAO, scans its entries by name and converts the stored string. getDateFormat builds on this and
 * also reads the connection's "timeZone" entry through getTimeZone, which falls back to
 * CommonConst.TIME_ZONE_UTC for unknown IDs. Most methods use connectionDao, so it must be
 * injected before any call.
 */
package com.selnotec.core.connection;

import com.selnotec.common.CommonConst;
import com.selnotec.common.CommonUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.dao.connection.ConnectionDao;
import com.selnotec.domain.model.config.ConfigEntry;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.config.MasterConfigEntry;
import com.selnotec.domain.model.config.SchedulerConnectionMasterConfigEntry;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class ConnectionConfigService extends AbstractService implements IConnectionConfigService
{
  private static final Logger log = LoggerFactory.getLogger( ConnectionConfigService.class );

  private ConnectionDao connectionDao;

  @Override
  public void applySchedulerConnectionMasterChanges( Map<String, Object> changes, SchedulerType schedulerType )
  {
    List<SchedulerConnectionMasterConfigEntry> entries = connectionDao.getSchedulerConnectionMasterConfigEntries( schedulerType );

    for ( MasterConfigEntry entry : entries )
    {
      String name = entry.getName();

      // Names missing from changes keep their current value, and keys in changes with no matching
      // master entry are ignored.
      if ( changes.containsKey( name ) )
      {
        entry.setValue( CommonUtils.safeToString( changes.get( name ) ) );
      }
    }

    connectionDao.updateSchedulerConnectionMasterConfigEntries( entries, schedulerType );
  }

  @Override
  public Boolean getBoolean( String name, Long connectionId )
  {
    // Boolean.valueOf gives true only for "true" in any letter case, so "yes", "1" or a null value
    // all read as false.
    return getEntryValue( name, Boolean.class, connectionId );
  }

  @Override
  public DateFormat getDateFormat( String name, Locale locale, Long connectionId )
  {
    String dateFormatStr = getEntryValue( name, String.class, connectionId );

    try
    {
      // A malformed pattern makes SimpleDateFormat throw IllegalArgumentException, which is
      // wrapped below with the offending value.
      SimpleDateFormat dateFormat = new SimpleDateFormat( dateFormatStr, locale );
      // The zone is always read from the entry named "timeZone", whatever name was passed. That
      // loads the connection a second time, and a connection without that entry makes the whole
      // call throw ServiceException.
      dateFormat.setTimeZone( getTimeZone( "timeZone", connectionId ) );

      return dateFormat;
    }
    catch ( IllegalArgumentException e )
    {
      throw new ServiceException( "Invalid value (" + dateFormatStr + ") of connection configuration entry: " + name, e );
    }
  }

  @Override
  public Double getDouble( String name, Long connectionId )
  {
    return getEntryValue( name, Double.class, connectionId );
  }

  @Override
  public Collection<ConnectionConfigEntry> getEntries( Long connectionId )
  {
    Connection connection = connectionDao.getConnection( connectionId );
    if ( connection == null )
    {
      throw new ServiceException( "Connection with ID: " + connectionId + " not found." );
    }

    connectionDao.initialize( connection.getConfigEntry() ); // initialize collection
    return connection.getConfigEntry();
  }

  @Override
  public ConnectionConfigEntry getEntry( String name, Long connectionId )
  {
    return connectionDao.getConfigEntry( name, connectionId );
  }

  @Override
  public Integer getInteger( String name, Long connectionId )
  {
    return getEntryValue( name, Integer.class, connectionId );
  }

  @Override
  public Collection<SchedulerConnectionMasterConfigEntry> getSchedulerConnectionMasterEntries( SchedulerType schedulerType )
  {
    return connectionDao.getSchedulerConnectionMasterConfigEntries( schedulerType );
  }

  @Override
  public SchedulerConnectionMasterConfigEntry getSchedulerConnnectionMasterEntry( String name, SchedulerType schedulerType )
  {
    return connectionDao.getSchedulerConnectionMasterConfigEntry( name, schedulerType );
  }

  @Override
  public String getString( String name, Long connectionId )
  {
    return getEntryValue( name, String.class, connectionId );
  }

  @Override
  public TimeZone getTimeZone( String name, Long connectionId )
  {
    String timeZoneId = getEntryValue( name, String.class, connectionId );

    // Matching against the known IDs first matters because TimeZone.getTimeZone returns GMT for an
    // unknown ID instead of failing. For example, "Europe/Paris" matches and is returned, while a
    // misspelled ID or a null value matches nothing and falls through to the fallback.
    for ( String id : TimeZone.getAvailableIDs() )
    {
      if ( id.equals( timeZoneId ) )
      {
        return TimeZone.getTimeZone( timeZoneId );
      }
    }

    TimeZone fallbackTimeZone = CommonConst.TIME_ZONE_UTC;
    log.warn( "Time zone with ID: {} is not available, returning time zone: {}", timeZoneId, fallbackTimeZone );

    return fallbackTimeZone;
  }

  @Required
  public void setConnectionDao( ConnectionDao connectionDao )
  {
    this.connectionDao = connectionDao;
  }

  @Override
  public void updateEntries( Collection<? extends ConfigEntry> sourceEntries, Long targetConnectionId )
  {
    Connection targetConnection = connectionDao.getConnection( targetConnectionId );

    if ( targetConnection == null )
    {
      throw new ServiceException( "Connection with ID: " + targetConnectionId + " not found." );
    }

    // The overload below does the merge; this one only resolves the ID and rejects unknown
    // connections.
    updateEntries( sourceEntries, targetConnection );
  }

  @Override
  public <T extends Connection> void updateEntries( Collection<? extends ConfigEntry> sourceEntries,
                                                    T targetConnection )
  {
    // target config entries are modifiable
    Collection<ConnectionConfigEntry> targetEntries = targetConnection.getConfigEntry();

    // Name-keyed view of the target entries. If two entries share a name, the later one wins here.
    Map<String, ConnectionConfigEntry> targetEntryMap = new HashMap<String, ConnectionConfigEntry>();

    for ( ConnectionConfigEntry targetEntry : targetEntries )
    {
      targetEntryMap.put( targetEntry.getName(), targetEntry );
    }

    // Only scheduler connections are handled. Any other type throws before any target entry is
    // changed.
    if ( targetConnection instanceof SchedulerConnection )
    {
      Collection<? extends MasterConfigEntry> masterEntries = getSchedulerConnectionMasterEntries(
          ( (SchedulerConnection) targetConnection ).getSchedulerType() );

      Map<String, MasterConfigEntry> masterEntryMap = new HashMap<String, MasterConfigEntry>();
      for ( MasterConfigEntry masterEntry : masterEntries )
      {
        masterEntryMap.put( masterEntry.getName(), masterEntry );
      }

      // Entries are applied in source order. A source name with no master entry throws at that
      // point, and the source entries handled before it stay applied.
      for ( ConfigEntry sourceEntry : sourceEntries )
      {
        MasterConfigEntry masterEntry = masterEntryMap.get( sourceEntry.getName() );

        if ( masterEntry == null )
        {
          throw new ServiceException( "Missing master connection configuration entry " +
              "with name: " + sourceEntry.getName() );
        }

        ConnectionConfigEntry targetEntry = targetEntryMap.get( sourceEntry.getName() );

        if ( targetEntry == null )
        {
          // A new entry takes its value from the source and its type and default from the master.
          targetEntry = new ConnectionConfigEntry()
              .withConnection( targetConnection )
              .withName( sourceEntry.getName() )
              .withValue( sourceEntry.getValue() )
              .withValueType( masterEntry.getValueType() )
              .withDefaultValue( masterEntry.getValue() );

          targetEntries.add( targetEntry );
          // Registering the new entry makes a repeated source name update it instead of adding a
          // duplicate, and makes the fill-in loop skip it.
          targetEntryMap.put( targetEntry.getName(), targetEntry );
        }
        else
        {
          // The name is kept. The value is overwritten from the source, and the type and default
          // are refreshed from the master.
          targetEntry.withConnection( targetConnection )
              .withValue( sourceEntry.getValue() )
              .withValueType( masterEntry.getValueType() )
              .withDefaultValue( masterEntry.getValue() );
        }
      }

      // fill in missing entries with master configuration entries

      for ( MasterConfigEntry masterEntry : masterEntryMap.values() )
      {
        // Example: with master entries {a, b, c}, target entries {a} and source entries {b}, a is
        // left untouched, b is created from the source, and c is created here with the master
        // value as both value and default.
        if ( !targetEntryMap.containsKey( masterEntry.getName() ) )
        {
          ConnectionConfigEntry targetEntry = new ConnectionConfigEntry()
              .withConnection( targetConnection )
              .withName( masterEntry.getName() )
              .withValue( masterEntry.getValue() )
              .withValueType( masterEntry.getValueType() )
              .withDefaultValue( masterEntry.getValue() );

          targetEntries.add( targetEntry );
          targetEntryMap.put( targetEntry.getName(), targetEntry );
        }
      }
    }
    else
    {
      throw new ServiceException( "Unexpected connection type: " + targetConnection.getClass().getName() );
    }
  }

  private <T> T getEntryValue( String name, Class<T> valueType, Long connectionId )
  {
    // The connection is fetched again on every typed read, so each getter call reflects the stored
    // state.
    Connection connection = connectionDao.getConnection( connectionId );

    if ( connection == null )
    {
      throw new ServiceException( "Connection with ID: " + connectionId + " not found." );
    }

    return getEntryValue( name, valueType, connection );
  }

  private <T> T getEntryValue( String name, Class<T> valueType, Connection connection )
  {
    List<ConnectionConfigEntry> entries = connection.getConfigEntry();

    for ( ConnectionConfigEntry entry : entries )
    {
      // The first entry with the matching name decides the result, and its type conversion runs
      // only then.
      if ( entry.getName().equals( name ) )
      {
        if ( valueType.equals( Boolean.class ) )
        {
          return (T) Boolean.valueOf( entry.getValue() );
        }
        else if ( valueType.equals( Double.class ) )
        {
          try
          {
            // Double.valueOf throws NullPointerException for a null value, so both exceptions are
            // wrapped.
            return (T) Double.valueOf( entry.getValue() );
          }
          catch ( NumberFormatException | NullPointerException e )
          {
            throw new ServiceException( "Invalid value (" + entry.getValue() +
                ") of connection configuration entry: " + name, e );
          }
        }
        else if ( valueType.equals( Integer.class ) )
        {
          try
          {
            // Integer.valueOf throws NumberFormatException for null as well as for text such as
            // "1.5", so this single catch covers both.
            return (T) Integer.valueOf( entry.getValue() );
          }
          catch ( NumberFormatException e )
          {
            throw new ServiceException( "Invalid value (" + entry.getValue() +
                ") of connection configuration entry: " + name, e );
          }
        }
        else if ( valueType.equals( String.class ) )
        {
          // Returned unchanged, which can be null.
          return (T) entry.getValue();
        }
        else
        {
          // Reached only when an entry with the name exists. A missing name throws the "not
          // defined" error below instead.
          throw new ServiceException( "Requested unsupported type: " + valueType.getName() +
              " of connection configuration entry." );
        }
      }
    }

    throw new ServiceException( "Connection configuration entry: " + name + " not defined for connection ID: " +
        connection.getId() );
  }
}
