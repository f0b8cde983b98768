/*
 * Reads configuration entries through a ConfigDao and turns their text into typed values. Each
 * typed getter goes through getRawValue, which throws ServiceException for an unknown key and
 * prefers the stored value over the default. Listing and updating entries pass straight to the
 * DAO, which must be injected before any call.
 */
package com.selnotec.core.config;

import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.dao.config.ConfigDao;
import com.selnotec.domain.model.config.ConfigEntry;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class ConfigService extends AbstractService implements IConfigService
{
  private static final Logger log = LoggerFactory.getLogger( ConfigService.class );

  private ConfigDao configDao;

  @Required
  public void setConfigDao( ConfigDao configDao )
  {
    this.configDao = configDao;
  }

  @Override
  public String getString( String key )
  {
    return getRawValue( key );
  }

  @Override
  public Integer getInteger( String key )
  {
    String rawValue = getRawValue( key );
    try
    {
      // A null raw value also lands in the catch, because Integer.valueOf(null) throws
      // NumberFormatException.
      return Integer.valueOf( rawValue );
    }
    catch ( NumberFormatException e )
    {
      throw new ServiceException( "Invalid value (" + rawValue + ") of configuration entry: " + key, e );
    }
  }

  @Override
  public Double getDouble( String key )
  {
    String rawValue = getRawValue( key );
    try
    {
      // Double.valueOf(null) throws NullPointerException rather than NumberFormatException, so
      // both are caught here. For example, "1.5" gives 1.5.
      return Double.valueOf( rawValue );
    }
    catch ( NumberFormatException | NullPointerException e )
    {
      throw new ServiceException( "Invalid value (" + rawValue + ") of configuration entry: " + key, e );
    }
  }

  @Override
  public Boolean getBoolean( String key )
  {
    String rawValue = getRawValue( key );
    // This never throws: only "true" in any letter case gives true, and any other text or null
    // gives false.
    return Boolean.valueOf( rawValue );
  }

  @Override
  public ConfigEntry getEntry( String key )
  {
    return configDao.getEntry( key );
  }

  @Override
  public Collection<ConfigEntry> getEntries()
  {
    return configDao.getEntries();
  }

  @Override
  public void updateEntries( Collection<ConfigEntry> entries )
  {
    configDao.updateEntries( entries );
  }

  private String getRawValue( String key )
  {
    ConfigEntry entry = getEntry( key );
    if ( entry == null )
    {
      throw new ServiceException( "Configuration entry " + key + " does not exist." );
    }

    // The stored value wins over the default. A null value with default "UTC" gives "UTC", and if
    // both are null the result is null.
    return entry.getValue() == null ? entry.getDefaultValue() : entry.getValue();
  }
}
