/*
 * Pairs one MAC address with one IP address, both plain strings with no format check. HostInfo
 * keeps a list of these, so several addresses need several instances.
 */
package com.selnotec.domain.model.deployment;

import java.io.Serializable;

/**
 * An address of a network interface of the host.
 */
public class NetworkInterface
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String macAddress;
  private String ipAddress;

  public String getMacAddress()
  {
    return macAddress;
  }


  public void setMacAddress( String value )
  {
    this.macAddress = value;
  }


  public NetworkInterface withMacAddress( String value )
  {
    setMacAddress( value );
    return this;
  }


  public String getIpAddress()
  {
    return ipAddress;
  }


  public void setIpAddress( String value )
  {
    this.ipAddress = value;
  }


  public NetworkInterface withIpAddress( String value )
  {
    setIpAddress( value );
    return this;
  }
}
