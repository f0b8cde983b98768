/*
 * Holds a snapshot of one user's account, contact and activity data together with a list of
 * permissions, filled through plain setters or through with-methods that call the setter and
 * return this instance for chaining. Every field starts null, and nothing here checks values
 * against each other, so accountLockReason and accountLockedTill may be set while accountStatus is
 * ACTIVE. The permission list is the only field created on demand: its getter never returns null,
 * and its with-method appends to it rather than replacing it.
 */
package com.selnotec.domain.model.security;

import com.selnotec.domain.model.common.PhoneNumber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * The profile of an authenticated user with its effective permissions.
 */
public class UserProfile
{
  private Long userId;
  private String externalUserId;
  private String username;
  private UserAccountStatus accountStatus;
  private UserAccountLockReason accountLockReason;
  /**
   * Calendar is mutable and is stored by reference, so a caller that later changes the Calendar it
   * passed in also changes this profile's lock time; the same holds for every Calendar field here.
   */
  private Calendar accountLockedAt;
  private Calendar accountLockedTill;
  private UserPasswordStatus passwordStatus;
  private Boolean system;
  private String firstName;
  private String surname;
  private String email;
  private PhoneNumber workPhoneNumber;
  private PhoneNumber mobilePhoneNumber;
  private UserAvatarType avatarType;
  private String avatarUrl;
  private Calendar lastSuccessfulLoginAt;
  private Calendar lastActivityAt;
  /**
   * Null until first read; getEffectivePermission replaces null with an empty ArrayList, so code
   * that reads this field directly must still allow null.
   */
  private List<Permission> effectivePermission;

  public Long getUserId()
  {
    return userId;
  }

  public void setUserId( Long value )
  {
    this.userId = value;
  }

  /**
   * Each with-method in this class follows this pattern of delegating to the setter, so any rule
   * added to a setter also applies to the chained form.
   */
  public UserProfile withUserId( Long value )
  {
    setUserId( value );
    return this;
  }

  public String getExternalUserId()
  {
    return externalUserId;
  }

  public void setExternalUserId( String value )
  {
    this.externalUserId = value;
  }

  public UserProfile withExternalUserId( String value )
  {
    setExternalUserId( value );
    return this;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String value )
  {
    this.username = value;
  }

  public UserProfile withUsername( String value )
  {
    setUsername( value );
    return this;
  }

  public UserAccountStatus getAccountStatus()
  {
    return accountStatus;
  }

  public void setAccountStatus( UserAccountStatus value )
  {
    this.accountStatus = value;
  }

  public UserProfile withAccountStatus( UserAccountStatus value )
  {
    setAccountStatus( value );
    return this;
  }

  public UserAccountLockReason getAccountLockReason()
  {
    return accountLockReason;
  }

  public void setAccountLockReason( UserAccountLockReason value )
  {
    this.accountLockReason = value;
  }

  public UserProfile withAccountLockReason( UserAccountLockReason value )
  {
    setAccountLockReason( value );
    return this;
  }

  public Calendar getAccountLockedAt()
  {
    return accountLockedAt;
  }

  public void setAccountLockedAt( Calendar value )
  {
    this.accountLockedAt = value;
  }

  public UserProfile withAccountLockedAt( Calendar value )
  {
    setAccountLockedAt( value );
    return this;
  }

  public Calendar getAccountLockedTill()
  {
    return accountLockedTill;
  }

  public void setAccountLockedTill( Calendar value )
  {
    this.accountLockedTill = value;
  }

  public UserProfile withAccountLockedTill( Calendar value )
  {
    setAccountLockedTill( value );
    return this;
  }

  public UserPasswordStatus getPasswordStatus()
  {
    return passwordStatus;
  }

  public void setPasswordStatus( UserPasswordStatus value )
  {
    this.passwordStatus = value;
  }

  public UserProfile withPasswordStatus( UserPasswordStatus value )
  {
    setPasswordStatus( value );
    return this;
  }

  /**
   * Returns the same Boolean as getSystem, which may be null; using it in an if statement unboxes
   * it and throws NullPointerException when no value was set.
   */
  public Boolean isSystem()
  {
    return system;
  }

  public Boolean getSystem()
  {
    return system;
  }

  public void setSystem( Boolean value )
  {
    this.system = value;
  }

  public UserProfile withSystem( Boolean value )
  {
    setSystem( value );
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

  public UserProfile withFirstName( String value )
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

  public UserProfile withSurname( String value )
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

  public UserProfile withEmail( String value )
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

  public UserProfile withWorkPhoneNumber( PhoneNumber value )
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

  public UserProfile withMobilePhoneNumber( PhoneNumber value )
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

  public UserProfile withAvatarType( UserAvatarType value )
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

  public UserProfile withAvatarUrl( String value )
  {
    setAvatarUrl( value );
    return this;
  }

  public Calendar getLastSuccessfulLoginAt()
  {
    return lastSuccessfulLoginAt;
  }

  public void setLastSuccessfulLoginAt( Calendar value )
  {
    this.lastSuccessfulLoginAt = value;
  }

  public UserProfile withLastSuccessfulLoginAt( Calendar value )
  {
    setLastSuccessfulLoginAt( value );
    return this;
  }

  public Calendar getLastActivityAt()
  {
    return lastActivityAt;
  }

  public void setLastActivityAt( Calendar value )
  {
    this.lastActivityAt = value;
  }

  /**
   * Creates the list on the first call and returns the stored list itself, so adding to or
   * clearing the result changes this profile.
   */
  public List<Permission> getEffectivePermission()
  {
    if ( effectivePermission == null )
    {
      effectivePermission = new ArrayList<Permission>();
    }
    return effectivePermission;
  }

  /**
   * Stores the given list reference without copying it; null is accepted, and the next
   * getEffectivePermission call replaces it with a new empty list.
   */
  public void setEffectivePermission( List<Permission> value )
  {
    this.effectivePermission = value;
  }

  /**
   * Appends instead of replacing: with an existing list [A] and values [A, B] the result is [A, A,
   * B], since duplicates are kept. A null collection is ignored and does not even create the list.
   */
  public UserProfile withEffectivePermission( Collection<Permission> values )
  {
    if ( values != null )
    {
      getEffectivePermission().addAll( values );
    }
    return this;
  }
}
