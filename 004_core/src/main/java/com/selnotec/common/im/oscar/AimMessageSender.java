package com.selnotec.common.im.oscar;

/**
 * Sends AIM instant messages; AOL's OSCAR login host is the default.
 */
public class AimMessageSender
  extends AbstractOscarMessageSender
{
  public AimMessageSender()
  {
    super( "AIM", "login.oscar.aol.com", 5190 );
  }
}
