/*
 * Describes the running Java virtual machine: process id, Java vendor and versions, the VM's own
 * name, vendor and version, and a locale and time zone. Every field is a plain value set through a
 * setter or a chainable wither that returns this instance, with no checks and no derivation
 * between fields.
 */
package com.selnotec.domain.model.deployment;

import com.selnotec.domain.model.common.Locale;
import com.selnotec.domain.model.common.TimeZone;

import java.io.Serializable;

/**
 * The Java virtual machine.
 */
public class JvmInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Integer, so an unknown process id stays null instead of reading as 0.
   */
  private Integer pid;
  private String vendor;
  private String version;
  /**
   * A second version string beside version; the two are stored independently and neither is
   * parsed.
   */
  private String runtimeVersion;
  private String vmName;
  private String vmVendor;
  private String vmVersion;
  private Locale locale;
  private TimeZone timeZone;

  public Integer getPid()
  {
    return pid;
  }


  public void setPid( Integer value )
  {
    this.pid = value;
  }


  public JvmInfo withPid( Integer value )
  {
    setPid( value );
    return this;
  }


  public String getVendor()
  {
    return vendor;
  }


  public void setVendor( String value )
  {
    this.vendor = value;
  }


  public JvmInfo withVendor( String value )
  {
    setVendor( value );
    return this;
  }


  public String getVersion()
  {
    return version;
  }


  public void setVersion( String value )
  {
    this.version = value;
  }


  public JvmInfo withVersion( String value )
  {
    setVersion( value );
    return this;
  }


  public String getRuntimeVersion()
  {
    return runtimeVersion;
  }


  public void setRuntimeVersion( String value )
  {
    this.runtimeVersion = value;
  }


  public JvmInfo withRuntimeVersion( String value )
  {
    setRuntimeVersion( value );
    return this;
  }


  public String getVmName()
  {
    return vmName;
  }


  public void setVmName( String value )
  {
    this.vmName = value;
  }


  public JvmInfo withVmName( String value )
  {
    setVmName( value );
    return this;
  }


  public String getVmVendor()
  {
    return vmVendor;
  }


  public void setVmVendor( String value )
  {
    this.vmVendor = value;
  }


  public JvmInfo withVmVendor( String value )
  {
    setVmVendor( value );
    return this;
  }


  public String getVmVersion()
  {
    return vmVersion;
  }


  public void setVmVersion( String value )
  {
    this.vmVersion = value;
  }


  public JvmInfo withVmVersion( String value )
  {
    setVmVersion( value );
    return this;
  }


  public Locale getLocale()
  {
    return locale;
  }


  public void setLocale( Locale value )
  {
    this.locale = value;
  }


  public JvmInfo withLocale( Locale value )
  {
    setLocale( value );
    return this;
  }


  public TimeZone getTimeZone()
  {
    return timeZone;
  }


  public void setTimeZone( TimeZone value )
  {
    this.timeZone = value;
  }


  public JvmInfo withTimeZone( TimeZone value )
  {
    setTimeZone( value );
    return this;
  }
}
