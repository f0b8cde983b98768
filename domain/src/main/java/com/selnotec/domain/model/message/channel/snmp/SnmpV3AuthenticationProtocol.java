/*
 * Lists the v3 authentication protocols; JAXB reads and writes each one by its constant name, so
 * renaming a constant changes the XML.
 */
package com.selnotec.domain.model.message.channel.snmp;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * SNMP v3 authentication protocols.
 */
@XmlType( name = "SnmpV3AuthenticationProtocol" )
@XmlEnum
public enum SnmpV3AuthenticationProtocol
{
  MD5,
  SHA
}
