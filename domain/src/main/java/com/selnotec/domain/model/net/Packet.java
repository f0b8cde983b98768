/*
 * Holds the header that every packet carries: protocol, protocol version, packet type, creation
 * time and expiry. Each value has a getter, a setter and a with-method that sets it and returns
 * this for chaining. Subclasses override the with-methods with their own return type, so a chain
 * stays typed as the subclass.
 */
package com.selnotec.domain.model.net;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A packet that installations exchange over multicast; it travels in Java serialized form.
 * Subclasses carry the data of one protocol version.
 */
public abstract class Packet
  implements Serializable
{
  /**
   * Pinned so both ends agree on the stream class; a mismatch makes deserialization fail with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  private Protocol protocol;
  /**
   * A primitive int, so an unset version reads as 0, unlike the nullable values of the subclasses.
   */
  private int protocolVersion;
  private String packetType;
  private Calendar createdAt;
  private Calendar validTo;

  public Protocol getProtocol()
  {
    return protocol;
  }


  public void setProtocol( Protocol value )
  {
    this.protocol = value;
  }


  public Packet withProtocol( Protocol value )
  {
    setProtocol( value );
    return this;
  }


  public int getProtocolVersion()
  {
    return protocolVersion;
  }


  public void setProtocolVersion( int value )
  {
    this.protocolVersion = value;
  }


  public Packet withProtocolVersion( int value )
  {
    setProtocolVersion( value );
    return this;
  }


  public String getPacketType()
  {
    return packetType;
  }


  public void setPacketType( String value )
  {
    this.packetType = value;
  }


  public Packet withPacketType( String value )
  {
    setPacketType( value );
    return this;
  }


  public Calendar getCreatedAt()
  {
    return createdAt;
  }


  public void setCreatedAt( Calendar value )
  {
    this.createdAt = value;
  }


  public Packet withCreatedAt( Calendar value )
  {
    setCreatedAt( value );
    return this;
  }


  public Calendar getValidTo()
  {
    return validTo;
  }


  public void setValidTo( Calendar value )
  {
    this.validTo = value;
  }


  public Packet withValidTo( Calendar value )
  {
    setValidTo( value );
    return this;
  }
}
