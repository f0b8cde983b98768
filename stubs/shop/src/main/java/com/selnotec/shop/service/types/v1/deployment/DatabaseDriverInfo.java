/*
 * Stand-in for the maker's licence activation web-service client (not available): the JDBC driver of an installation.
 */
package com.selnotec.shop.service.types.v1.deployment;

/**
 * The JDBC driver of an installation.
 */
public class DatabaseDriverInfo
{
  private String name;
  private String version;
  private Integer majorVersion;
  private Integer minorVersion;
  private Integer jdbcMajorVersion;
  private Integer jdbcMinorVersion;

  public DatabaseDriverInfo withName( String value )
  {
    this.name = value;
    return this;
  }

  public DatabaseDriverInfo withVersion( String value )
  {
    this.version = value;
    return this;
  }

  public DatabaseDriverInfo withMajorVersion( Integer value )
  {
    this.majorVersion = value;
    return this;
  }

  public DatabaseDriverInfo withMinorVersion( Integer value )
  {
    this.minorVersion = value;
    return this;
  }

  public DatabaseDriverInfo withJdbcMajorVersion( Integer value )
  {
    this.jdbcMajorVersion = value;
    return this;
  }

  public DatabaseDriverInfo withJdbcMinorVersion( Integer value )
  {
    this.jdbcMinorVersion = value;
    return this;
  }
}
