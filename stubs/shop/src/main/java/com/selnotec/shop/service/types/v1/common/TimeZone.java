/*
 * Stand-in for the maker's licence activation web-service client (not available): a time zone as the activation service takes it.
 */
package com.selnotec.shop.service.types.v1.common;

/**
 * A time zone as the activation service takes it.
 */
public class TimeZone
{
  private String id;
  private String isoAbbr;
  private String displayName;
  private Integer offset;

  public TimeZone withId( String value )
  {
    this.id = value;
    return this;
  }

  public TimeZone withIsoAbbr( String value )
  {
    this.isoAbbr = value;
    return this;
  }

  public TimeZone withDisplayName( String value )
  {
    this.displayName = value;
    return this;
  }

  public TimeZone withOffset( Integer value )
  {
    this.offset = value;
    return this;
  }
}
