/*
 * Holds the account, server host and port, service name and optional proxy of a chat connection;
 * JAXB binds the fields directly, so renaming one changes its XML element name.
 */
package com.selnotec.domain.model.message.channel.im;

import com.selnotec.domain.model.message.channel.MessageChannelConfig;
import com.selnotec.domain.model.message.channel.Proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the XMPP instant messaging channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "XmppConfig" )
@XmlRootElement( name = "xmppConfig" )
public class XmppConfig
  extends MessageChannelConfig
{
  private String username;
  private String password;
  private String host;
  /**
   * Integer, so null stands for no port given.
   */
  private Integer port;
  /**
   * Separate from host, so the two may hold different values.
   */
  private String serviceName;
  /**
   * The general Proxy type accepts any ProxyType, SOCKS included.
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

  public String getHost()
  {
    return host;
  }

  public void setHost( String host )
  {
    this.host = host;
  }

  public Integer getPort()
  {
    return port;
  }

  public void setPort( Integer port )
  {
    this.port = port;
  }

  public String getServiceName()
  {
    return serviceName;
  }

  public void setServiceName( String serviceName )
  {
    this.serviceName = serviceName;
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
