/*
 * Adds the authentication protocol and password that the AUTH_NO_PRIV level needs to the inherited
 * level and user name; JAXB binds the fields directly.
 */
package com.selnotec.domain.model.message.channel.snmp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * SNMP v3 security with authentication and without privacy.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SnmpV3SecurityAuthNoPriv" )
public class SnmpV3SecurityAuthNoPriv
  extends SnmpV3Security
{
  /**
   * Null when not configured; the enum limits any other value to MD5 or SHA.
   */
  private SnmpV3AuthenticationProtocol authProtocol;
  private String authPassword;

  public SnmpV3AuthenticationProtocol getAuthProtocol()
  {
    return authProtocol;
  }

  public void setAuthProtocol( SnmpV3AuthenticationProtocol authProtocol )
  {
    this.authProtocol = authProtocol;
  }

  public String getAuthPassword()
  {
    return authPassword;
  }

  public void setAuthPassword( String authPassword )
  {
    this.authPassword = authPassword;
  }
}
