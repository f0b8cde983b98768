/*
 * Describes one installation by licence serial number, host name, host IP address and JVM process
 * id, with a getter, a setter and a chaining with-method for each. Equality and hash code cover
 * all four values, so duplicates collapse in a hash set. The object is Java serializable.
 */
package com.selnotec.domain.model.net.licensecheck;

import java.io.Serializable;
import java.util.Objects;

/**
 * Another installation found to run with the same licence serial number.
 */
public class UnderLicensedInstallation
  implements Serializable
{
  /**
   * Fixed stream identity for Java serialization; a stream written with a different value fails to
   * deserialize.
   */
  private static final long serialVersionUID = 1L;

  private String serialNumber;
  private String hostName;
  private String hostIpAddress;
  private Integer jvmPid;

  public String getSerialNumber()
  {
    return serialNumber;
  }


  public void setSerialNumber( String value )
  {
    this.serialNumber = value;
  }


  public UnderLicensedInstallation withSerialNumber( String value )
  {
    setSerialNumber( value );
    return this;
  }


  public String getHostName()
  {
    return hostName;
  }


  public void setHostName( String value )
  {
    this.hostName = value;
  }


  public UnderLicensedInstallation withHostName( String value )
  {
    setHostName( value );
    return this;
  }


  public String getHostIpAddress()
  {
    return hostIpAddress;
  }


  public void setHostIpAddress( String value )
  {
    this.hostIpAddress = value;
  }


  public UnderLicensedInstallation withHostIpAddress( String value )
  {
    setHostIpAddress( value );
    return this;
  }


  public Integer getJvmPid()
  {
    return jvmPid;
  }


  public void setJvmPid( Integer value )
  {
    this.jvmPid = value;
  }


  public UnderLicensedInstallation withJvmPid( Integer value )
  {
    setJvmPid( value );
    return this;
  }


  /**
   * Equal when all four values are equal; the values are read through the getters, so a subclass
   * that delegates them compares by the delegated values.
   */
  @Override
  public boolean equals( Object obj )
  {
    if ( this == obj )
    {
      return true;
    }
    // Uses instanceof rather than getClass, so a subclass instance can equal a base instance
    // holding the same four values; a null argument also fails this test and gives false.
    if ( !( obj instanceof UnderLicensedInstallation ) )
    {
      return false;
    }
    UnderLicensedInstallation other = (UnderLicensedInstallation) obj;
    return Objects.equals( getSerialNumber(), other.getSerialNumber() ) &&
        Objects.equals( getHostName(), other.getHostName() ) &&
        Objects.equals( getHostIpAddress(), other.getHostIpAddress() ) &&
        Objects.equals( getJvmPid(), other.getJvmPid() );
  }


  /**
   * Built from the same four getters as equals, so equal objects hash alike; with all four null,
   * Objects.hash gives 31 to the fourth power, 923521, because each null adds 0.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash( getSerialNumber(), getHostName(), getHostIpAddress(), getJvmPid() );
  }
}
