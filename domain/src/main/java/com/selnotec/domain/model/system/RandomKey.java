/*
 * Stores one generated key with its type, the key text, who requested it and the time until which
 * it applies; fields are set through setters or through with-methods that return this same
 * instance. Nothing here generates the value or compares validTo with the current time.
 */
package com.selnotec.domain.model.system;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A random key with a limited validity, e.g. a licence activation key.
 */
public class RandomKey
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private RandomKeyType type;
  private String value;
  private String requestedBy;
  private Calendar validTo;

  public Long getId()
  {
    return id;
  }


  public void setId( Long value )
  {
    this.id = value;
  }


  public RandomKey withId( Long value )
  {
    setId( value );
    return this;
  }


  public RandomKeyType getType()
  {
    return type;
  }


  public void setType( RandomKeyType value )
  {
    this.type = value;
  }


  public RandomKey withType( RandomKeyType value )
  {
    setType( value );
    return this;
  }


  public String getValue()
  {
    return value;
  }


  /**
   * The parameter shares the field's name, so the this qualifier is what makes the assignment
   * reach the field instead of the parameter.
   */
  public void setValue( String value )
  {
    this.value = value;
  }


  public RandomKey withValue( String value )
  {
    setValue( value );
    return this;
  }


  public String getRequestedBy()
  {
    return requestedBy;
  }


  public void setRequestedBy( String value )
  {
    this.requestedBy = value;
  }


  public RandomKey withRequestedBy( String value )
  {
    setRequestedBy( value );
    return this;
  }


  public Calendar getValidTo()
  {
    return validTo;
  }


  public void setValidTo( Calendar value )
  {
    this.validTo = value;
  }


  public RandomKey withValidTo( Calendar value )
  {
    setValidTo( value );
    return this;
  }
}
