/*
 * Carries the settings of the web-service channel: the endpoint URL to call, a version string, an
 * authentication and a proxy, all bound by JAXB through the fields. The authentication field may
 * hold either of the two credential subtypes registered on its base class.
 */
package com.selnotec.domain.model.message.channel.web_service;

import com.selnotec.domain.model.message.channel.MessageChannelConfig;
import com.selnotec.domain.model.message.channel.Proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the web-service channel that calls a message receiver endpoint.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "MessageReceiverWSConfig" )
@XmlRootElement( name = "messageReceiverWSConfig" )
public class MessageReceiverWSConfig
  extends MessageChannelConfig
{
  /**
   * Kept as a String; nothing here parses or checks it.
   */
  private String version;
  private String endpointUrl;
  private WSAuthentication authentication;
  /**
   * A Proxy, not the HttpProxy that the SMS config uses; null when no proxy is set.
   */
  private Proxy proxy;

  public String getVersion()
  {
    return version;
  }

  public void setVersion( String version )
  {
    this.version = version;
  }

  public String getEndpointUrl()
  {
    return endpointUrl;
  }

  public void setEndpointUrl( String endpointUrl )
  {
    this.endpointUrl = endpointUrl;
  }

  public WSAuthentication getAuthentication()
  {
    return authentication;
  }

  public void setAuthentication( WSAuthentication authentication )
  {
    this.authentication = authentication;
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
