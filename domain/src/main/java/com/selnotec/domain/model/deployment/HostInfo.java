/*
 * Describes the host by name and a list of network interfaces. The list has no setter: it is
 * created empty on first access, and callers add to it directly or through withNetworkInterface,
 * which appends its arguments in order and keeps duplicates.
 */
package com.selnotec.domain.model.deployment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host and its network interfaces.
 */
public class HostInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String name;
  private List<NetworkInterface> networkInterface;

  public String getName()
  {
    return name;
  }


  public void setName( String value )
  {
    this.name = value;
  }


  public HostInfo withName( String value )
  {
    setName( value );
    return this;
  }


  /**
   * Returns the live list; it is created on first access.
   */
  public List<NetworkInterface> getNetworkInterface()
  {
    if ( networkInterface == null )
    {
      networkInterface = new ArrayList<NetworkInterface>();
    }
    return networkInterface;
  }


  public HostInfo withNetworkInterface( NetworkInterface... values )
  {
    getNetworkInterface().addAll( Arrays.asList( values ) );
    return this;
  }
}
