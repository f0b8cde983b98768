package com.selnotec.common.net;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * A proxy server with its type (keeping the SOCKS version) and optional credentials.
 */
public class ProxyInfo
{
  public enum Type
  {
    HTTP,
    SOCKS4,
    SOCKS5
  }

  private Type type;
  private String host;
  private Integer port;
  private String username;
  private String password;

  public Type getType()
  {
    return type;
  }

  public void setType( Type type )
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

  /**
   * Returns this proxy as a {@link Proxy}; both SOCKS versions map to {@link Proxy.Type#SOCKS}.
   */
  public Proxy toJavaProxy()
  {
    return new Proxy( type == Type.HTTP ? Proxy.Type.HTTP : Proxy.Type.SOCKS,
                      new InetSocketAddress( host, port ) );
  }
}
