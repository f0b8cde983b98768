/*
 * Pairs a name with a string value; both fields are set independently through setters or chained
 * with-methods, and neither is checked for null or duplicates.
 */
package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * A name with a string value.
 */
public class NameStringValuePair
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String name;
  private String value;

  public String getName()
  {
    return name;
  }


  public void setName( String value )
  {
    this.name = value;
  }


  public NameStringValuePair withName( String value )
  {
    setName( value );
    return this;
  }


  public String getValue()
  {
    return value;
  }


  public void setValue( String value )
  {
    // this.value names the field because the parameter of the same name hides it.
    this.value = value;
  }


  public NameStringValuePair withValue( String value )
  {
    setValue( value );
    return this;
  }
}
