/*
 * Describes a time zone by its id, ISO abbreviation, display name and offset, each set through a
 * setter or a with-method that returns this for chaining. It shares its simple name with
 * java.util.TimeZone, so files that use both must qualify one of them.
 */
package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * A time zone: its ID, ISO abbreviation, display name and raw offset from UTC in seconds
 * (daylight saving time not included).
 */
public class TimeZone
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String id;
  private String isoAbbr;
  private String displayName;
  /**
   * Measured in seconds: for example 3600 means one hour ahead of UTC and -18000 means five hours
   * behind. It stays null until set.
   */
  private Integer offset;

  public String getId()
  {
    return id;
  }


  public void setId( String value )
  {
    this.id = value;
  }


  public TimeZone withId( String value )
  {
    setId( value );
    return this;
  }


  public String getIsoAbbr()
  {
    return isoAbbr;
  }


  public void setIsoAbbr( String value )
  {
    this.isoAbbr = value;
  }


  public TimeZone withIsoAbbr( String value )
  {
    setIsoAbbr( value );
    return this;
  }


  public String getDisplayName()
  {
    return displayName;
  }


  public void setDisplayName( String value )
  {
    this.displayName = value;
  }


  public TimeZone withDisplayName( String value )
  {
    setDisplayName( value );
    return this;
  }


  public Integer getOffset()
  {
    return offset;
  }


  public void setOffset( Integer value )
  {
    this.offset = value;
  }


  public TimeZone withOffset( Integer value )
  {
    setOffset( value );
    return this;
  }
}
