/*
 * Adds to the packet header a session id, the serial number being checked and the id of a random
 * key, each with a getter, a setter and a chaining with-method. The inherited with-methods are
 * overridden to return this class, so a whole request can be built in one chain without casts.
 */
package com.selnotec.domain.model.net.licensecheck.v1;

import com.selnotec.domain.model.net.Packet;
import com.selnotec.domain.model.net.Protocol;

import java.util.Calendar;

/**
 * Asks the other installations on the network whether they run with the given licence serial
 * number (protocol version 1).
 */
public class LicenseCheckRequestPacket
  extends Packet
{
  private static final long serialVersionUID = 1L;

  /**
   * Nothing in this class copies this value into the inherited version field; a sender has to pass
   * it through withProtocolVersion.
   */
  public static final int PROTOCOL_VERSION = 1;

  private Long sessionId;
  private String serialNumber;
  /**
   * Boxed like the session id, so an unset id travels as null.
   */
  private Long randomKeyId;

  public Long getSessionId()
  {
    return sessionId;
  }


  public void setSessionId( Long value )
  {
    this.sessionId = value;
  }


  public LicenseCheckRequestPacket withSessionId( Long value )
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


  public LicenseCheckRequestPacket withSerialNumber( String value )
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


  public LicenseCheckRequestPacket withRandomKeyId( Long value )
  {
    setRandomKeyId( value );
    return this;
  }


  /**
   * Has the same effect as the base method; only the return type narrows, which keeps chained
   * calls on this class.
   */
  @Override
  public LicenseCheckRequestPacket withProtocol( Protocol value )
  {
    setProtocol( value );
    return this;
  }


  @Override
  public LicenseCheckRequestPacket withProtocolVersion( int value )
  {
    setProtocolVersion( value );
    return this;
  }


  @Override
  public LicenseCheckRequestPacket withPacketType( String value )
  {
    setPacketType( value );
    return this;
  }


  @Override
  public LicenseCheckRequestPacket withCreatedAt( Calendar value )
  {
    setCreatedAt( value );
    return this;
  }


  @Override
  public LicenseCheckRequestPacket withValidTo( Calendar value )
  {
    setValidTo( value );
    return this;
  }
}
