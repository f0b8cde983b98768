/*
 * Sends one message per call through a new XmppMessageSender. Unlike the other instant-messaging
 * channels, it copies the host, port and service name from the config without checking for null,
 * so an empty value reaches the sender as it is. Security mode is always ENABLED, whatever the
 * config holds. The sender connects, sends the body to the recipient address and disconnects.
 * Connect failures carry their root cause, send failures name the recipient, and disconnect
 * failures are logged only.
 */
package com.selnotec.core.message.channel.im.xmpp;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.im.xmpp.XmppMessageSender;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.im.XmppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the XMPP message channel.
 *
 */
public class XmppMessageChannel
        extends AbstractMessageChannel<XmppConfig>
{
  private static final Logger log = LoggerFactory.getLogger( XmppMessageChannel.class );

  // ----------------------------------------------------------------------------------------------------
  //  AbstractMessageChannel implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  public void sendMessage( SchedulerConnection qdConnection, Message message, XmppConfig channelConfig )
    throws MessageChannelException
  {
    XmppMessageSender messageSender = new XmppMessageSender();

    // Every setting is passed straight through, so a null host or port replaces whatever default
    // the sender holds.
    messageSender.setHost( channelConfig.getHost() );
    messageSender.setPort( channelConfig.getPort() );
    messageSender.setServiceName( channelConfig.getServiceName() );
    // Fixed here, with no config setting to change it.
    messageSender.setSecurityMode( XmppMessageSender.SecurityMode.ENABLED );
    messageSender.setProxyInfo( createProxyInfo( channelConfig.getProxy() ) );
    messageSender.setUsername( channelConfig.getUsername() );
    messageSender.setPassword( channelConfig.getPassword() );

    try
    {
      // If connecting fails, the method exits before the block whose finally disconnects.
      messageSender.connect();
    }
    catch ( MessageSenderException e )
    {
      Throwable errorCause = CommonUtils.getRootCause( e );
      // Uses the innermost cause for both the text and the chained exception.
      throw new MessageChannelException( "Error connecting to XMPP service: " + errorCause.getMessage(), errorCause );
    }

    try
    {
      messageSender.sendMessage( message.getToAddr(), message.getBody() );
    }
    catch ( MessageSenderException e )
    {
      throw new MessageChannelException( "Error sending message to: " + message.getToAddr(), e );
    }
    finally
    {
      try
      {
        // Always attempted once the connection is open, after the send succeeds or fails.
        messageSender.disconnect();
      }
      catch ( MessageSenderException e )
      {
        // Swallowed so that the send's result decides what the caller sees.
        log.warn( "Error disconnecting message sender.", e );
      }
    }
  }
}
