/*
 * Holds a locale's identifier and its country, language and variant, each as a code and as a
 * display name, all as plain strings. Every field has a getter, a setter and a with-method that
 * calls the setter and returns this, so an instance can be filled in one chained expression.
 * Nothing ties the fields together: setting the id leaves country, language and variant untouched,
 * and no value is checked.
 */
package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * A locale with its parts and their display names.
 */
public class Locale
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String id;
  private String country;
  /**
   * Display forms are stored next to each code, not derived from it, so a changed code keeps its
   * old display name until that is set too.
   */
  private String displayCountry;
  private String language;
  private String displayLanguage;
  private String variant;
  private String displayVariant;

  public String getId()
  {
    return id;
  }


  public void setId( String value )
  {
    this.id = value;
  }


  public Locale withId( String value )
  {
    setId( value );
    return this;
  }


  public String getCountry()
  {
    return country;
  }


  public void setCountry( String value )
  {
    this.country = value;
  }


  public Locale withCountry( String value )
  {
    setCountry( value );
    return this;
  }


  public String getDisplayCountry()
  {
    return displayCountry;
  }


  public void setDisplayCountry( String value )
  {
    this.displayCountry = value;
  }


  public Locale withDisplayCountry( String value )
  {
    setDisplayCountry( value );
    return this;
  }


  public String getLanguage()
  {
    return language;
  }


  public void setLanguage( String value )
  {
    this.language = value;
  }


  public Locale withLanguage( String value )
  {
    setLanguage( value );
    return this;
  }


  public String getDisplayLanguage()
  {
    return displayLanguage;
  }


  public void setDisplayLanguage( String value )
  {
    this.displayLanguage = value;
  }


  public Locale withDisplayLanguage( String value )
  {
    setDisplayLanguage( value );
    return this;
  }


  public String getVariant()
  {
    return variant;
  }


  public void setVariant( String value )
  {
    this.variant = value;
  }


  public Locale withVariant( String value )
  {
    setVariant( value );
    return this;
  }


  public String getDisplayVariant()
  {
    return displayVariant;
  }


  public void setDisplayVariant( String value )
  {
    this.displayVariant = value;
  }


  public Locale withDisplayVariant( String value )
  {
    setDisplayVariant( value );
    return this;
  }
}
