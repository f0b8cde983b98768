/*
 * Describes the product by id, name, edition and version, with chainable withers that return this
 * instance. The version is the domain's own Version type from the common package rather than a
 * string; it is held by reference and not copied. The id, name and edition are free text stored as
 * given.
 */
package com.selnotec.domain.model.deployment;

import com.selnotec.domain.model.common.Version;

import java.io.Serializable;

/**
 * The product: ID, name, edition and version.
 */
public class ProductInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String id;
  private String name;
  private String edition;
  private Version version;

  public String getId()
  {
    return id;
  }


  public void setId( String value )
  {
    this.id = value;
  }


  public ProductInfo withId( String value )
  {
    setId( value );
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


  public ProductInfo withName( String value )
  {
    setName( value );
    return this;
  }


  public String getEdition()
  {
    return edition;
  }


  public void setEdition( String value )
  {
    this.edition = value;
  }


  public ProductInfo withEdition( String value )
  {
    setEdition( value );
    return this;
  }


  public Version getVersion()
  {
    return version;
  }


  public void setVersion( Version value )
  {
    this.version = value;
  }


  public ProductInfo withVersion( Version value )
  {
    setVersion( value );
    return this;
  }
}
