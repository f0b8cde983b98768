package com.selnotec.core.message.channel.im_skype;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.im.skype.SkypeMessageSender;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.ImSkypeConfig;
import com.skype.Profile;
import com.skype.Skype;
import com.skype.SkypeException;

import java.util.Collection;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.MessageSource;

/**
 * Message channel that send messages via Skype.
 *
 */
public class SkypeMessageChannel
  extends AbstractMessageChannel<ImSkypeConfig>
{
  private static final Logger log = LoggerFactory.getLogger( SkypeMessageChannel.class );

  private MessageSource messageSource;

  public MessageSource getMessageSource()
  {
    return messageSource;
  }

  /**
   * Both sendMessage and checkLocalSkypeInstallation read texts from this source, so Spring must
   * inject it.
   */
  @Required
  public void setMessageSource( MessageSource messageSource )
  {
    this.messageSource = messageSource;
  }

  public void sendMessage( Message message, ImSkypeConfig channelConfig )
    throws MessageChannelException
  {
    // Nothing is read from the channel config here. The only setting given to the sender is the
    // authorization request text.
    SkypeMessageSender messageSender = new SkypeMessageSender();

    // This text is always resolved for Locale.US, whatever locale the caller uses.
    messageSender.setPleaseAuthorizeMsg( messageSource.getMessage( "com.selnotec.core.message.channel.im_skype.SkypeMessageChannel.pleaseAuthorizeMeMsg", new Object[0], Locale.US ) );

    // try to connect

    try
    {
      messageSender.connect();
    }
    catch ( MessageSenderException e )
    {
      // an error occurred while connecting to the Skype service

      Throwable errorCause = CommonUtils.getRootCause( e );

      throw new MessageChannelException( "Error connecting to Skype service. Error cause: " + errorCause.getMessage(), errorCause );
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

  /**
   * Checks that Skype is installed and running on this machine. Each failure throws with a text
   * resolved for the given locale.
   */
  public void checkLocalSkypeInstallation( Locale locale )
    throws MessageChannelException
  {
    if ( !Skype.isInstalled() )
    {
      throw new MessageChannelException( messageSource.getMessage( SkypeMessageChannel.class.getName() + ".checkInstallationNotInstalled", null, locale ) );
    }

    try
    {
      if ( !Skype.isRunning() )
      {
        throw new MessageChannelException( messageSource.getMessage( SkypeMessageChannel.class.getName() + ".checkInstallationNotRunning", null, locale ) );
      }

      // The status is only logged. A SkypeException from this lookup or from the running check is
      // reported with the same not-running text.
      Profile.Status status = Skype.getProfile().getStatus();

      log.debug( "Local Skype installation check succeeded. Local Skype user status: {}", status );
    }
    catch ( SkypeException e )
    {
      log.warn( "Local Skype installation check failed.", e );

      throw new MessageChannelException( messageSource.getMessage( SkypeMessageChannel.class.getName() + ".checkInstallationNotRunning", null, locale ) );
    }
  }
}
