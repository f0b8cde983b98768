/*
 * Holds the kind, address and optional login of a proxy; JAXB binds the fields directly, so each
 * field name is its XML element name and renaming one stops older XML from filling it.
 */
package com.selnotec.domain.model.message.channel;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A proxy through which a channel reaches its service.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "Proxy" )
public class Proxy
  implements Serializable
{
  private ProxyType type;
  private String host;
  /**
   * Integer rather than int, so an unset port stays null and reading it into an int throws
   * NullPointerException.
   */
  private Integer port;
  private String username;
  private String password;

  public ProxyType getType()
  {
    return type;
  }

  public void setType( ProxyType type )
  {
    this.type = type;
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
}
