/*
 * Names the two web-service authentication kinds.
 */
package com.selnotec.domain.model.message.channel.web_service;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Kinds of {@link WSAuthentication}.
 */
@XmlType( name = "WSAuthenticationType" )
@XmlEnum
public enum WSAuthenticationType
{
  HTTP_BASIC,
  WSS_USERNAME_TOKEN;

  /**
   * Looks up by exact name through valueOf; an unknown name throws IllegalArgumentException and
   * null throws NullPointerException.
   */
  public static WSAuthenticationType fromValue( String v )
  {
    return valueOf( v );
  }
}
