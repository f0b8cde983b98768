/*
 * Carries the version, edition and configuration that the agent reports. Each with method calls
 * the matching setter and returns the same instance, so an AgentInfo can be filled in one chained
 * expression.
 */
package com.selnotec.domain.model.agent;

import com.selnotec.domain.model.common.Version;

/**
 * What the agent reports about itself: its version, edition and configuration.
 */
public class AgentInfo
{
  private Version version;

  private String edition;

  /**
   * Stored and returned as given, so it stays null until set; unlike AgentConfiguration's own
   * property list, it is not created on first access.
   */
  private AgentConfiguration configuration;

  public Version getVersion()
  {
    return version;
  }

  public void setVersion( Version version )
  {
    this.version = version;
  }

  public String getEdition()
  {
    return edition;
  }

  public void setEdition( String edition )
  {
    this.edition = edition;
  }

  public AgentConfiguration getConfiguration()
  {
    return configuration;
  }

  public void setConfiguration( AgentConfiguration configuration )
  {
    this.configuration = configuration;
  }

  public AgentInfo withVersion( Version version )
  {
    setVersion( version );
    return this;
  }

  public AgentInfo withEdition( String edition )
  {
    setEdition( edition );
    return this;
  }

  public AgentInfo withConfiguration( AgentConfiguration configuration )
  {
    setConfiguration( configuration );
    return this;
  }
}
