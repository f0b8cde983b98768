package com.selnotec.common.im.oscar;

/**
 * Sends ICQ instant messages; ICQ's OSCAR login host is the default.
 */
public class IcqMessageSender
  extends AbstractOscarMessageSender
{
  public IcqMessageSender()
  {
    super( "ICQ", "login.icq.com", 5190 );
  }
}
