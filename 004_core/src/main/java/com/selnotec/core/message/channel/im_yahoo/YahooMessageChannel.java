/*
 * Sends one message body to each of its recipients over Yahoo IM. A single sender is configured
 * from the channel config (proxy, username, password) and connected once. The sender is then
 * reused for every recipient and disconnected in a finally block. A failure for one recipient is
 * logged without stopping the loop, and only the first root cause is kept. The method throws if no
 * deliveries succeed or if only some succeed.
 */
package com.selnotec.core.message.channel.im_yahoo;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.im.yahoo.YahooMessageSender;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.ImYahooConfig;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YahooMessageChannel extends AbstractMessageChannel<ImYahooConfig>
{
  private static final Logger log = LoggerFactory.getLogger( YahooMessageChannel.class );

  @Override
  public void sendMessage( final Message message, final ImYahooConfig channelConfig )
      throws MessageChannelException
  {
    YahooMessageSender messageSender = new YahooMessageSender();
    messageSender.setProxyInfo( createProxyInfo( channelConfig.getProxy() ) );
    messageSender.setUsername( channelConfig.getUsername() );
    messageSender.setPassword( channelConfig.getPassword() );

    try
    {
      messageSender.connect();
    }
    catch ( MessageSenderException e )
    {
      // The root cause is unwrapped so the channel exception reports the underlying error rather
      // than the sender's wrapping exception.
      Throwable errorCause = CommonUtils.getRootCause( e );
      throw new MessageChannelException( "Error connecting to Yahoo service. Error cause: " + errorCause.getMessage(), errorCause );
    }

    // determine recipients
    Collection<String> recipients = getRecipients( message );

    // Disconnect runs whether the sends succeed or throw. A failed connect throws before this try,
    // so no disconnect is attempted in that case.
    try
    {
      int successCount = 0;
      Throwable firstError = null;

      for ( String recipient : recipients )
      {
        try
        {
          messageSender.sendMessage( recipient, message.getBody() );
          successCount++;
        }
        catch ( MessageSenderException e )
        {
          log.error( "Error sending message to: " + recipient, e );

          // Only the first failure's root cause is reported; later failures are only logged.
          if ( firstError == null )
          {
            firstError = CommonUtils.getRootCause( e );
          }
        }
      }

      // An empty recipient collection leaves successCount at 0 and firstError null, so the message
      // falls back to "no recipients".
      if ( successCount == 0 )
      {
        throw new MessageChannelException( "Message not delivered. Error cause: " + ( firstError != null ? firstError.getMessage() : "no recipients" ), firstError );
      }
      else if ( successCount != recipients.size() )
      {
        // For example, with 3 recipients and 1 failure, successCount is 2, which is not 3, so this
        // partial-delivery exception is thrown. firstError is set here because at least one send
        // failed.
        throw new MessageChannelException( "Message not delivered to all recipients. Error cause: " + firstError.getMessage(), firstError );
      }
    }
    finally
    {
      try
      {
        messageSender.disconnect();
      }
      catch ( MessageSenderException e )
      {
        log.warn( "Error disconnecting message sender.", e );
      }
    }
  }
}
