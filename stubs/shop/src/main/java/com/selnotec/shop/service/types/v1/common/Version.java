/*
 * Stand-in for the maker's licence activation web-service client (not available): a product version as the activation service takes it.
 */
package com.selnotec.shop.service.types.v1.common;

/**
 * A product version as the activation service takes it.
 */
public class Version
{
  private Integer major;
  private Integer minor;
  private Integer maintenance;
  private String qualifier;

  public Version withMajor( Integer value )
  {
    this.major = value;
    return this;
  }

  public Version withMinor( Integer value )
  {
    this.minor = value;
    return this;
  }

  public Version withMaintenance( Integer value )
  {
    this.maintenance = value;
    return this;
  }

  public Version withQualifier( String value )
  {
    this.qualifier = value;
    return this;
  }
}
