/*
 * Sends the shared test message through the e-mail channel to a GreenMail SMTP server that is
 * started before each test and stopped after it, then reads what that server received. One test
 * checks the recipient, sender, subject, id header, body and attachment inside the MIME structure.
 * The other points the channel at a closed port and expects a MessageChannelException.
 */
package com.selnotec.core.message.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.selnotec.core.message.channel.email.EmailMessageChannel;
import com.selnotec.domain.model.message.channel.email.EmailConfig;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The e-mail channel against GreenMail's SMTP server.
 */
class EmailMessageChannelTest
{
  private GreenMail greenMail;
  private EmailMessageChannel channel;

  @BeforeEach
  void setUp()
  {
    // A dynamic port on the loopback host avoids clashing with other servers running at the same
    // time.
    greenMail = new GreenMail( new ServerSetup( 0, "127.0.0.1", "smtp" ).dynamicPort() );
    greenMail.start();
    channel = new EmailMessageChannel();
    // Finite timeouts keep a broken send from hanging the test.
    channel.setConnectTimeout( 5000L );
    channel.setSoTimeout( 5000L );
    channel.setWriteTimeout( 5000L );
  }

  @AfterEach
  void tearDown()
  {
    greenMail.stop();
  }

  private EmailConfig config( int port )
  {
    EmailConfig config = new EmailConfig();
    config.setSmtpHost( "127.0.0.1" );
    config.setSmtpPort( port );
    config.setSender( "selnotec@example.com" );
    // This GreenMail setup speaks plain SMTP, so TLS stays off.
    config.setSmtpTlsEnabled( false );
    return config;
  }

  @Test
  void sendsTheMessageWithItsAttachment()
    throws Exception
  {
    // No scheduler connection is passed; the e-mail channel sends without one.
    channel.sendMessage( null, ChannelTestMessages.message( "ops@example.com" ), config( greenMail.getSmtp().getPort() ) );

    MimeMessage mail = greenMail.getReceivedMessages()[ 0 ];
    assertEquals( "ops@example.com", ( ( InternetAddress ) mail.getAllRecipients()[ 0 ] ).getAddress() );
    assertEquals( "selnotec@example.com", ( ( InternetAddress ) mail.getFrom()[ 0 ] ).getAddress() );
    assertEquals( ChannelTestMessages.SUBJECT, mail.getSubject() );
    // The message id 42 travels in a custom header.
    assertEquals( "42", mail.getHeader( "X-SelnoTec-Message-ID" )[ 0 ] );

    // The top level has two parts: part 0 is a nested multipart with the body text first, and part
    // 1 is the attachment.
    Multipart multipart = ( Multipart ) mail.getContent();
    Multipart related = ( Multipart ) multipart.getBodyPart( 0 ).getContent();
    // MIME text lines end in CRLF, so they are turned back into plain newlines before comparing.
    assertEquals( ChannelTestMessages.BODY, related.getBodyPart( 0 ).getContent().toString().replace( "\r\n", "\n" ) );
    Part attachment = multipart.getBodyPart( 1 );
    assertEquals( ChannelTestMessages.ATTACHMENT_NAME, attachment.getFileName() );
    try ( InputStream in = attachment.getInputStream() )
    {
      assertEquals( ChannelTestMessages.ATTACHMENT_CONTENTS, new String( in.readAllBytes(), StandardCharsets.UTF_8 ).replace( "\r\n", "\n" ) );
    }
  }

  @Test
  void anUnreachableServerFailsTheSend()
    throws Exception
  {
    int closedPort = ChannelTestMessages.closedPort();
    // Nothing listens on the port, so the connect fails and surfaces as MessageChannelException.
    assertThrows( MessageChannelException.class,
                  () -> channel.sendMessage( null, ChannelTestMessages.message( "ops@example.com" ), config( closedPort ) ) );
  }
}
