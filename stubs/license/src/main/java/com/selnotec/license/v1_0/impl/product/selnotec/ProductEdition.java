/*
 * Stand-in for the maker's licence library (not available): product editions that the server
 * names.
 */
package com.selnotec.license.v1_0.impl.product.selnotec;

/**
 * Edition of the product.
 */
public enum ProductEdition
{
  LITE( "LITE" ),
  STANDARD( "STANDARD" ),
  ENTERPRISE( "ENTERPRISE" );

  private final String value;

  ProductEdition( String value )
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }
}
