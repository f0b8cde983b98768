/*
 * Holds the settings of one webhook-driven chat channel: the webhook address, target channel, how
 * the bot's name and icon are chosen, a formatting flag and an optional HTTP proxy. It is a JAXB
 * root element bound by field, so field names are XML element names. JAXB creates it through the
 * implicit no-argument constructor, so adding a constructor with arguments needs a no-argument one
 * beside it.
 */
package com.selnotec.domain.model.message.channel.collaboration;

import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the Slack channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "SlackConfig" )
@XmlRootElement( name = "slackConfig" )
public class SlackConfig
  extends MessageChannelConfig
{
  /**
   * Kept as a plain String; it is not parsed or checked as a URL here.
   */
  private String webhookUrl;
  /**
   * A String naming the target, unlike the MessageChannel object held by MessageChannelProfile.
   */
  private String channel;
  /**
   * The three username flags are independent Booleans; nothing here keeps exactly one of them
   * true, so any mix of true, false and null is possible.
   */
  private Boolean useDefaultBotUsername;
  private Boolean useConfiguredBotUsername;
  private Boolean useCustomBotUsername;
  /**
   * Stored separately from the flags; setting useCustomBotUsername neither fills nor clears it.
   */
  private String customBotUsername;
  /**
   * Like the username flags, the three icon flags are set independently, and none of them clears
   * customBotIconUrl.
   */
  private Boolean useDefaultBotIcon;
  private Boolean useConfiguredBotIcon;
  private Boolean useCustomBotIcon;
  private String customBotIconUrl;
  private Boolean messageFormattingEnabled;
  private HttpProxy proxy;

  public String getWebhookUrl()
  {
    return webhookUrl;
  }

  public void setWebhookUrl( String webhookUrl )
  {
    this.webhookUrl = webhookUrl;
  }

  public String getChannel()
  {
    return channel;
  }

  public void setChannel( String channel )
  {
    this.channel = channel;
  }

  public Boolean isUseDefaultBotUsername()
  {
    return useDefaultBotUsername;
  }

  public Boolean getUseDefaultBotUsername()
  {
    return useDefaultBotUsername;
  }

  public void setUseDefaultBotUsername( Boolean useDefaultBotUsername )
  {
    this.useDefaultBotUsername = useDefaultBotUsername;
  }

  public Boolean isUseConfiguredBotUsername()
  {
    return useConfiguredBotUsername;
  }

  public Boolean getUseConfiguredBotUsername()
  {
    return useConfiguredBotUsername;
  }

  public void setUseConfiguredBotUsername( Boolean useConfiguredBotUsername )
  {
    this.useConfiguredBotUsername = useConfiguredBotUsername;
  }

  public Boolean isUseCustomBotUsername()
  {
    return useCustomBotUsername;
  }

  public Boolean getUseCustomBotUsername()
  {
    return useCustomBotUsername;
  }

  public void setUseCustomBotUsername( Boolean useCustomBotUsername )
  {
    this.useCustomBotUsername = useCustomBotUsername;
  }

  public String getCustomBotUsername()
  {
    return customBotUsername;
  }

  public void setCustomBotUsername( String customBotUsername )
  {
    this.customBotUsername = customBotUsername;
  }

  public Boolean isUseDefaultBotIcon()
  {
    return useDefaultBotIcon;
  }

  public Boolean getUseDefaultBotIcon()
  {
    return useDefaultBotIcon;
  }

  public void setUseDefaultBotIcon( Boolean useDefaultBotIcon )
  {
    this.useDefaultBotIcon = useDefaultBotIcon;
  }

  public Boolean isUseConfiguredBotIcon()
  {
    return useConfiguredBotIcon;
  }

  public Boolean getUseConfiguredBotIcon()
  {
    return useConfiguredBotIcon;
  }

  public void setUseConfiguredBotIcon( Boolean useConfiguredBotIcon )
  {
    this.useConfiguredBotIcon = useConfiguredBotIcon;
  }

  public Boolean isUseCustomBotIcon()
  {
    return useCustomBotIcon;
  }

  public Boolean getUseCustomBotIcon()
  {
    return useCustomBotIcon;
  }

  public void setUseCustomBotIcon( Boolean useCustomBotIcon )
  {
    this.useCustomBotIcon = useCustomBotIcon;
  }

  public String getCustomBotIconUrl()
  {
    return customBotIconUrl;
  }

  public void setCustomBotIconUrl( String customBotIconUrl )
  {
    this.customBotIconUrl = customBotIconUrl;
  }

  /**
   * Each Boolean here has both an is and a get accessor over one field; field binding means only
   * one XML element, and a null value throws NullPointerException when unboxed.
   */
  public Boolean isMessageFormattingEnabled()
  {
    return messageFormattingEnabled;
  }

  public Boolean getMessageFormattingEnabled()
  {
    return messageFormattingEnabled;
  }

  public void setMessageFormattingEnabled( Boolean messageFormattingEnabled )
  {
    this.messageFormattingEnabled = messageFormattingEnabled;
  }

  public HttpProxy getProxy()
  {
    return proxy;
  }

  public void setProxy( HttpProxy proxy )
  {
    this.proxy = proxy;
  }
}
