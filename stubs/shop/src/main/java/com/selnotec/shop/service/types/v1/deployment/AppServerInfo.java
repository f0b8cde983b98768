/*
 * Stand-in for the maker's licence activation web-service client (not available): the application server of an installation.
 */
package com.selnotec.shop.service.types.v1.deployment;

/**
 * The application server of an installation.
 */
public class AppServerInfo
{
  private String name;
  private String type;
  private String version;

  public AppServerInfo withName( String value )
  {
    this.name = value;
    return this;
  }

  public AppServerInfo withType( String value )
  {
    this.type = value;
    return this;
  }

  public AppServerInfo withVersion( String value )
  {
    this.version = value;
    return this;
  }
}
