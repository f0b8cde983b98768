/*
 * Lists the proxy kinds; value() returns the constant name, so SOCKS5.value() is "SOCKS5".
 */
package com.selnotec.domain.model.message.channel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Kinds of {@link Proxy}.
 */
@XmlType( name = "ProxyType" )
@XmlEnum
public enum ProxyType
{
  HTTP,
  SOCKS4,
  SOCKS5;

  public String value()
  {
    return name();
  }
}
