package com.selnotec.common.im.gtalk;

import com.selnotec.common.im.xmpp.XmppMessageSender;

/**
 * Sends instant messages to Google Talk, an XMPP service: the XMPP sender with Google Talk's host,
 * port and domain as defaults.
 */
public class GTalkMessageSender
  extends XmppMessageSender
{
  public GTalkMessageSender()
  {
    setHost( "talk.google.com" );
    setPort( 5222 );
    setServiceName( "gmail.com" );
    setSecurityMode( SecurityMode.ENABLED );
  }
}
