/*
 * Stand-in for the maker's agent (not available): the agent configuration.
 */
package com.selnotec.agent.api.common.config;

import java.util.Properties;

/**
 * The agent's settings, read-only.
 */
public class Configuration
{
  private final Properties properties;

  public Configuration( Properties properties )
  {
    this.properties = properties;
  }

  /**
   * @return {@code true} only if the setting is present and is "true" (in any case).
   */
  public boolean getBoolean( String key )
  {
    return Boolean.parseBoolean( properties.getProperty( key ) );
  }

  /**
   * @return a copy of the settings.
   */
  public Properties getProperties()
  {
    return ( Properties ) properties.clone();
  }
}
