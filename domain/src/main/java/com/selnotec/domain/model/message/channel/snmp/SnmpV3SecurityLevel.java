/*
 * Names the three SNMP v3 security levels.
 */
package com.selnotec.domain.model.message.channel.snmp;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * SNMP v3 security levels.
 */
@XmlType( name = "SnmpV3SecurityLevel" )
@XmlEnum
public enum SnmpV3SecurityLevel
{
  NO_AUTH_NO_PRIV,
  AUTH_NO_PRIV,
  AUTH_PRIV;

  /**
   * Looks up by exact name through valueOf; an unknown name throws IllegalArgumentException and
   * null throws NullPointerException.
   */
  public static SnmpV3SecurityLevel fromValue( String v )
  {
    return valueOf( v );
  }
}
