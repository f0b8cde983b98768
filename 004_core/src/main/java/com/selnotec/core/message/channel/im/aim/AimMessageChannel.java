/*
 * Delivers one message per call over an instant-messaging session opened through AimMessageSender.
 * Each call builds a fresh sender and copies settings from the channel config: the login host and
 * port only when given, and the proxy, username and password always. It then connects, sends the
 * body to the message's recipient address and disconnects. Nothing is kept between calls. A
 * connect failure is reported with its root cause, a send failure with the recipient, and a
 * disconnect failure is only logged.
 */
package com.selnotec.core.message.channel.im.aim;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.im.oscar.AimMessageSender;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.im.AimConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the AIM message channel.
 *
 */
public class AimMessageChannel
        extends AbstractMessageChannel<AimConfig>
{
  private static final Logger log = LoggerFactory.getLogger( AimMessageChannel.class );

  // ----------------------------------------------------------------------------------------------------
  //  AbstractMessageChannel implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  public void sendMessage( SchedulerConnection qdConnection, Message message, AimConfig channelConfig )
    throws MessageChannelException
  {
    // A new sender on every call keeps deliveries independent, and any setting skipped below keeps
    // the sender's own value.
    AimMessageSender messageSender = new AimMessageSender();

    // A host that StringUtils.isNotBlank rejects is not passed on, so a config with an empty or
    // whitespace host still uses the sender's own login host.
    if ( StringUtils.isNotBlank( channelConfig.getLoginHost() ) )
    {
      messageSender.setLoginHost( channelConfig.getLoginHost() );
    }

    // A null port means not configured, so the sender's own port stays in effect.
    if ( channelConfig.getLoginPort() != null )
    {
      messageSender.setLoginPort( channelConfig.getLoginPort() );
    }

    messageSender.setProxyInfo( createProxyInfo( channelConfig.getProxy() ) );

    messageSender.setUsername( channelConfig.getUsername() );
    messageSender.setPassword( channelConfig.getPassword() );

    try
    {
      // Connecting sits outside the try whose finally disconnects, so if connect throws, no
      // disconnect is attempted.
      messageSender.connect();
    }
    catch ( MessageSenderException e )
    {
      // The root cause's text goes into the message and the root cause becomes the cause, so any
      // wrapper exceptions in between are dropped.
      Throwable errorCause = CommonUtils.getRootCause( e );
      throw new MessageChannelException( "Error connecting to AIM service: " + errorCause.getMessage(), errorCause );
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
        // Runs once connected, whether the send succeeded or threw.
        messageSender.disconnect();
      }
      catch ( MessageSenderException e )
      {
        // The failure is swallowed so it neither hides a send exception already propagating nor
        // turns a successful send into a failure.
        log.warn( "Error disconnecting message sender.", e );
      }
    }
  }
}
