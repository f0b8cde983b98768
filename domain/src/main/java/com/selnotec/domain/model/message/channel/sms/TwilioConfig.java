/*
 * Carries the settings of the SMS channel that sends through Twilio: an account SID, an auth
 * token, a sender and an optional proxy, each kept as a plain field. Field access means JAXB binds
 * the fields directly and does not use the accessors, and the root element lets a config be
 * marshalled on its own.
 */
package com.selnotec.domain.model.message.channel.sms;

import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the Twilio SMS channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "TwilioConfig" )
@XmlRootElement( name = "twilioConfig" )
public class TwilioConfig
  extends MessageChannelConfig
{
  private String accountSid;
  private String authToken;
  private String from;
  /**
   * An HttpProxy, whereas the web-service channel config takes the Proxy type.
   */
  private HttpProxy proxy;

  public String getAccountSid()
  {
    return accountSid;
  }

  public void setAccountSid( String accountSid )
  {
    this.accountSid = accountSid;
  }

  public String getAuthToken()
  {
    return authToken;
  }

  public void setAuthToken( String authToken )
  {
    this.authToken = authToken;
  }

  public String getFrom()
  {
    return from;
  }

  public void setFrom( String from )
  {
    this.from = from;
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
