/*
 * Lists the v3 privacy protocols; JAXB maps each one by its constant name, so TRIPLE_DES appears
 * in the XML exactly as written.
 */
package com.selnotec.domain.model.message.channel.snmp;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * SNMP v3 privacy protocols.
 */
@XmlType( name = "SnmpV3PrivacyProtocol" )
@XmlEnum
public enum SnmpV3PrivacyProtocol
{
  DES,
  TRIPLE_DES,
  AES_128,
  AES_192,
  AES_256
}
