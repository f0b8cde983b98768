/*
 * Adds to the packet header the session id, serial number and random key id of the request it
 * answers, the random key value, and the host name, IP address and JVM process id of the
 * responder. Every value has a getter, a setter and a chaining with-method, and the inherited
 * with-methods return this class. The serial number together with the last three values are the
 * four that make up an UnderLicensedInstallation.
 */
package com.selnotec.domain.model.net.licensecheck.v1;

import com.selnotec.domain.model.net.Packet;
import com.selnotec.domain.model.net.Protocol;

import java.util.Calendar;

/**
 * Answers a {@link LicenseCheckRequestPacket}: the serial number, the value of the requested random
 * key and the host and JVM of the answering installation (protocol version 1).
 */
public class LicenseCheckResponsePacket
  extends Packet
{
  private static final long serialVersionUID = 1L;

  /**
   * Declared for callers to pass to withProtocol; the inherited field is not set from it
   * automatically, so a new packet has a null protocol until one is given.
   */
  public static final Protocol PROTOCOL = Protocol.LICENSECHECK;
  /**
   * Must likewise be passed to withProtocolVersion; otherwise the inherited int stays 0.
   */
  public static final int PROTOCOL_VERSION = 1;

  private Long sessionId;
  private String serialNumber;
  private Long randomKeyId;
  /**
   * A String, while the key id is a Long; the id names the key that was asked for, and this field
   * carries that key's value.
   */
  private String randomKeyValue;
  private String hostName;
  private String hostIpAddress;
  private Integer jvmPid;

  public Long getSessionId()
  {
    return sessionId;
  }


  public void setSessionId( Long value )
  {
    this.sessionId = value;
  }


  public LicenseCheckResponsePacket withSessionId( Long value )
  {
    setSessionId( value );
    return this;
  }


  public String getSerialNumber()
  {
    return serialNumber;
  }


  public void setSerialNumber( String value )
  {
    this.serialNumber = value;
  }


  public LicenseCheckResponsePacket withSerialNumber( String value )
  {
    setSerialNumber( value );
    return this;
  }


  public Long getRandomKeyId()
  {
    return randomKeyId;
  }


  public void setRandomKeyId( Long value )
  {
    this.randomKeyId = value;
  }


  public LicenseCheckResponsePacket withRandomKeyId( Long value )
  {
    setRandomKeyId( value );
    return this;
  }


  public String getRandomKeyValue()
  {
    return randomKeyValue;
  }


  public void setRandomKeyValue( String value )
  {
    this.randomKeyValue = value;
  }


  public LicenseCheckResponsePacket withRandomKeyValue( String value )
  {
    setRandomKeyValue( value );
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


  public LicenseCheckResponsePacket withHostName( String value )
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


  public LicenseCheckResponsePacket withHostIpAddress( String value )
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


  public LicenseCheckResponsePacket withJvmPid( Integer value )
  {
    setJvmPid( value );
    return this;
  }


  /**
   * Overrides only to narrow the return type; the effect is that of the base setter.
   */
  @Override
  public LicenseCheckResponsePacket withProtocol( Protocol value )
  {
    setProtocol( value );
    return this;
  }


  @Override
  public LicenseCheckResponsePacket withProtocolVersion( int value )
  {
    setProtocolVersion( value );
    return this;
  }


  @Override
  public LicenseCheckResponsePacket withPacketType( String value )
  {
    setPacketType( value );
    return this;
  }


  @Override
  public LicenseCheckResponsePacket withCreatedAt( Calendar value )
  {
    setCreatedAt( value );
    return this;
  }


  @Override
  public LicenseCheckResponsePacket withValidTo( Calendar value )
  {
    setValidTo( value );
    return this;
  }
}
