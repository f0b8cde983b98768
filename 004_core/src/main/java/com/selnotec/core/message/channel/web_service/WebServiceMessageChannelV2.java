/*
 * Sends a domain Message to a remote SOAP receiver through the v2_0 generated client. sendMessage
 * creates a port, sets its endpoint, applies optional authentication, maps the message and
 * attachments into a ReceiveMessageRequest and calls receiveMessage. Any failure of that call
 * becomes a MessageChannelException built from the root cause. Client and port are created anew on
 * each call, so nothing carries over between sends.
 */
package com.selnotec.core.message.channel.web_service;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.ws.WSClientUtils;
import com.selnotec.core.message.channel.AbstractMessageChannel;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.channel.WSAuthentication;
import com.selnotec.domain.model.message.channel.WSBasicAuthentication;
import com.selnotec.domain.model.message.channel.WSUsernameTokenAuthentication;
import com.selnotec.domain.model.message.channel.WebServiceConfig;
import com.selnotec.service.v2_0.MessageReceiverService;
import com.selnotec.service.v2_0.MessageReceiverService_Service;
import com.selnotec.service.v2_0.ReceiveMessageRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceMessageChannelV2 extends AbstractMessageChannel<WebServiceConfig>
{
  private static final Logger log = LoggerFactory.getLogger(WebServiceMessageChannelV2.class);

  @Override
  public void sendMessage( Message message, WebServiceConfig channelConfig ) throws MessageChannelException
  {
    String endpointUrl = channelConfig.getEndpointUrl();
    WSAuthentication authentication = channelConfig.getAuthentication();

    // Everything configured below is set on this port alone and does not outlive the call.
    MessageReceiverService_Service wsClient = new MessageReceiverService_Service();
    MessageReceiverService port = wsClient.getMessageReceiverServicePort();

    WSClientUtils.setEndpointUrl(port, endpointUrl);

    // A null authentication sends the request without any credentials.
    if ( authentication != null )
    {
      switch ( authentication.getType() )
      {
        case HTTP_BASIC:
          // This cast depends on getType agreeing with the concrete class. If it does not, the
          // ClassCastException is raised outside the try and reaches the caller unwrapped.
          WSBasicAuthentication basicAuthentication = (WSBasicAuthentication)authentication;
          String username = basicAuthentication.getUsername();
          String password = basicAuthentication.getPassword();

          WSClientUtils.setBasicAuthentication(port, username, password);
          break;

        case WSS_USERNAME_TOKEN:
          // Adds a WS-Security UsernameToken handler instead of setting HTTP basic credentials.
          WSUsernameTokenAuthentication tokenAuthentication = (WSUsernameTokenAuthentication)authentication;
          String tokenUsername = tokenAuthentication.getUsername();
          String tokenPassword = tokenAuthentication.getPassword();

          WSClientUtils.addWSSUsernameTokenHandler(port, tokenUsername, tokenPassword);
          break;

        default:
          throw new MessageChannelException("Unexpected authentication type: " + authentication.getType());
      }
    }

    // Only subject, body, creator and creation time reach the SOAP message.
    ReceiveMessageRequest request = new ReceiveMessageRequest()
      .withMessage(new com.selnotec.service.v2_0.Message()
        .withSubject(message.getSubject())
        .withBody(message.getBody())
        .withCreatedBy(message.getCreatedBy())
        .withCreatedAt(message.getCreatedAt()));

    // Each attachment goes to withAttachments in a separate one-element array, one call per
    // iteration. An empty attachment list adds nothing.
    for ( MessageAttachment attachment : message.getAttachments() )
    {
      request.getMessage()
        .withAttachments(new com.selnotec.service.v2_0.MessageAttachment[] {
          new com.selnotec.service.v2_0.MessageAttachment()
            .withName(attachment.getName())
            .withMimeType(attachment.getMimeType())
            .withEncoding(attachment.getEncoding())
            .withContents(attachment.getContents())
        });
    }

    try
    {
      // The response is ignored, so a send counts as done when no exception is thrown.
      port.receiveMessage(request);
    }
    catch ( Exception e )
    {
      // The root cause supplies both the message text and the cause, dropping the wrappers between
      // e and it.
      Throwable rootCause = CommonUtils.getRootCause(e);
      throw new MessageChannelException("Error sending SOAP message to: " + endpointUrl + ". Error cause: " + rootCause.getMessage(), rootCause);
    }
  }
}
