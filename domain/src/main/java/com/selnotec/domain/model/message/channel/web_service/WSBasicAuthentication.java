/*
 * Holds the user name and password for HTTP basic authentication as plain fields bound by JAXB.
 * The username-token class declares the same two fields separately, so a change must be made in
 * both.
 */
package com.selnotec.domain.model.message.channel.web_service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * HTTP basic authentication.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "WSBasicAuthentication" )
public class WSBasicAuthentication
  extends WSAuthentication
{
  private String username;
  private String password;

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String username )
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword( String password )
  {
    this.password = password;
  }
}
