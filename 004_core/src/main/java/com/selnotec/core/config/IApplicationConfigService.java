package com.selnotec.core.config;

import com.selnotec.core.IService;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.config.ApplicationMasterConfigEntry;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Application master and user configuration service.
 */
public interface IApplicationConfigService extends IService
{
  /**
   * Applies the specified changes to the current set of application configuration entries.
   *
   * @param changes a map of changes to apply; map keys = application configuration entry names, map
   * values = their new values.
   */
  void applyChanges( Map<String, Object> changes );

  /**
   * Applies the specified changes to the current set of application master configuration entries.
   *
   * @param changes a map of changes to apply; map keys = application master configuration entry names, map
   * values = their new values.
   */
  void applyMasterChanges( Map<String, Object> changes );

  /**
   * Returns the Boolean value of the given application configuration entry.
   *
   * @param name an application configuration entry name.
   *
   * @return a Boolean value of the application configuration entry.
   */
  Boolean getBoolean( String name );

  /**
   * Returns the date format of the given application configuration entry.
   *
   * @param name an application configuration entry name.
   * @param locale a locale for the date format to use.
   *
   * @return the date format of the given application configuration entry.
   */
  DateFormat getDateFormat( String name,
                            Locale locale );

  /**
   * Returns the Double value of the given application configuration entry.
   *
   * @param name an application configuration entry name.
   *
   * @return a Double value of the application configuration entry.
   */
  Double getDouble( String name );

  /**
   * Returns all application configuration entries.
   *
   * @return a list of all application configuration entries.
   */
  Collection<ApplicationConfigEntry> getEntries();

  /**
   * Returns the application configuration entry with the given name.
   *
   * @param name an application configuration entry name.
   *
   * @return the application configuration entry with the given name or {@code null}
   * if an entry with the given name doesn't exists.
   */
  ApplicationConfigEntry getEntry( String name );

  /**
   * Returns the Integer value of the given application configuration entry.
   *
   * @param name an application configuration entry name.
   *
   * @return a Integer value of the application configuration entry.
   */
  Integer getInteger( String name );

  /**
   * Returns all application master configuration entries.
   *
   * @return a list of all application master configuration entries.
   */
  Collection<ApplicationMasterConfigEntry> getMasterEntries();

  /**
   * Returns the application master configuration entry with the given name.
   *
   * @param name an application configuration entry name.
   *
   * @return the application master configuration entry with the given name or
   * {@code null} if an entry with the given name doesn't exists.
   */
  ApplicationMasterConfigEntry getMasterEntry( String name );

  /**
   * Returns the String value of the given application configuration entry.
   *
   * @param name an application configuration entry name.
   *
   * @return a String value of the application configuration entry.
   */
  String getString( String name );

  /**
   * Returns the time zone of the given application configuration entry.
   *
   * @param name an application configuration entry name.
   *
   * @return the time zone of the given application configuration entry.
   */
  TimeZone getTimeZone( String name );

  /**
   * Updates the application configuration entry.
   *
   * @param entry an application configuration entry to update.
   */
  void updateEntry( ApplicationConfigEntry entry );

  /**
   * Updates the application master configuration entry.
   *
   * @param entry an application master configuration entry to update.
   */
  void updateMasterEntry( ApplicationMasterConfigEntry entry );
}
