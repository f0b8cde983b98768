/*
 * Carries the settings of the SNMP v1 trap channel as nullable fields that JAXB binds directly
 * through field access. Compared with the v2c config, it adds the enterprise OID and specific trap
 * that a v1 trap header holds, and it has no system description.
 */
package com.selnotec.domain.model.message.channel.snmp;

import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the SNMP v1 trap channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SnmpV1TrapConfig" )
@XmlRootElement( name = "snmpV1TrapConfig" )
public class SnmpV1TrapConfig
  extends MessageChannelConfig
{
  private String host;
  /**
   * Integer, not int, so a port missing from the XML stays null rather than becoming 0, and
   * callers must handle that null.
   */
  private Integer port;
  private String community;
  private String enterpriseOid;
  private Integer specificTrap;
  /**
   * Nullable like the other numbers; this class stores the value without any range check.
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

  public String getEnterpriseOid()
  {
    return enterpriseOid;
  }

  public void setEnterpriseOid( String enterpriseOid )
  {
    this.enterpriseOid = enterpriseOid;
  }

  public Integer getSpecificTrap()
  {
    return specificTrap;
  }

  public void setSpecificTrap( Integer specificTrap )
  {
    this.specificTrap = specificTrap;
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
