/*
 * Base of the web-service authentication settings, holding only the type. XmlSeeAlso tells JAXB
 * about the basic and username-token subtypes, so they marshal wherever this base is declared.
 */
package com.selnotec.domain.model.message.channel.web_service;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Authentication of the web-service channel at the endpoint; the subtype carries the credentials.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "WSAuthentication" )
@XmlSeeAlso( { WSBasicAuthentication.class, WSUsernameTokenAuthentication.class } )
public abstract class WSAuthentication
  implements Serializable
{
  // Set apart from the subtype and not checked against it here.
  private WSAuthenticationType type;

  public WSAuthenticationType getType()
  {
    return type;
  }

  public void setType( WSAuthenticationType type )
  {
    this.type = type;
  }
}
