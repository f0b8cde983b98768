/*
 * Holds the API key, sender and optional HTTP proxy of an SMS channel as JAXB-bound fields of this
 * root element; its fields match those of ClickatellPlatformConfig, but the two are separate root
 * elements with their own names.
 */
package com.selnotec.domain.model.message.channel.sms;

import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the Clickatell Central SMS channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "ClickatellCentralConfig" )
@XmlRootElement( name = "clickatellCentralConfig" )
public class ClickatellCentralConfig
  extends MessageChannelConfig
{
  private String apiKey;
  /**
   * A plain String; no format is checked for the sender here.
   */
  private String from;
  private HttpProxy proxy;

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

  public HttpProxy getProxy()
  {
    return proxy;
  }

  public void setProxy( HttpProxy proxy )
  {
    this.proxy = proxy;
  }
}
