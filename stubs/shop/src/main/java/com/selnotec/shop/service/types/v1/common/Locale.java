/*
 * Stand-in for the maker's licence activation web-service client (not available): a locale as the activation service takes it.
 */
package com.selnotec.shop.service.types.v1.common;

/**
 * A locale as the activation service takes it.
 */
public class Locale
{
  private String id;
  private String country;
  private String displayCountry;
  private String language;
  private String displayLanguage;
  private String variant;
  private String displayVariant;

  public Locale withId( String value )
  {
    this.id = value;
    return this;
  }

  public Locale withCountry( String value )
  {
    this.country = value;
    return this;
  }

  public Locale withDisplayCountry( String value )
  {
    this.displayCountry = value;
    return this;
  }

  public Locale withLanguage( String value )
  {
    this.language = value;
    return this;
  }

  public Locale withDisplayLanguage( String value )
  {
    this.displayLanguage = value;
    return this;
  }

  public Locale withVariant( String value )
  {
    this.variant = value;
    return this;
  }

  public Locale withDisplayVariant( String value )
  {
    this.displayVariant = value;
    return this;
  }
}
