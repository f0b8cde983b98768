/*
 * Sends a scheduler message as an SMS through the Clickatell Central REST client. A new client is
 * built for each call from the channel config's API key and, when one is set, the overriding base
 * URL.
 */
package com.selnotec.core.message.channel.sms.clickatell;

import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.sms.ClickatellCentralConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clickatell Central message channel.
 */
public class ClickatellCentralMessageChannel
    extends AbstractMessageChannel<ClickatellCentralConfig>
{

  // -------------------------------------------------------------------------------------------------------------------
  // Class variables
  // -------------------------------------------------------------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger( ClickatellCentralMessageChannel.class );

  // -------------------------------------------------------------------------------------------------------------------
  // Public methods
  // -------------------------------------------------------------------------------------------------------------------

  /**
   * REST base URL; {@code null} keeps the service's own.
   */
  private String baseUrl;

  /**
   * Normally left unset, so the client's built-in base URL is used.
   */
  public void setBaseUrl( String baseUrl )
  {
    this.baseUrl = baseUrl;
  }

  @Override
  public void sendMessage( SchedulerConnection connection, Message message, ClickatellCentralConfig channelConfig )
      throws MessageChannelException
  {
    // The client is built per message, so a changed API key or base URL takes effect on the next
    // send.
    ClickatellCentralRestClient client = new ClickatellCentralRestClient( channelConfig.getApiKey() );
    if ( baseUrl != null )
    {
      client.setBaseUrl( baseUrl );
    }
    try
    {
      // The recipient address, body and configured sender are passed through unchanged. A numeric
      // message id becomes the client message id, for example 42 becomes "42"; a null id is passed
      // as null and the client then omits the field.
      client.sendMessage( message.getToAddr(), message.getBody(), channelConfig.getFrom(),
          message.getId() == null ? null : Long.toString( message.getId() ) );
    }
    catch ( ClickatellRestException e )
    {
      // Only REST client errors are wrapped here, with the recipient address added for context.
      throw new MessageChannelException( "Error sending message to: " + message.getToAddr(), e );
    }
  }
}
