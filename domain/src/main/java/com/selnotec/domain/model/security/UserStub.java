/*
 * Carries a reduced view of a user account: identity, system flag, status and lock details, names,
 * email and avatar, without the phone, login, activity or permission data that UserProfile holds.
 * Unlike UserProfile it has only plain getters and setters, with no chaining with-methods and no
 * isSystem accessor, and every field starts null.
 */
package com.selnotec.domain.model.security;

import java.util.Calendar;

/**
 * The summary of a user account that user lists show.
 */
public class UserStub
{
  /**
   * Named id and externalId here while UserProfile names its corresponding fields userId and
   * externalUserId, so mapping code between the two must pair them by hand.
   */
  private Long id;
  private String externalId;
  private String username;
  private Boolean system;
  /**
   * Nothing ties the status to the lock fields below; LOCKED with no lock time, or lock data
   * alongside ACTIVE, are both accepted.
   */
  private UserAccountStatus accountStatus;
  private UserAccountLockReason accountLockReason;
  private Calendar accountLockedAt;
  private Calendar accountLockedTill;
  private String firstName;
  private String surname;
  private String email;
  private UserAvatarType avatarType;
  private String avatarUrl;

  public Long getId()
  {
    return id;
  }

  public void setId( Long value )
  {
    this.id = value;
  }

  public String getExternalId()
  {
    return externalId;
  }

  public void setExternalId( String value )
  {
    this.externalId = value;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String value )
  {
    this.username = value;
  }

  /**
   * Returns a Boolean that is null until setSystem is called, so unboxing it directly can throw
   * NullPointerException.
   */
  public Boolean getSystem()
  {
    return system;
  }

  public void setSystem( Boolean value )
  {
    this.system = value;
  }

  public UserAccountStatus getAccountStatus()
  {
    return accountStatus;
  }

  public void setAccountStatus( UserAccountStatus value )
  {
    this.accountStatus = value;
  }

  public UserAccountLockReason getAccountLockReason()
  {
    return accountLockReason;
  }

  public void setAccountLockReason( UserAccountLockReason value )
  {
    this.accountLockReason = value;
  }

  public Calendar getAccountLockedAt()
  {
    return accountLockedAt;
  }

  public void setAccountLockedAt( Calendar value )
  {
    this.accountLockedAt = value;
  }

  public Calendar getAccountLockedTill()
  {
    return accountLockedTill;
  }

  public void setAccountLockedTill( Calendar value )
  {
    this.accountLockedTill = value;
  }

  public String getFirstName()
  {
    return firstName;
  }

  public void setFirstName( String value )
  {
    this.firstName = value;
  }

  public String getSurname()
  {
    return surname;
  }

  public void setSurname( String value )
  {
    this.surname = value;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail( String value )
  {
    this.email = value;
  }

  public UserAvatarType getAvatarType()
  {
    return avatarType;
  }

  public void setAvatarType( UserAvatarType value )
  {
    this.avatarType = value;
  }

  public String getAvatarUrl()
  {
    return avatarUrl;
  }

  public void setAvatarUrl( String value )
  {
    this.avatarUrl = value;
  }
}
