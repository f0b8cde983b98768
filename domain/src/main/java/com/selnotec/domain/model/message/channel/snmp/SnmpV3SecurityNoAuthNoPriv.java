package com.selnotec.domain.model.message.channel.snmp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * SNMP v3 security without authentication and privacy.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SnmpV3SecurityNoAuthNoPriv" )
public class SnmpV3SecurityNoAuthNoPriv
  extends SnmpV3Security
{
}
