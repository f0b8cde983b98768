/*
 * Stand-in for the maker's licence activation web-service client (not available): the product to activate.
 */
package com.selnotec.shop.service.types.v1.deployment;

import com.selnotec.shop.service.types.v1.common.Version;

/**
 * The product to activate.
 */
public class ProductInfo
{
  private String id;
  private String name;
  private String edition;
  private Version version;

  public ProductInfo withId( String value )
  {
    this.id = value;
    return this;
  }

  public ProductInfo withName( String value )
  {
    this.name = value;
    return this;
  }

  public ProductInfo withEdition( String value )
  {
    this.edition = value;
    return this;
  }

  public ProductInfo withVersion( Version value )
  {
    this.version = value;
    return this;
  }
}
