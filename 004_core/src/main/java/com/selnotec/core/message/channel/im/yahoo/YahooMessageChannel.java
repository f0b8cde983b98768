/*
 * Sends one message per call with a new YahooMessageSender. From the channel config it takes the
 * login host when not blank, plus the proxy, username and password. No port is set here, so the
 * sender's own port is always used. It connects, sends the body to the recipient address and
 * disconnects, and keeps nothing between calls. A failed connect reports the root cause, a failed
 * send reports the recipient, and a failed disconnect is only logged.
 */
package com.selnotec.core.message.channel.im.yahoo;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.im.yahoo.YahooMessageSender;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.im.YahooConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Yahoo! Messenger message channel.
 *
 */
public class YahooMessageChannel
        extends AbstractMessageChannel<YahooConfig>
{
  private static final Logger log = LoggerFactory.getLogger( YahooMessageChannel.class );

  // ----------------------------------------------------------------------------------------------------
  //  AbstractMessageChannel implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  public void sendMessage( SchedulerConnection qdConnection, Message message, YahooConfig channelConfig )
    throws MessageChannelException
  {
    YahooMessageSender messageSender = new YahooMessageSender();

    // Blank or missing hosts are skipped, which keeps the sender's own login host.
    if ( StringUtils.isNotBlank( channelConfig.getLoginHost() ) )
    {
      messageSender.setLoginHost( channelConfig.getLoginHost() );
    }

    messageSender.setProxyInfo( createProxyInfo( channelConfig.getProxy() ) );

    messageSender.setUsername( channelConfig.getUsername() );
    messageSender.setPassword( channelConfig.getPassword() );

    try
    {
      // A failure here skips the disconnect, which belongs only to the send block's finally.
      messageSender.connect();
    }
    catch ( MessageSenderException e )
    {
      Throwable errorCause = CommonUtils.getRootCause( e );
      // Both the message text and the chained cause come from the root cause, not the wrapper.
      throw new MessageChannelException( "Error connecting to Yahoo service: " + errorCause.getMessage(), errorCause );
    }

    try
    {
      messageSender.sendMessage( message.getToAddr(), message.getBody() );
    }
    catch ( MessageSenderException e )
    {
      // The sender's exception is kept as the cause.
      throw new MessageChannelException( "Error sending message to: " + message.getToAddr(), e );
    }
    finally
    {
      try
      {
        // Closes the session whether the send succeeded or threw.
        messageSender.disconnect();
      }
      catch ( MessageSenderException e )
      {
        // Only logged, so closing problems never change the outcome of the send.
        log.warn( "Error disconnecting message sender.", e );
      }
    }
  }
}
