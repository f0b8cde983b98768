/*
 * Stand-in for the maker's licence activation web-service client (not available): the database of an installation.
 */
package com.selnotec.shop.service.types.v1.deployment;

/**
 * The database of an installation.
 */
public class DatabaseInfo
{
  private String type;
  private String name;
  private String version;
  private Integer majorVersion;
  private Integer minorVersion;

  public DatabaseInfo withType( String value )
  {
    this.type = value;
    return this;
  }

  public DatabaseInfo withName( String value )
  {
    this.name = value;
    return this;
  }

  public DatabaseInfo withVersion( String value )
  {
    this.version = value;
    return this;
  }

  public DatabaseInfo withMajorVersion( Integer value )
  {
    this.majorVersion = value;
    return this;
  }

  public DatabaseInfo withMinorVersion( Integer value )
  {
    this.minorVersion = value;
    return this;
  }
}
