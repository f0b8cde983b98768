/*
 * Publishes a JAX-WS Receiver on a free local port before each test and stops it afterwards. In
 * between, the test sends messages through the V10 web service channel and inspects what the
 * receiver stored. The receiver records every accepted message together with the first
 * Authorization header value, so a test can check content and HTTP Basic credentials by index. One
 * subject value makes the receiver throw, and the channel is expected to turn that fault into a
 * MessageChannelException that carries the receiver's text.
 */
package com.selnotec.core.message.channel;

import static com.selnotec.core.message.channel.ChannelTestMessages.ATTACHMENT_CONTENTS;
import static com.selnotec.core.message.channel.ChannelTestMessages.ATTACHMENT_NAME;
import static com.selnotec.core.message.channel.ChannelTestMessages.BODY;
import static com.selnotec.core.message.channel.ChannelTestMessages.SUBJECT;
import static com.selnotec.core.message.channel.ChannelTestMessages.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.core.message.channel.web_service.WebServiceMessageChannelV10;
import com.selnotec.domain.model.message.channel.web_service.MessageReceiverWSConfig;
import com.selnotec.domain.model.message.channel.web_service.WSAuthenticationType;
import com.selnotec.domain.model.message.channel.web_service.WSBasicAuthentication;
import com.selnotec.domain.model.message.channel.web_service.WSUsernameTokenAuthentication;
import com.selnotec.service.msgrecv.v10_0.Message;
import com.selnotec.service.msgrecv.v10_0.MessageReceiverService;
import com.selnotec.service.msgrecv.v10_0.ReceiveMessageRequest;
import com.selnotec.service.msgrecv.v10_0.ReceiveMessageResponse;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The web service channel (V10) against a message receiver service published on 127.0.0.1.
 */
class WebServiceMessageChannelV10Test
{
  /** The receiving end: keeps each message with the Authorization header it came with. */
  @WebService( endpointInterface = "com.selnotec.service.msgrecv.v10_0.MessageReceiverService",
               serviceName = "MessageReceiverService", portName = "MessageReceiverServicePort",
               targetNamespace = "http://www.selnotec.com/service/msgrecv/v10_0" )
  public static class Receiver
    implements MessageReceiverService
  {
    /**
     * Entries at the same index in the two lists belong to the same request; both lists are
     * appended only for accepted messages.
     */
    final List<Message> messages = new ArrayList<>();
    final List<String> authorizations = new ArrayList<>();

    /**
     * Injected by the JAX-WS runtime when the receiver is published; it gives access to the
     * current request's HTTP headers.
     */
    @Resource
    WebServiceContext context;

    @Override
    @SuppressWarnings( "unchecked" )
    public ReceiveMessageResponse receiveMessage( ReceiveMessageRequest request )
    {
      // The subject "fail" lets a test make the call fail. The throw happens before anything is
      // recorded, so a refused message leaves both lists unchanged.
      if ( "fail".equals( request.getMessage().getSubject() ) )
      {
        throw new IllegalStateException( "receiver refused the message" );
      }
      // A request without an Authorization header records null, which keeps the two lists aligned
      // by index.
      Map<String, List<String>> headers = ( Map<String, List<String>> ) context.getMessageContext().get( MessageContext.HTTP_REQUEST_HEADERS );
      List<String> authorization = headers.get( "Authorization" );
      authorizations.add( authorization == null ? null : authorization.get( 0 ) );
      messages.add( request.getMessage() );
      return new ReceiveMessageResponse();
    }
  }

  private Receiver receiver;
  private Endpoint endpoint;
  private String url;

  @BeforeEach
  void setUp()
    throws Exception
  {
    // A socket is opened on port 0 only to learn a free port number; it is closed again before
    // Endpoint.publish binds that port.
    int port;
    try ( ServerSocket socket = new ServerSocket( 0 ) )
    {
      port = socket.getLocalPort();
    }
    url = "http://127.0.0.1:" + port + "/msgrecv/v10_0";
    receiver = new Receiver();
    endpoint = Endpoint.publish( url, receiver );
  }

  @AfterEach
  void tearDown()
  {
    // Stopping the endpoint frees the port, and setUp creates a new Receiver, so each test starts
    // with empty lists.
    endpoint.stop();
  }

  @Test
  void theReceiverGetsTheMessageWithItsAttachment()
  {
    MessageReceiverWSConfig config = new MessageReceiverWSConfig();
    config.setEndpointUrl( url );
    WSBasicAuthentication basic = new WSBasicAuthentication();
    basic.setType( WSAuthenticationType.HTTP_BASIC );
    basic.setUsername( "receiver" );
    basic.setPassword( "secret" );
    config.setAuthentication( basic );

    // The receiver's lists are read right after sendMessage returns, with no waiting, so the call
    // is expected to complete the request before returning.
    new WebServiceMessageChannelV10().sendMessage( null, message( null ), config );

    Message received = receiver.messages.get( 0 );
    assertEquals( SUBJECT, received.getSubject() );
    assertEquals( BODY, received.getBody() );
    assertEquals( "rule 7", received.getCreatedBy() );
    // createdAt arrives as a Calendar, and its epoch milliseconds are compared with the creation
    // time of the test message.
    assertEquals( 1700000000000L, received.getCreatedAt().getTimeInMillis() );
    assertEquals( ATTACHMENT_NAME, received.getAttachments().get( 0 ).getName() );
    assertEquals( ATTACHMENT_CONTENTS, received.getAttachments().get( 0 ).getContents() );
    // The expected header is "Basic " followed by the Base64 of "username:password", built from
    // the same values set on the config.
    assertEquals( "Basic " + Base64.getEncoder().encodeToString( "receiver:secret".getBytes() ), receiver.authorizations.get( 0 ) );

    // with a WS-Security UsernameToken instead, and a receiver that refuses
    WSUsernameTokenAuthentication token = new WSUsernameTokenAuthentication();
    token.setType( WSAuthenticationType.WSS_USERNAME_TOKEN );
    token.setUsername( "receiver" );
    token.setPassword( "secret" );
    config.setAuthentication( token );
    // The subject "token" marks this second send, stored at index 1; its authorization header is
    // not checked.
    new WebServiceMessageChannelV10().sendMessage( null, message( null ).withSubject( "token" ), config );
    assertEquals( "token", receiver.messages.get( 1 ).getSubject() );

    // The receiver's exception text must reach the MessageChannelException message; the full
    // message is printed if the check fails.
    MessageChannelException e = assertThrows( MessageChannelException.class,
      () -> new WebServiceMessageChannelV10().sendMessage( null, message( null ).withSubject( "fail" ), config ) );
    assertTrue( e.getMessage().contains( "receiver refused the message" ), e.getMessage() );
  }
}
