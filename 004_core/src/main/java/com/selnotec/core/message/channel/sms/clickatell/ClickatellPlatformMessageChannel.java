/*
 * Sends a scheduler message as an SMS through ClickatellPlatformRestClient. A new client is built
 * for each send from the channel config's API key and, when one is set, the overriding base URL.
 */
package com.selnotec.core.message.channel.sms.clickatell;

import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.sms.ClickatellPlatformConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clickatell Platform message channel.
 */
public class ClickatellPlatformMessageChannel
    extends AbstractMessageChannel<ClickatellPlatformConfig>
{

  // -------------------------------------------------------------------------------------------------------------------
  // Class variables
  // -------------------------------------------------------------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger( ClickatellPlatformMessageChannel.class );

  // -------------------------------------------------------------------------------------------------------------------
  // Public methods
  // -------------------------------------------------------------------------------------------------------------------

  /**
   * REST base URL; {@code null} keeps the service's own.
   */
  private String baseUrl;

  /**
   * When left null, the client's own default base URL is used.
   */
  public void setBaseUrl( String baseUrl )
  {
    this.baseUrl = baseUrl;
  }

  @Override
  public void sendMessage( SchedulerConnection connection, Message message, ClickatellPlatformConfig channelConfig )
      throws MessageChannelException
  {
    // The client is created for each message, so configuration changes apply to the next send.
    ClickatellPlatformRestClient client = new ClickatellPlatformRestClient( channelConfig.getApiKey() );
    if ( baseUrl != null )
    {
      client.setBaseUrl( baseUrl );
    }
    try
    {
      // A numeric message id is passed as its decimal text, for example 7 becomes "7", and a null
      // id is passed as null.
      client.sendMessage( message.getToAddr(), message.getBody(), channelConfig.getFrom(),
          message.getId() == null ? null : Long.toString( message.getId() ) );
    }
    catch ( ClickatellRestException e )
    {
      // Client failures are rethrown with the recipient address, matching the Central channel.
      throw new MessageChannelException( "Error sending message to: " + message.getToAddr(), e );
    }
  }
}
