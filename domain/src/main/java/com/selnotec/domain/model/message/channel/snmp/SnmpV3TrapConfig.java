/*
 * Carries the settings of the SNMP v3 trap channel. Host, port, system description and custom type
 * are as in v2c, but user-based security takes the place of a community string. JAXB binds the
 * fields directly, and the security field takes whichever subtype is set.
 */
package com.selnotec.domain.model.message.channel.snmp;

import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the SNMP v3 trap channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SnmpV3TrapConfig" )
@XmlRootElement( name = "snmpV3TrapConfig" )
public class SnmpV3TrapConfig
  extends MessageChannelConfig
{
  private String host;
  private Integer port;
  private String systemDescription;
  private Integer variableMessageTrapCustomType;
  /**
   * Typed as the abstract base; the XmlSeeAlso on that base lets JAXB marshal the concrete
   * subtype, which it writes with an xsi:type attribute naming that subtype.
   */
  private SnmpV3Security security;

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

  public SnmpV3Security getSecurity()
  {
    return security;
  }

  public void setSecurity( SnmpV3Security security )
  {
    this.security = security;
  }
}
