/*
 * Stores a phone number as three separate strings: country code, national destination code and
 * subscriber number. Each part is set through a setter or a with-method that returns this for
 * chaining. The parts are kept as given, with no joining, parsing or validation, so the caller
 * must assemble any full number.
 */
package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * A phone number split into country code, national destination code and subscriber number.
 */
public class PhoneNumber
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Strings rather than numbers, so leading zeros in a part are kept.
   */
  private String countryCode;
  private String nationalDestCode;
  private String subscriberNumber;

  public String getCountryCode()
  {
    return countryCode;
  }


  public void setCountryCode( String value )
  {
    this.countryCode = value;
  }


  public PhoneNumber withCountryCode( String value )
  {
    setCountryCode( value );
    return this;
  }


  public String getNationalDestCode()
  {
    return nationalDestCode;
  }


  public void setNationalDestCode( String value )
  {
    this.nationalDestCode = value;
  }


  public PhoneNumber withNationalDestCode( String value )
  {
    setNationalDestCode( value );
    return this;
  }


  public String getSubscriberNumber()
  {
    return subscriberNumber;
  }


  public void setSubscriberNumber( String value )
  {
    this.subscriberNumber = value;
  }


  public PhoneNumber withSubscriberNumber( String value )
  {
    setSubscriberNumber( value );
    return this;
  }
}
