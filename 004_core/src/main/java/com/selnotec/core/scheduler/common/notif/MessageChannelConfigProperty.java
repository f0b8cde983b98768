/*
 * Each setting for the email, IM and web-service channels is tied to a fixed string property name,
 * which getPropertyName returns as the lookup key.
 */
package com.selnotec.core.scheduler.common.notif;

public enum MessageChannelConfigProperty
{
  EMAIL_SMTP_HOST( "emailSmtpHost" ),
  EMAIL_SMTP_PORT( "emailSmtpPort" ),
  EMAIL_SMTP_USERNAME( "emailSmtpUsername" ),
  EMAIL_SMTP_PASSWORD( "emailSmtpPassword" ),
  EMAIL_SMTP_FROM_ADDR( "emailFromAddr" ),
  IM_AIM_USERNAME( "imAimUsername" ),
  IM_AIM_PASSWORD( "imAimPassword" ),
  IM_GTALK_USERNAME( "imGTalkUsername" ),
  IM_GTALK_USERNAME_DOMAIN( "imGTalkUsernameDomain" ),
  IM_GTALK_PASSWORD( "imGTalkPassword" ),
  IM_ICQ_USERNAME( "imIcqUsername" ),
  IM_ICQ_PASSWORD( "imIcqPassword" ),
  IM_XMPP_SERVICE_NAME( "imXmppServiceName" ),
  IM_XMPP_HOST( "imXmppHost" ),
  IM_XMPP_PORT( "imXmppPort" ),
  IM_XMPP_USERNAME( "imXmppUsername" ),
  IM_XMPP_PASSWORD( "imXmppPassword" ),
  IM_SKYPE_USERNAME( "imSkypeUsername" ),
  IM_SKYPE_PASSWORD( "imSkypePassword" ),
  IM_YAHOO_USERNAME( "imYahooUsername" ),
  IM_YAHOO_PASSWORD( "imYahooPassword" ),
  WEB_SERVICE_ENDPOINT( "webServiceEndpoint" ),
  WEB_SERVICE_USERNAME( "webServiceUsername" ),
  WEB_SERVICE_PASSWORD( "webServicePassword" );

  /**
   * This is set once by the constructor. Keys do not always mirror the constant name:
   * EMAIL_SMTP_FROM_ADDR maps to "emailFromAddr", without "Smtp".
   */
  private String propertyName;

  MessageChannelConfigProperty( final String propertyName )
  {
    this.propertyName = propertyName;
  }

  public String getPropertyName()
  {
    return propertyName;
  }
}
