package com.selnotec.core.message.channel.im_gtalk;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.im.gtalk.GTalkMessageSender;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.ImGTalkConfig;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the message to each recipient over GTalk. Each call connects its own sender and always
 * disconnects it before returning.
 */
public class GTalkMessageChannel
  extends AbstractMessageChannel<ImGTalkConfig>
{
  private static final Logger log = LoggerFactory.getLogger( GTalkMessageChannel.class );

  public GTalkMessageChannel()
  {
  }

  public void sendMessage( Message message, ImGTalkConfig channelConfig )
    throws MessageChannelException
  {
    GTalkMessageSender messageSender = new GTalkMessageSender();

    // Host and port are set only when configured; otherwise the sender keeps its own defaults.
    if ( channelConfig.getHost() != null )
    {
      messageSender.setHost( channelConfig.getHost() );
    }

    if ( channelConfig.getPort() != null )
    {
      messageSender.setPort( channelConfig.getPort() );
    }

    messageSender.setProxyInfo( createProxyInfo( channelConfig.getProxy() ) );
    messageSender.setUsername( channelConfig.getUsername() );
    messageSender.setPassword( channelConfig.getPassword() );

    // try to connect

    try
    {
      messageSender.connect();
    }
    catch ( MessageSenderException e )
    {
      // an error occurred while connecting to the GTalk service

      Throwable errorCause = CommonUtils.getRootCause( e );

      // The root cause, not the wrapper, is passed on, so the text shows the underlying error.
      throw new MessageChannelException( "Error connecting to GTalk service. Error cause: " + errorCause.getMessage(), errorCause );
    }

    // connection successfully established - now sent the message

    Collection<String> recipients = getRecipients( message );

    // Any failed recipient makes the call throw, even after other recipients already received the
    // message.
    try
    {
      int successCount = 0;

      Throwable firstError = null;

      // A failure for one recipient is logged and does not stop delivery to the rest.
      for ( String recipient : recipients )
      {
        try
        {
          // send the message

          messageSender.sendMessage( recipient, message.getBody() );
          successCount++;
        }
        catch ( MessageSenderException e )
        {
          // failed to send the message to the recipient

          log.error( "Error sending message to: " + recipient, e );

          // store the first error that occurred

          if ( firstError == null )
          {
            // Only the first failure's root cause is kept, for the exception thrown below.
            firstError = CommonUtils.getRootCause( e );
          }
        }
      }

      // did the message delivery fail for all recipients?

      if ( successCount == 0 )
      {
        // ok, we failed deliver the message to all recipients so throw an error

        throw new MessageChannelException( "Message not delivered. Error cause: " + ( firstError != null ? firstError.getMessage() : "no recipients" ), firstError );
      }

      // did the message delivery fail for some recipients?

      if ( successCount != recipients.size() )
      {
        // yes - throw an error

        throw new MessageChannelException( "Message not delivered to all recipients. Error cause: " + firstError.getMessage(), firstError );
      }
    }
    finally
    {
      try
      {
        // Runs whether delivery succeeded or threw. A disconnect failure is only logged, so it
        // never replaces a delivery exception.
        messageSender.disconnect();
      }
      catch ( MessageSenderException e )
      {
        log.warn( "Error disconnecting message sender.", e );
        // ignore - not much we can do about it
      }
    }
  }
}
