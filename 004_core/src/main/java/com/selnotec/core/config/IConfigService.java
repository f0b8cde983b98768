/*
 * Declares the configuration service: typed lookups of an entry's value by key, reading one or all
 * entries, and saving a collection of entries.
 */
package com.selnotec.core.config;

import com.selnotec.core.IService;
import com.selnotec.domain.model.config.ConfigEntry;

import java.util.Collection;

public interface IConfigService extends IService
{
  public String getString( String key );

  public Integer getInteger( String key );

  public Double getDouble( String key );
  
  public Boolean getBoolean( String key );

  public ConfigEntry getEntry( String key );

  public Collection<ConfigEntry> getEntries();

  public void updateEntries( Collection<ConfigEntry> entries );
}
