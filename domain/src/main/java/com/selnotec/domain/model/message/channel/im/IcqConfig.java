/*
 * Holds the account, login server, port and optional proxy of an instant messaging connection as
 * JAXB-bound fields of this root element; every value starts null and nothing is validated.
 */
package com.selnotec.domain.model.message.channel.im;

import com.selnotec.domain.model.message.channel.MessageChannelConfig;
import com.selnotec.domain.model.message.channel.Proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the ICQ instant messaging channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "IcqConfig" )
@XmlRootElement( name = "icqConfig" )
public class IcqConfig
  extends MessageChannelConfig
{
  /**
   * Username and password are plain Strings bound as XML elements like the rest.
   */
  private String username;
  private String password;
  private String loginHost;
  /**
   * Integer, so an unset port reads as null and throws NullPointerException if unboxed to int.
   */
  private Integer loginPort;
  /**
   * Declared as the general Proxy, so any ProxyType, SOCKS included, may be stored.
   */
  private Proxy proxy;

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String username )
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword( String password )
  {
    this.password = password;
  }

  public String getLoginHost()
  {
    return loginHost;
  }

  public void setLoginHost( String loginHost )
  {
    this.loginHost = loginHost;
  }

  public Integer getLoginPort()
  {
    return loginPort;
  }

  public void setLoginPort( Integer loginPort )
  {
    this.loginPort = loginPort;
  }

  public Proxy getProxy()
  {
    return proxy;
  }

  public void setProxy( Proxy proxy )
  {
    this.proxy = proxy;
  }
}
