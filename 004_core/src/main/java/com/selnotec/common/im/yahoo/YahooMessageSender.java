/*
 * Logs in to Yahoo! Messenger through an ImNetworkClient, sends messages over it and closes it,
 * keeping the client in a field between those calls. The settings are read when connect runs, so
 * the setters must come first, and sendMessage needs a successful connect. A failed login and
 * every disconnect clear the client.
 */
package com.selnotec.common.im.yahoo;

import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.net.ProxyInfo;
import com.selnotec.stub.im.ImNetworkClient;

import java.io.IOException;

/**
 * Sends Yahoo! Messenger instant messages through the network's client library. The login host
 * may carry a port ({@code host:port}); the default port is 5050.
 */
public class YahooMessageSender
{
  private static final int DEFAULT_LOGIN_PORT = 5050;

  private String loginHost = "scs.msg.yahoo.com";
  private ProxyInfo proxyInfo;
  private String username;
  private String password;

  private ImNetworkClient client;

  public void connect()
    throws MessageSenderException
  {
    String host = loginHost;
    int port = DEFAULT_LOGIN_PORT;
    // The last colon splits host and port: "scs.msg.yahoo.com:5051" gives host "scs.msg.yahoo.com"
    // and port 5051. A login host with no colon, or with one only at index 0, keeps the whole text
    // as host and port 5050.
    int colon = loginHost.lastIndexOf( ':' );
    if ( colon > 0 )
    {
      host = loginHost.substring( 0, colon );
      // If the text after the colon is not a number, parseInt throws NumberFormatException to the
      // caller before a new client is created.
      port = Integer.parseInt( loginHost.substring( colon + 1 ) );
    }

    client = new ImNetworkClient( "YAHOO", host, port, proxyInfo == null ? null : proxyInfo.toJavaProxy() );
    try
    {
      client.login( username, password );
    }
    catch ( IOException e )
    {
      client = null;
      throw new MessageSenderException( "Error logging in to Yahoo! Messenger as: " + username, e );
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
      throw new MessageSenderException( "Error sending Yahoo! Messenger message to: " + to, e );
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
      throw new MessageSenderException( "Error disconnecting from Yahoo! Messenger.", e );
    }
    finally
    {
      client = null;
    }
  }

  public void setLoginHost( String loginHost )
  {
    this.loginHost = loginHost;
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
