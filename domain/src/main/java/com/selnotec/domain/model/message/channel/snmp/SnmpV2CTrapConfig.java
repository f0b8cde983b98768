/*
 * Carries the settings of the SNMP v2c trap channel: the target host and port, the community and
 * the values placed in the trap. It matches the v1 config except that a system description
 * replaces the enterprise OID and specific trap, and JAXB binds its fields directly.
 */
package com.selnotec.domain.model.message.channel.snmp;

import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the SNMP v2c trap channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SnmpV2CTrapConfig" )
@XmlRootElement( name = "snmpV2CTrapConfig" )
public class SnmpV2CTrapConfig
  extends MessageChannelConfig
{
  private String host;
  /**
   * Boxed so that an absent port unmarshals to null instead of 0.
   */
  private Integer port;
  private String community;
  private String systemDescription;
  /**
   * Also boxed; null means the setting was not given, and no range is checked here.
   */
  private Integer variableMessageTrapCustomType;

  public String getHost()
  {
    return host;
  }

  public void setHost( String host )
  {
    this.host = host;
  }

  public Integer getPort()
  {
    return port;
  }

  public void setPort( Integer port )
  {
    this.port = port;
  }

  public String getCommunity()
  {
    return community;
  }

  public void setCommunity( String community )
  {
    this.community = community;
  }

  public String getSystemDescription()
  {
    return systemDescription;
  }

  public void setSystemDescription( String systemDescription )
  {
    this.systemDescription = systemDescription;
  }

  public Integer getVariableMessageTrapCustomType()
  {
    return variableMessageTrapCustomType;
  }

  public void setVariableMessageTrapCustomType( Integer variableMessageTrapCustomType )
  {
    this.variableMessageTrapCustomType = variableMessageTrapCustomType;
  }
}
