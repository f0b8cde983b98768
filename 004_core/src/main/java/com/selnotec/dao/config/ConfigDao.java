package com.selnotec.dao.config;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.config.ConfigEntry;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The settings as the older {@code ConfigService} reads them: the application settings
 * ({@code qd_application_cfg}).
 */
public class ConfigDao
  extends AbstractDao
{
  /**
   * Returns the setting of the given name, or null.
   */
  public ConfigEntry getEntry( String name )
  {
    return getSession().get( ApplicationConfigEntry.class, name );
  }

  /**
   * Returns all settings.
   */
  public Collection<ConfigEntry> getEntries()
  {
    return new ArrayList<ConfigEntry>( getSession().createQuery( "from ApplicationConfigEntry", ApplicationConfigEntry.class ).list() );
  }

  /**
   * Writes the values of the given settings to the stored settings of their names.
   */
  public void updateEntries( Collection<ConfigEntry> entries )
  {
    for ( ConfigEntry entry : entries )
    {
      ApplicationConfigEntry storedEntry = getSession().get( ApplicationConfigEntry.class, entry.getName() );
      if ( storedEntry != entry && storedEntry != null )
      {
        entry.copyTo( storedEntry );
      }
    }
  }
}
