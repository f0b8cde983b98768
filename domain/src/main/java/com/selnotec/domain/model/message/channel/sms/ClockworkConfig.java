/*
 * Holds the API key, sender, two message-length options and an optional proxy of an SMS channel,
 * bound by JAXB under this root element. Its proxy is the general Proxy type, so any ProxyType can
 * be set.
 */
package com.selnotec.domain.model.message.channel.sms;

import com.selnotec.domain.model.message.channel.MessageChannelConfig;
import com.selnotec.domain.model.message.channel.Proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the Clockwork SMS channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "ClockworkConfig" )
@XmlRootElement( name = "clockworkConfig" )
public class ClockworkConfig
  extends MessageChannelConfig
{
  private String apiKey;
  private String from;
  /**
   * Two independent Booleans; nothing here stops both being true or both being null.
   */
  private Boolean longMessagesEnabled;
  private Boolean messageTruncatingEnabled;
  private Proxy proxy;

  public String getApiKey()
  {
    return apiKey;
  }

  public void setApiKey( String apiKey )
  {
    this.apiKey = apiKey;
  }

  public String getFrom()
  {
    return from;
  }

  public void setFrom( String from )
  {
    this.from = from;
  }

  /**
   * Returns the same field as getLongMessagesEnabled; with field binding the pair adds no extra
   * XML element, and a null value throws NullPointerException when unboxed.
   */
  public Boolean isLongMessagesEnabled()
  {
    return longMessagesEnabled;
  }

  public Boolean getLongMessagesEnabled()
  {
    return longMessagesEnabled;
  }

  public void setLongMessagesEnabled( Boolean longMessagesEnabled )
  {
    this.longMessagesEnabled = longMessagesEnabled;
  }

  public Boolean isMessageTruncatingEnabled()
  {
    return messageTruncatingEnabled;
  }

  public Boolean getMessageTruncatingEnabled()
  {
    return messageTruncatingEnabled;
  }

  public void setMessageTruncatingEnabled( Boolean messageTruncatingEnabled )
  {
    this.messageTruncatingEnabled = messageTruncatingEnabled;
  }

  public Proxy getProxy()
  {
    return proxy;
  }

  public void setProxy( Proxy proxy )
  {
    this.proxy = proxy;
  }
}
