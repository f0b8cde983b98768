/*
 * Holds a user's personal details as a mutable bean with a getter, a setter and a chaining
 * with-method for each field. These are an external identifier, the names, an e-mail address, two
 * phone numbers and an avatar. Unlike User it implements no interface and has no database id,
 * password or account state. Values are stored exactly as passed, with no validation.
 */
package com.selnotec.domain.model.security;

import com.selnotec.domain.model.common.PhoneNumber;

/**
 * The profile of a user as a security realm knows it.
 */
public class BasicUserProfile
{
  /**
   * A free-form string kept as given; nothing here ties it to User's externalId field.
   */
  private String externalUserId;
  private String firstName;
  private String surname;
  private String email;
  /**
   * Both phone numbers are stored by reference, so later changes to a passed PhoneNumber object
   * show up here.
   */
  private PhoneNumber workPhoneNumber;
  private PhoneNumber mobilePhoneNumber;
  /**
   * The avatar type and URL are set independently, and the class does not check that they agree
   * with each other.
   */
  private UserAvatarType avatarType;
  private String avatarUrl;

  public String getExternalUserId()
  {
    return externalUserId;
  }

  public void setExternalUserId( String value )
  {
    this.externalUserId = value;
  }

  public BasicUserProfile withExternalUserId( String value )
  {
    setExternalUserId( value );
    return this;
  }

  public String getFirstName()
  {
    return firstName;
  }

  public void setFirstName( String value )
  {
    this.firstName = value;
  }

  public BasicUserProfile withFirstName( String value )
  {
    setFirstName( value );
    return this;
  }

  public String getSurname()
  {
    return surname;
  }

  public void setSurname( String value )
  {
    this.surname = value;
  }

  public BasicUserProfile withSurname( String value )
  {
    setSurname( value );
    return this;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail( String value )
  {
    this.email = value;
  }

  public BasicUserProfile withEmail( String value )
  {
    setEmail( value );
    return this;
  }

  public PhoneNumber getWorkPhoneNumber()
  {
    return workPhoneNumber;
  }

  public void setWorkPhoneNumber( PhoneNumber value )
  {
    this.workPhoneNumber = value;
  }

  public BasicUserProfile withWorkPhoneNumber( PhoneNumber value )
  {
    setWorkPhoneNumber( value );
    return this;
  }

  public PhoneNumber getMobilePhoneNumber()
  {
    return mobilePhoneNumber;
  }

  public void setMobilePhoneNumber( PhoneNumber value )
  {
    this.mobilePhoneNumber = value;
  }

  public BasicUserProfile withMobilePhoneNumber( PhoneNumber value )
  {
    setMobilePhoneNumber( value );
    return this;
  }

  public UserAvatarType getAvatarType()
  {
    return avatarType;
  }

  public void setAvatarType( UserAvatarType value )
  {
    this.avatarType = value;
  }

  public BasicUserProfile withAvatarType( UserAvatarType value )
  {
    setAvatarType( value );
    return this;
  }

  public String getAvatarUrl()
  {
    return avatarUrl;
  }

  public void setAvatarUrl( String value )
  {
    this.avatarUrl = value;
  }

  public BasicUserProfile withAvatarUrl( String value )
  {
    setAvatarUrl( value );
    return this;
  }
}
