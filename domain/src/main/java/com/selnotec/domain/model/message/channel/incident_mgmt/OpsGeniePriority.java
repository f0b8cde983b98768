/*
 * JAXB writes each level as its constant name, P1 to P5, so renaming one changes the XML value.
 */
package com.selnotec.domain.model.message.channel.incident_mgmt;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Priorities of OpsGenie alerts.
 */
@XmlType( name = "OpsGeniePriority" )
@XmlEnum
public enum OpsGeniePriority
{
  P1,
  P2,
  P3,
  P4,
  P5
}
