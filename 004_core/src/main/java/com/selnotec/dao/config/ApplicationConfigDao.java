package com.selnotec.dao.config;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.config.ApplicationMasterConfigEntry;

import java.util.Collection;
import java.util.List;

/**
 * Application settings ({@code qd_application_cfg}) and their master settings
 * ({@code qd_application_master_cfg}), keyed by name.
 */
public class ApplicationConfigDao
  extends AbstractDao
{
  /**
   * Returns all settings in a list that the caller may change.
   */
  public List<ApplicationConfigEntry> getEntries()
  {
    return getSession().createQuery( "from ApplicationConfigEntry", ApplicationConfigEntry.class ).list();
  }

  /**
   * Returns the setting of the given name, or null.
   */
  public ApplicationConfigEntry getEntry( String name )
  {
    return getSession().get( ApplicationConfigEntry.class, name );
  }

  /**
   * Writes the given settings; entries not loaded in this transaction are merged into the stored
   * ones of their names.
   */
  public void updateEntries( Collection<ApplicationConfigEntry> entries )
  {
    for ( ApplicationConfigEntry entry : entries )
    {
      update( entry );
    }
  }

  /**
   * Returns all master settings in a list that the caller may change.
   */
  public List<ApplicationMasterConfigEntry> getMasterEntries()
  {
    return getSession().createQuery( "from ApplicationMasterConfigEntry", ApplicationMasterConfigEntry.class ).list();
  }

  /**
   * Returns the master setting of the given name, or null.
   */
  public ApplicationMasterConfigEntry getMasterEntry( String name )
  {
    return getSession().get( ApplicationMasterConfigEntry.class, name );
  }

  /**
   * Writes the given master settings, as {@link #updateEntries(Collection)}.
   */
  public void updateMasterEntries( Collection<ApplicationMasterConfigEntry> entries )
  {
    for ( ApplicationMasterConfigEntry entry : entries )
    {
      update( entry );
    }
  }

  private void update( Object entry )
  {
    if ( !getSession().contains( entry ) )
    {
      getSession().merge( entry );
    }
  }
}
