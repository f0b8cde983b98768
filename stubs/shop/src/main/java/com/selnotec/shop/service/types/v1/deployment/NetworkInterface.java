/*
 * Stand-in for the maker's licence activation web-service client (not available): a network interface of an installation.
 */
package com.selnotec.shop.service.types.v1.deployment;

/**
 * A network interface of an installation.
 */
public class NetworkInterface
{
  private String macAddress;
  private String ipAddress;

  public NetworkInterface withMacAddress( String value )
  {
    this.macAddress = value;
    return this;
  }

  public NetworkInterface withIpAddress( String value )
  {
    this.ipAddress = value;
    return this;
  }
}
