/*
 * Stand-in for the maker's licence activation web-service client (not available): the Java virtual machine of an installation.
 */
package com.selnotec.shop.service.types.v1.deployment;

import com.selnotec.shop.service.types.v1.common.Locale;
import com.selnotec.shop.service.types.v1.common.TimeZone;

/**
 * The Java virtual machine of an installation.
 */
public class JvmInfo
{
  private Integer pid;
  private String vendor;
  private String version;
  private String runtimeVersion;
  private String vmName;
  private String vmVendor;
  private String vmVersion;
  private Locale locale;
  private TimeZone timeZone;

  public JvmInfo withPid( Integer value )
  {
    this.pid = value;
    return this;
  }

  public JvmInfo withVendor( String value )
  {
    this.vendor = value;
    return this;
  }

  public JvmInfo withVersion( String value )
  {
    this.version = value;
    return this;
  }

  public JvmInfo withRuntimeVersion( String value )
  {
    this.runtimeVersion = value;
    return this;
  }

  public JvmInfo withVmName( String value )
  {
    this.vmName = value;
    return this;
  }

  public JvmInfo withVmVendor( String value )
  {
    this.vmVendor = value;
    return this;
  }

  public JvmInfo withVmVersion( String value )
  {
    this.vmVersion = value;
    return this;
  }

  public JvmInfo withLocale( Locale value )
  {
    this.locale = value;
    return this;
  }

  public JvmInfo withTimeZone( TimeZone value )
  {
    this.timeZone = value;
    return this;
  }
}
