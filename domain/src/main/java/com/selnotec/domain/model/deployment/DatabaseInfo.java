/*
 * Describes the database product as a DatabaseType plus the product name and version, with the
 * version given both as text and as major and minor numbers, and a chainable wither for every
 * field. Nothing checks that the type agrees with the name, so a type of UNKNOWN alongside a known
 * name is possible.
 */
package com.selnotec.domain.model.deployment;

import java.io.Serializable;

/**
 * The database product.
 */
public class DatabaseInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private DatabaseType type;
  private String name;
  private String version;
  /**
   * Stored independently of the version text; null when the number was not supplied.
   */
  private Integer majorVersion;
  private Integer minorVersion;

  public DatabaseType getType()
  {
    return type;
  }


  public void setType( DatabaseType value )
  {
    this.type = value;
  }


  public DatabaseInfo withType( DatabaseType value )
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


  public DatabaseInfo withName( String value )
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


  public DatabaseInfo withVersion( String value )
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


  public DatabaseInfo withMajorVersion( Integer value )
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


  public DatabaseInfo withMinorVersion( Integer value )
  {
    setMinorVersion( value );
    return this;
  }
}
