/*
 * Builds a Smack TCP connection from the settings the setters stored, logs in, and sends chat
 * messages over it. The settings are read only inside connect, so they must be set before it, and
 * sendMessage needs the connection that a successful connect leaves in the field. A blank service
 * name takes the host as the XMPP domain; a blank host, null port, null security mode or null
 * proxy leaves that builder setting untouched. A failed connect and disconnect both go through
 * disconnectQuietly, which closes the held connection and clears the field.
 */
package com.selnotec.common.im.xmpp;

import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.net.ProxyInfo;
import com.selnotec.common.text.StringUtils;

import java.io.IOException;
import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Sends instant messages over XMPP (Smack): {@link #connect()} logs in, {@link #sendMessage} sends
 * a chat message, {@link #disconnect()} closes the stream after the queued messages went out.
 */
public class XmppMessageSender
{
  /**
   * {@code ENABLED}: TLS is used when the server offers it.
   */
  public enum SecurityMode
  {
    ENABLED
  }

  private String host;
  private Integer port;
  private String serviceName;
  private SecurityMode securityMode;
  private ProxyInfo proxyInfo;
  private String username;
  private String password;

  private XMPPTCPConnection connection;

  public void connect()
    throws MessageSenderException
  {
    try
    {
      XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder()
        // the XMPP domain; without a service name the host names it
        .setXmppDomain( StringUtils.isNotBlank( serviceName ) ? serviceName : host )
        .setUsernameAndPassword( username, password );

      // With a blank host no address is set, and the library locates the server from the XMPP
      // domain alone; getByName can throw UnknownHostException, an IOException caught below.
      if ( StringUtils.isNotBlank( host ) )
      {
        config.setHostAddress( InetAddress.getByName( host ) );
      }
      if ( port != null )
      {
        config.setPort( port );
      }
      if ( securityMode == SecurityMode.ENABLED )
      {
        config.setSecurityMode( ConnectionConfiguration.SecurityMode.ifpossible );
      }
      if ( proxyInfo != null )
      {
        config.setProxyInfo( toSmackProxyInfo( proxyInfo ) );
      }

      // The connect call must finish before login, which authenticates over the open stream with
      // the username and password set on the builder.
      connection = new XMPPTCPConnection( config.build() );
      connection.connect();
      connection.login();
    }
    catch ( IOException | SmackException | XMPPException | InterruptedException e )
    {
      // Closes whatever connection the field holds and clears it, so a failed attempt leaves
      // nothing for sendMessage to use.
      disconnectQuietly();
      throw new MessageSenderException( "Error connecting to XMPP server: " + e.getMessage(), e );
    }
  }

  public void sendMessage( String to, String body )
    throws MessageSenderException
  {
    try
    {
      // JidCreate.from parses the recipient; a malformed address throws an IOException and is
      // wrapped the same way as a failed send.
      Message message = connection.getStanzaFactory().buildMessageStanza()
        .to( JidCreate.from( to ) )
        .ofType( Message.Type.chat )
        .setBody( body )
        .build();
      connection.sendStanza( message );
    }
    catch ( IOException | SmackException.NotConnectedException | InterruptedException e )
    {
      throw new MessageSenderException( "Error sending XMPP message to: " + to, e );
    }
  }

  public void disconnect()
    throws MessageSenderException
  {
    disconnectQuietly();
  }

  public void setHost( String host )
  {
    this.host = host;
  }

  public void setPort( Integer port )
  {
    this.port = port;
  }

  public void setServiceName( String serviceName )
  {
    this.serviceName = serviceName;
  }

  public void setSecurityMode( SecurityMode securityMode )
  {
    this.securityMode = securityMode;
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

  private void disconnectQuietly()
  {
    if ( connection != null )
    {
      connection.disconnect();
      connection = null;
    }
  }

  /**
   * HTTP and SOCKS4 map directly; any other type becomes a SOCKS5 proxy with the same host, port
   * and credentials.
   */
  private static org.jivesoftware.smack.proxy.ProxyInfo toSmackProxyInfo( ProxyInfo proxyInfo )
  {
    switch ( proxyInfo.getType() )
    {
      case HTTP:
        return org.jivesoftware.smack.proxy.ProxyInfo.forHttpProxy(
          proxyInfo.getHost(), proxyInfo.getPort(), proxyInfo.getUsername(), proxyInfo.getPassword() );
      case SOCKS4:
        return org.jivesoftware.smack.proxy.ProxyInfo.forSocks4Proxy(
          proxyInfo.getHost(), proxyInfo.getPort(), proxyInfo.getUsername(), proxyInfo.getPassword() );
      default:
        return org.jivesoftware.smack.proxy.ProxyInfo.forSocks5Proxy(
          proxyInfo.getHost(), proxyInfo.getPort(), proxyInfo.getUsername(), proxyInfo.getPassword() );
    }
  }
}
