/*
 * Stand-in for the maker's licence activation web-service client (not available): the host of an installation.
 */
package com.selnotec.shop.service.types.v1.deployment;

import java.util.List;

/**
 * The host of an installation.
 */
public class HostInfo
{
  private String name;
  private List<NetworkInterface> networkInterface;

  public HostInfo withName( String value )
  {
    this.name = value;
    return this;
  }

  public HostInfo withNetworkInterface( List<NetworkInterface> value )
  {
    this.networkInterface = value;
    return this;
  }
}
