/*
 * Holds one agent configuration property as a name and a string value, set through plain setters
 * or through chaining with methods that return this.
 */
package com.selnotec.domain.model.agent;

/**
 * One configuration property of the agent.
 */
public class AgentConfigurationProperty
{
  private String name;

  private String value;

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue( String value )
  {
    this.value = value;
  }

  public AgentConfigurationProperty withName( String name )
  {
    setName( name );
    return this;
  }

  public AgentConfigurationProperty withValue( String value )
  {
    setValue( value );
    return this;
  }
}
