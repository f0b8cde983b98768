package com.selnotec.domain.model.agent;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of the agent: its properties.
 */
public class AgentConfiguration
{
  private List<AgentConfigurationProperty> property;

  /**
   * @return the live list of configuration properties, created when first asked for.
   */
  public List<AgentConfigurationProperty> getProperty()
  {
    if ( property == null )
    {
      property = new ArrayList<>();
    }
    return property;
  }
}
