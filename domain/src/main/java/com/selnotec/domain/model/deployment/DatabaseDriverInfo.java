/*
 * Describes the JDBC driver: its name, its version both as text and as major and minor numbers,
 * and the JDBC specification version it reports. Every setter stores its value as given, and each
 * wither calls the setter and returns this instance for chaining.
 */
package com.selnotec.domain.model.deployment;

import java.io.Serializable;

/**
 * The JDBC driver.
 */
public class DatabaseDriverInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String name;
  private String version;
  /**
   * The numeric parts are never parsed from the version string here. Whoever fills this object
   * must keep the text and the numbers in step, and null means the number was not set.
   */
  private Integer majorVersion;
  private Integer minorVersion;
  /**
   * JDBC specification version, kept separate from the driver's own major and minor numbers above.
   */
  private Integer jdbcMajorVersion;
  private Integer jdbcMinorVersion;

  public String getName()
  {
    return name;
  }


  public void setName( String value )
  {
    this.name = value;
  }


  public DatabaseDriverInfo withName( String value )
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


  public DatabaseDriverInfo withVersion( String value )
  {
    setVersion( value );
    return this;
  }


  public Integer getMajorVersion()
  {
    return majorVersion;
  }


  public void setMajorVersion( Integer value )
  {
    this.majorVersion = value;
  }


  public DatabaseDriverInfo withMajorVersion( Integer value )
  {
    setMajorVersion( value );
    return this;
  }


  public Integer getMinorVersion()
  {
    return minorVersion;
  }


  public void setMinorVersion( Integer value )
  {
    this.minorVersion = value;
  }


  public DatabaseDriverInfo withMinorVersion( Integer value )
  {
    setMinorVersion( value );
    return this;
  }


  public Integer getJdbcMajorVersion()
  {
    return jdbcMajorVersion;
  }


  public void setJdbcMajorVersion( Integer value )
  {
    this.jdbcMajorVersion = value;
  }


  public DatabaseDriverInfo withJdbcMajorVersion( Integer value )
  {
    setJdbcMajorVersion( value );
    return this;
  }


  public Integer getJdbcMinorVersion()
  {
    return jdbcMinorVersion;
  }


  public void setJdbcMinorVersion( Integer value )
  {
    this.jdbcMinorVersion = value;
  }


  public DatabaseDriverInfo withJdbcMinorVersion( Integer value )
  {
    setJdbcMinorVersion( value );
    return this;
  }
}
