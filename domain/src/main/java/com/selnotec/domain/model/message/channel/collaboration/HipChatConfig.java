/*
 * Holds the settings of one chat channel: token, room, message format and colour, two options and
 * an optional HTTP proxy. JAXB binds its fields directly, and as a root element it can be written
 * or read on its own. The element name is fixed in the annotation, so renaming the class leaves
 * the XML unchanged.
 */
package com.selnotec.domain.model.message.channel.collaboration;

import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the HipChat channel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "HipChatConfig" )
@XmlRootElement( name = "hipChatConfig" )
public class HipChatConfig
  extends MessageChannelConfig
{
  private String authToken;
  private String room;
  /**
   * Format and colour are free Strings; nothing here checks them against a fixed set of values.
   */
  private String messageFormat;
  private String messageColor;
  private Boolean replaceEolWithBrInHtml;
  private Boolean notifyUsers;
  private HttpProxy proxy;

  public String getAuthToken()
  {
    return authToken;
  }

  public void setAuthToken( String authToken )
  {
    this.authToken = authToken;
  }

  public String getRoom()
  {
    return room;
  }

  public void setRoom( String room )
  {
    this.room = room;
  }

  public String getMessageFormat()
  {
    return messageFormat;
  }

  public void setMessageFormat( String messageFormat )
  {
    this.messageFormat = messageFormat;
  }

  public String getMessageColor()
  {
    return messageColor;
  }

  public void setMessageColor( String messageColor )
  {
    this.messageColor = messageColor;
  }

  /**
   * Returns the same field as the get form; with field binding the pair adds no second XML
   * element, and a null value throws NullPointerException if unboxed to boolean.
   */
  public Boolean isReplaceEolWithBrInHtml()
  {
    return replaceEolWithBrInHtml;
  }

  public Boolean getReplaceEolWithBrInHtml()
  {
    return replaceEolWithBrInHtml;
  }

  public void setReplaceEolWithBrInHtml( Boolean replaceEolWithBrInHtml )
  {
    this.replaceEolWithBrInHtml = replaceEolWithBrInHtml;
  }

  public Boolean isNotifyUsers()
  {
    return notifyUsers;
  }

  public Boolean getNotifyUsers()
  {
    return notifyUsers;
  }

  public void setNotifyUsers( Boolean notifyUsers )
  {
    this.notifyUsers = notifyUsers;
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
