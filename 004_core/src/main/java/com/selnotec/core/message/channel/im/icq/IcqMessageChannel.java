/*
 * Sends a single message per call with a new IcqMessageSender. Settings come from the channel
 * config: the login host only when not blank, the login port only when non-null, and the proxy and
 * credentials unconditionally. The sender connects, sends the body to the message's recipient
 * address and disconnects. Nothing is shared between calls. Failures differ by step: connecting
 * yields a MessageChannelException carrying the root cause, sending yields one naming the
 * recipient, and disconnecting only logs a warning.
 */
package com.selnotec.core.message.channel.im.icq;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.im.oscar.IcqMessageSender;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.im.IcqConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the ICQ message channel.
 *
 */
public class IcqMessageChannel
        extends AbstractMessageChannel<IcqConfig>
{
  private static final Logger log = LoggerFactory.getLogger( IcqMessageChannel.class );

  // ----------------------------------------------------------------------------------------------------
  //  AbstractMessageChannel implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  public void sendMessage( SchedulerConnection qdConnection, Message message, IcqConfig channelConfig )
    throws MessageChannelException
  {
    IcqMessageSender messageSender = new IcqMessageSender();

    // A blank or missing host is left out, so the sender's own login host is used instead.
    if ( StringUtils.isNotBlank( channelConfig.getLoginHost() ) )
    {
      messageSender.setLoginHost( channelConfig.getLoginHost() );
    }

    // Only a configured, non-null port overrides the sender's own value.
    if ( channelConfig.getLoginPort() != null )
    {
      messageSender.setLoginPort( channelConfig.getLoginPort() );
    }

    messageSender.setProxyInfo( createProxyInfo( channelConfig.getProxy() ) );

    messageSender.setUsername( channelConfig.getUsername() );
    messageSender.setPassword( channelConfig.getPassword() );

    try
    {
      // A failure here leaves before the send block, so its finally never disconnects a connection
      // that was never opened.
      messageSender.connect();
    }
    catch ( MessageSenderException e )
    {
      Throwable errorCause = CommonUtils.getRootCause( e );
      // The exception's message and cause are both the root cause, not the wrapping
      // MessageSenderException.
      throw new MessageChannelException( "Error connecting to ICQ service. Error cause: " + errorCause.getMessage(), errorCause );
    }

    try
    {
      messageSender.sendMessage( message.getToAddr(), message.getBody() );
    }
    catch ( MessageSenderException e )
    {
      // The original exception stays attached as the cause.
      throw new MessageChannelException( "Error sending message to: " + message.getToAddr(), e );
    }
    finally
    {
      try
      {
        // Runs after every send attempt once connected.
        messageSender.disconnect();
      }
      catch ( MessageSenderException e )
      {
        // Only logged, so a disconnect problem cannot replace the send's exception or fail a send
        // that worked.
        log.warn( "Error disconnecting message sender.", e );
      }
    }
  }
}
