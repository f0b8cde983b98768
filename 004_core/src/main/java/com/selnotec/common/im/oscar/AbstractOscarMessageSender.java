/*
 * Keeps the settings of an OSCAR-protocol sender and drives one ImNetworkClient through login,
 * sending and closing; AimMessageSender and IcqMessageSender only supply the network name and
 * default login host and port. The setters must be called before connect, which reads them once to
 * build the client. sendMessage then uses that client, so it needs a successful connect first. The
 * client field is the shared state: connect sets it, and a failed login or any disconnect clears
 * it.
 */
package com.selnotec.common.im.oscar;

import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.net.ProxyInfo;
import com.selnotec.stub.im.ImNetworkClient;

import java.io.IOException;

/**
 * Sends instant messages over the OSCAR protocol (AIM, ICQ) through the network's client library.
 */
abstract class AbstractOscarMessageSender
{
  private final String network;
  private String loginHost;
  private Integer loginPort;
  private ProxyInfo proxyInfo;
  private String username;
  private String password;

  private ImNetworkClient client;

  AbstractOscarMessageSender( String network, String loginHost, Integer loginPort )
  {
    this.network = network;
    this.loginHost = loginHost;
    this.loginPort = loginPort;
  }

  public void connect()
    throws MessageSenderException
  {
    client = new ImNetworkClient( network, loginHost, loginPort,
                                  proxyInfo == null ? null : proxyInfo.toJavaProxy() );
    try
    {
      client.login( username, password );
    }
    catch ( IOException e )
    {
      // Cleared so that a failed login leaves no logged-out client behind for sendMessage or
      // disconnect to use.
      client = null;
      throw new MessageSenderException( "Error logging in to " + network + " as: " + username, e );
    }
  }

  public void sendMessage( String to, String body )
    throws MessageSenderException
  {
    try
    {
      client.sendMessage( to, body );
    }
    catch ( IOException e )
    {
      throw new MessageSenderException( "Error sending " + network + " message to: " + to, e );
    }
  }

  public void disconnect()
    throws MessageSenderException
  {
    try
    {
      if ( client != null )
      {
        client.close();
      }
    }
    catch ( IOException e )
    {
      throw new MessageSenderException( "Error disconnecting from " + network + ".", e );
    }
    finally
    {
      // In finally, so the client is dropped even when close fails, and the next connect starts
      // with a new one.
      client = null;
    }
  }

  public void setLoginHost( String loginHost )
  {
    this.loginHost = loginHost;
  }

  public void setLoginPort( Integer loginPort )
  {
    this.loginPort = loginPort;
  }

  public void setProxyInfo( ProxyInfo proxyInfo )
  {
    this.proxyInfo = proxyInfo;
  }

  public void setUsername( String username )
  {
    this.username = username;
  }

  public void setPassword( String password )
  {
    this.password = password;
  }
}
