/*
 * Describes the operating system by name, version and architecture, all free-text strings stored
 * as given. Each wither calls its setter and returns this instance, so the three values can be set
 * in one chain.
 */
package com.selnotec.domain.model.deployment;

import java.io.Serializable;

/**
 * The operating system.
 */
public class OsInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String name;
  private String version;
  private String arch;

  public String getName()
  {
    return name;
  }


  public void setName( String value )
  {
    this.name = value;
  }


  public OsInfo withName( String value )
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


  public OsInfo withVersion( String value )
  {
    setVersion( value );
    return this;
  }


  public String getArch()
  {
    return arch;
  }


  public void setArch( String value )
  {
    this.arch = value;
  }


  public OsInfo withArch( String value )
  {
    setArch( value );
    return this;
  }
}
