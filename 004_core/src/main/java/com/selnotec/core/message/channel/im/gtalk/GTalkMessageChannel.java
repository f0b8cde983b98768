/*
 * Sends one message per call through a freshly built GTalkMessageSender. The sender gets the host
 * and port from the channel config only when they are non-null, and always gets the proxy,
 * username and password. It then connects, sends the body to the message's recipient address and
 * disconnects. No session outlives the call. Connect errors surface with their root cause, send
 * errors with the recipient address, and disconnect errors are logged only.
 */
package com.selnotec.core.message.channel.im.gtalk;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.im.gtalk.GTalkMessageSender;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.im.GTalkConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Google Talk message channel.
 *
 */
public class GTalkMessageChannel
        extends AbstractMessageChannel<GTalkConfig>
{
  private static final Logger log = LoggerFactory.getLogger( GTalkMessageChannel.class );

  // ----------------------------------------------------------------------------------------------------
  //  AbstractMessageChannel implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  public void sendMessage( SchedulerConnection qdConnection, Message message, GTalkConfig channelConfig )
    throws MessageChannelException
  {
    GTalkMessageSender messageSender = new GTalkMessageSender();

    // Only null is skipped here, so an empty or blank host string is handed to the sender as it
    // is.
    if ( channelConfig.getHost() != null )
    {
      messageSender.setHost( channelConfig.getHost() );
    }

    // A null port leaves the sender's own port in place.
    if ( channelConfig.getPort()!= null )
    {
      messageSender.setPort( channelConfig.getPort() );
    }

    messageSender.setProxyInfo( createProxyInfo( channelConfig.getProxy() ) );

    messageSender.setUsername( channelConfig.getUsername() );
    messageSender.setPassword( channelConfig.getPassword() );

    try
    {
      // If this throws, the disconnect in the later finally is never reached, because that finally
      // guards only the send.
      messageSender.connect();
    }
    catch ( MessageSenderException e )
    {
      // Reports the innermost cause's message and uses the innermost cause as the cause.
      Throwable errorCause = CommonUtils.getRootCause( e );
      throw new MessageChannelException( "Error connecting to GTalk service: " + errorCause.getMessage(), errorCause );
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
        // Reached after any send attempt on an open connection.
        messageSender.disconnect();
      }
      catch ( MessageSenderException e )
      {
        // Logging instead of rethrowing keeps the send's result, either success or its exception,
        // as the outcome of the call.
        log.warn( "Error disconnecting message sender.", e );
      }
    }
  }
}
