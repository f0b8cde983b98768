/*
 * Describes the application server as an AppServerType plus a free-text name and version, with
 * chainable withers that return this instance. No field is checked or derived from another, so the
 * name and version need not match the type, and any of them may be null.
 */
package com.selnotec.domain.model.deployment;

import java.io.Serializable;

/**
 * The application server.
 */
public class AppServerInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private AppServerType type;
  private String name;
  private String version;

  public AppServerType getType()
  {
    return type;
  }


  public void setType( AppServerType value )
  {
    this.type = value;
  }


  public AppServerInfo withType( AppServerType value )
  {
    setType( value );
    return this;
  }


  public String getName()
  {
    return name;
  }


  public void setName( String value )
  {
    this.name = value;
  }


  public AppServerInfo withName( String value )
  {
    setName( value );
    return this;
  }


  public String getVersion()
  {
    return version;
  }


  public void setVersion( String value )
  {
    this.version = value;
  }


  public AppServerInfo withVersion( String value )
  {
    setVersion( value );
    return this;
  }
}
