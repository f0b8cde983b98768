/*
 * Exercises the five instant message channels end to end. Each test starts a local server inside
 * try-with-resources and points a channel config at its port on 127.0.0.1. It sends a message
 * built by ChannelTestMessages, then polls the server's received list with awaitMessages and
 * checks recipient, body and per-network fields. After the successful sends, each test provokes
 * failures with a bad recipient, a wrong password or an unknown account, and expects
 * MessageChannelException. Every sendMessage call passes null as its first argument.
 */
package com.selnotec.core.message.channel;

import static com.selnotec.core.message.channel.ChannelTestMessages.BODY;
import static com.selnotec.core.message.channel.ChannelTestMessages.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.core.message.channel.im.aim.AimMessageChannel;
import com.selnotec.core.message.channel.im.gtalk.GTalkMessageChannel;
import com.selnotec.core.message.channel.im.icq.IcqMessageChannel;
import com.selnotec.core.message.channel.im.xmpp.XmppMessageChannel;
import com.selnotec.core.message.channel.im.yahoo.YahooMessageChannel;
import com.selnotec.domain.model.message.channel.im.AimConfig;
import com.selnotec.domain.model.message.channel.im.GTalkConfig;
import com.selnotec.domain.model.message.channel.im.IcqConfig;
import com.selnotec.domain.model.message.channel.im.XmppConfig;
import com.selnotec.domain.model.message.channel.im.YahooConfig;
import com.selnotec.stub.msgservices.ImNetworkServer;
import com.selnotec.stub.msgservices.ReceivedMessage;
import com.selnotec.stub.msgservices.XmppResponder;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The instant message channels: XMPP and Google Talk with Smack against a local XMPP responder,
 * AIM, ICQ and Yahoo! Messenger against the local login host of the closed networks' stand-in.
 */
class ImMessageChannelsTest
{
  @Test
  void xmppAndGTalkDeliverTheBodyToTheRecipient()
    throws Exception
  {
    // The responder holds the sender and the recipient on both the example.org and gmail.com
    // domains, so both the XMPP and the Google Talk sends find both ends registered.
    try ( XmppResponder xmpp = new XmppResponder()
      .withAccount( "selnotec@example.org", "secret" )
      .withAccount( "ops@example.org", "x" )
      .withAccount( "selnotec@gmail.com", "secret" )
      .withAccount( "ops@gmail.com", "x" ) )
    {
      XmppConfig config = new XmppConfig();
      config.setHost( "127.0.0.1" );
      config.setPort( xmpp.port() );
      config.setServiceName( "example.org" );
      config.setUsername( "selnotec" );
      config.setPassword( "secret" );
      new XmppMessageChannel().sendMessage( null, message( "ops@example.org" ), config );

      // The Google Talk config reuses the same responder port and sets no service name; for this
      // send only the recipient and body are checked, not the sender.
      GTalkConfig gTalkConfig = new GTalkConfig();
      gTalkConfig.setHost( "127.0.0.1" );
      gTalkConfig.setPort( xmpp.port() );
      gTalkConfig.setUsername( "selnotec" );
      gTalkConfig.setPassword( "secret" );
      new GTalkMessageChannel().sendMessage( null, message( "ops@gmail.com" ), gTalkConfig );

      // The assertions rely on the responder listing messages in the order the two sends ran:
      // index 0 is the XMPP send and index 1 the Google Talk send.
      List<ReceivedMessage> received = awaitMessages( xmpp.received(), 2 );
      assertEquals( "ops@example.org", received.get( 0 ).recipient );
      assertEquals( BODY, received.get( 0 ).text );
      assertEquals( "selnotec@example.org", received.get( 0 ).fields.get( "from" ) );
      assertEquals( "ops@gmail.com", received.get( 1 ).recipient );
      assertEquals( BODY, received.get( 1 ).text );

      // a failed send is a failure (it used to be logged only and the message counted as sent)
      assertThrows( MessageChannelException.class, () -> new XmppMessageChannel().sendMessage( null, message( "@" ), config ) );
      // The shared config is changed in place to a wrong password, so the login itself fails; this
      // is why the case comes after every successful use of config.
      config.setPassword( "wrong" );
      assertThrows( MessageChannelException.class, () -> new XmppMessageChannel().sendMessage( null, message( "ops@example.org" ), config ) );
    }
  }

  @Test
  void aimIcqAndYahooDeliverTheBodyToTheRecipient()
    throws Exception
  {
    // One server takes logins for AIM, ICQ and Yahoo alike, and tags each received message with
    // the network it came through under the "network" field.
    try ( ImNetworkServer network = new ImNetworkServer().withAccount( "selnotec", "secret" ).withAccount( "ops", "x" ) )
    {
      AimConfig aim = new AimConfig();
      aim.setLoginHost( "127.0.0.1" );
      aim.setLoginPort( network.port() );
      aim.setUsername( "selnotec" );
      aim.setPassword( "secret" );
      new AimMessageChannel().sendMessage( null, message( "ops" ), aim );

      IcqConfig icq = new IcqConfig();
      icq.setLoginHost( "127.0.0.1" );
      icq.setLoginPort( network.port() );
      icq.setUsername( "selnotec" );
      icq.setPassword( "secret" );
      new IcqMessageChannel().sendMessage( null, message( "ops" ), icq );

      YahooConfig yahoo = new YahooConfig();
      yahoo.setLoginHost( "127.0.0.1:" + network.port() );
      yahoo.setUsername( "selnotec" );
      yahoo.setPassword( "secret" );
      new YahooMessageChannel().sendMessage( null, message( "ops" ), yahoo );

      // Three messages are expected in send order, so index i is matched to the network name at
      // the same index of the literal list: 0 is AIM, 1 is ICQ, 2 is YAHOO.
      List<ReceivedMessage> received = awaitMessages( network.received(), 3 );
      for ( int i = 0; i < 3; i++ )
      {
        assertEquals( "ops", received.get( i ).recipient );
        assertEquals( BODY, received.get( i ).text );
        assertEquals( List.of( "AIM", "ICQ", "YAHOO" ).get( i ), received.get( i ).fields.get( "network" ) );
      }

      // "nobody" has no account on the server, so this AIM send fails on the recipient; the ICQ
      // send below fails on login once its password is made wrong.
      assertThrows( MessageChannelException.class, () -> new AimMessageChannel().sendMessage( null, message( "nobody" ), aim ) );
      icq.setPassword( "wrong" );
      assertThrows( MessageChannelException.class, () -> new IcqMessageChannel().sendMessage( null, message( "ops" ), icq ) );
    }
  }

  /**
   * Polls up to 100 times at 50 ms, so it waits at most about 5 seconds, and stops early once the
   * list holds count entries. The final check is on the exact size, so extra messages fail too,
   * and the failure message prints the whole list. The list passed in is returned as is.
   */
  private static List<ReceivedMessage> awaitMessages( List<ReceivedMessage> received, int count )
    throws InterruptedException
  {
    for ( int i = 0; i < 100 && received.size() < count; i++ )
    {
      Thread.sleep( 50 );
    }
    assertEquals( count, received.size(), () -> "received: " + received );
    return received;
  }
}
