/*
 * Adds both an authentication protocol and password and a privacy protocol and password to the
 * inherited level and user name, to match the AUTH_PRIV level. This class and the auth-no-priv
 * class both extend the base directly, so the two authentication fields are declared in each, and
 * a change to one must be made in the other too.
 */
package com.selnotec.domain.model.message.channel.snmp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * SNMP v3 security with authentication and privacy.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SnmpV3SecurityAuthPriv" )
public class SnmpV3SecurityAuthPriv
  extends SnmpV3Security
{
  private SnmpV3AuthenticationProtocol authProtocol;
  private String authPassword;
  /**
   * One of the five privacy protocols, or null when unset.
   */
  private SnmpV3PrivacyProtocol privacyProtocol;
  private String privacyPassword;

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

  public SnmpV3PrivacyProtocol getPrivacyProtocol()
  {
    return privacyProtocol;
  }

  public void setPrivacyProtocol( SnmpV3PrivacyProtocol privacyProtocol )
  {
    this.privacyProtocol = privacyProtocol;
  }

  public String getPrivacyPassword()
  {
    return privacyPassword;
  }

  public void setPrivacyPassword( String privacyPassword )
  {
    this.privacyPassword = privacyPassword;
  }
}
