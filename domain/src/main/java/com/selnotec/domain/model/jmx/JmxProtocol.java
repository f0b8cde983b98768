package com.selnotec.domain.model.jmx;

/**
 * Protocols of a remote JMX service.
 */
public enum JmxProtocol
{
  RMI,
  JMXMP,
  REMOTING_JMX
}
