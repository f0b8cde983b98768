/*
 * Stand-in for the maker's licence activation web-service client (not available): the operating system of an installation.
 */
package com.selnotec.shop.service.types.v1.deployment;

/**
 * The operating system of an installation.
 */
public class OsInfo
{
  private String name;
  private String version;
  private String arch;

  public OsInfo withName( String value )
  {
    this.name = value;
    return this;
  }

  public OsInfo withVersion( String value )
  {
    this.version = value;
    return this;
  }

  public OsInfo withArch( String value )
  {
    this.arch = value;
    return this;
  }
}
