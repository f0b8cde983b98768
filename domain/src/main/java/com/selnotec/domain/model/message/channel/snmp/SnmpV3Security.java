/*
 * Base of the SNMP v3 user security settings, holding the level and user name that all three
 * subtypes share. XmlSeeAlso registers those subtypes with JAXB, so a field typed as this abstract
 * class can hold any of them.
 */
package com.selnotec.domain.model.message.channel.snmp;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * User-based security of an SNMP v3 trap; the subtype carries the keys of its {@link SnmpV3SecurityLevel}.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SnmpV3Security" )
@XmlSeeAlso( { SnmpV3SecurityNoAuthNoPriv.class, SnmpV3SecurityAuthNoPriv.class, SnmpV3SecurityAuthPriv.class } )
public abstract class SnmpV3Security
  implements Serializable
{
  // Stored apart from the subtype; nothing here keeps it in step with the subclass in use.
  private SnmpV3SecurityLevel level;
  private String username;

  public SnmpV3SecurityLevel getLevel()
  {
    return level;
  }

  public void setLevel( SnmpV3SecurityLevel level )
  {
    this.level = level;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String username )
  {
    this.username = username;
  }
}
