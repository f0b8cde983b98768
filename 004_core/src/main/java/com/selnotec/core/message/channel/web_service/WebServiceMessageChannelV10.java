/*
 * Delivers a message to a SOAP endpoint through the generated v10.0 MessageReceiverService client.
 * sendMessage creates a client port, points it at the configured URL and applies optional HTTP
 * Basic or WS-Security UsernameToken credentials. It then copies the message and its attachments
 * into a ReceiveMessageRequest and invokes receiveMessage once. Any failure of that call is
 * rethrown as MessageChannelException built from the root cause.
 */
package com.selnotec.core.message.channel.web_service;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.ws.WSClientUtils;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.channel.web_service.MessageReceiverWSConfig;
import com.selnotec.domain.model.message.channel.web_service.WSAuthentication;
import com.selnotec.domain.model.message.channel.web_service.WSBasicAuthentication;
import com.selnotec.domain.model.message.channel.web_service.WSUsernameTokenAuthentication;
import com.selnotec.service.msgrecv.v10_0.MessageReceiverService;
import com.selnotec.service.msgrecv.v10_0.MessageReceiverService_Service;
import com.selnotec.service.msgrecv.v10_0.ReceiveMessageRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends message via Web Service to a configured SOAP endpoint.
 */
@SuppressWarnings("unused")
public class WebServiceMessageChannelV10 extends AbstractMessageChannel<MessageReceiverWSConfig>
{
  private static final Logger log = LoggerFactory.getLogger( WebServiceMessageChannelV10.class );

  @Override
  public void sendMessage( SchedulerConnection connection, Message message, MessageReceiverWSConfig channelConfig )
      throws MessageChannelException
  {
    String endpointUrl = channelConfig.getEndpointUrl();

    WSAuthentication authentication = channelConfig.getAuthentication();

    // A new service client and port are created on every call, and the endpoint and credentials
    // below are set on this local port.
    MessageReceiverService_Service wsClient = new MessageReceiverService_Service();
    MessageReceiverService port = wsClient.getMessageReceiverServicePort();

    WSClientUtils.setEndpointUrl( port, endpointUrl );

    // With no authentication configured, the request is sent without credentials.
    if ( authentication != null )
    {
      // Each case casts to the subclass matching the reported type, so a mismatched pair fails
      // with ClassCastException.
      switch ( authentication.getType() )
      {
        case HTTP_BASIC:
          WSBasicAuthentication basicAuthentication = ( WSBasicAuthentication ) authentication;

          String username = basicAuthentication.getUsername();
          String password = basicAuthentication.getPassword();

          WSClientUtils.setBasicAuthentication( port, username, password );
          break;

        case WSS_USERNAME_TOKEN:
          WSUsernameTokenAuthentication tokenAuthentication = ( WSUsernameTokenAuthentication ) authentication;

          String tokenUsername = tokenAuthentication.getUsername();
          String tokenPassword = tokenAuthentication.getPassword();

          WSClientUtils.addWSSUsernameTokenHandler( port, tokenUsername, tokenPassword );
          break;

        default:
          throw new MessageChannelException( "Unexpected authentication type: " + authentication.getType() );
      }
    }

    // The generated v10.0 types share names with the domain classes, hence the fully qualified
    // names; subject, body, creator and creation time are copied without conversion.
    ReceiveMessageRequest request =
        new ReceiveMessageRequest().withMessage( new com.selnotec.service.msgrecv.v10_0.Message().
            withSubject( message.getSubject() ).
            withBody( message.getBody() ).
            withCreatedBy( message.getCreatedBy() ).
            withCreatedAt( message.getCreatedAt() ) );

    // Attachments are appended in list order; an empty list sends the message with none.
    for ( MessageAttachment attachment : message.getAttachment() )
    {
      request.getMessage().withAttachments( new com.selnotec.service.msgrecv.v10_0.MessageAttachment().
          withName( attachment.getName() ).
          withMimeType( attachment.getMimeType() ).
          withEncoding( attachment.getEncoding() ).
          withContents( attachment.getContents() ) );
    }

    try
    {
      port.receiveMessage( request );
    }
    catch ( Exception e )
    {
      // Every exception from the call, checked or runtime, is reduced to its deepest cause, whose
      // message goes into the error text next to the endpoint URL.
      Throwable rootCause = CommonUtils.getRootCause( e );

      throw new MessageChannelException( "Error sending SOAP message to: " + endpointUrl + ". Error cause: " + rootCause.getMessage(), rootCause );
    }
  }
}
