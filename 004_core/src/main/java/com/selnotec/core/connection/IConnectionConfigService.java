/*
 * Contract for connection configuration: typed reads of a named entry for a connection ID, listing
 * or looking up entries, reading and changing the master entries of a scheduler type, and merging
 * entries into a connection either by ID or by an already loaded connection.
 */
package com.selnotec.core.connection;

import com.selnotec.core.IService;
import com.selnotec.domain.model.config.ConfigEntry;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.config.SchedulerConnectionMasterConfigEntry;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public interface IConnectionConfigService extends IService
{
  /**
   * Values in the map are keyed by master entry name and applied to the master entries of the
   * given scheduler type.
   */
  void applySchedulerConnectionMasterChanges( Map<String, Object> changes, SchedulerType schedulerType );

  Boolean getBoolean( String name, Long connectionId );

  DateFormat getDateFormat( String name, Locale locale, Long connectionId );

  Double getDouble( String name, Long connectionId );

  Collection<ConnectionConfigEntry> getEntries( Long connectionId );

  ConnectionConfigEntry getEntry( String name, Long connectionId );

  Integer getInteger( String name, Long connectionId );

  Collection<SchedulerConnectionMasterConfigEntry> getSchedulerConnectionMasterEntries( SchedulerType schedulerType );

  SchedulerConnectionMasterConfigEntry getSchedulerConnnectionMasterEntry( String name, SchedulerType schedulerType );

  String getString( String name, Long connectionId );

  TimeZone getTimeZone( String name, Long connectionId );

  /**
   * The ID form must resolve to an existing connection, and then behaves like the overload that
   * takes the connection.
   */
  void updateEntries( Collection<? extends ConfigEntry> sourceEntries, Long targetConnectionId );

  <T extends Connection> void updateEntries( Collection<? extends ConfigEntry> sourceEntries,
                                             T targetConnection );
}
