/*
 * Represents a user account held in the local store. It covers the login name and system flag,
 * account status with lock reason and lock window, the stored password with its hash algorithm and
 * status, login history, personal details, timestamps, and the lists linking the user to
 * permissions and groups. It is a mutable bean in which some fields have chaining with-methods
 * that call the setter and return this, while the lock, password, login-time and timestamp fields
 * have only setters. Apart from creating the two lists on first access, it computes and checks
 * nothing, so keeping the status, lock fields and counter consistent is up to the callers.
 */
package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.common.PhoneNumber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A user account of the local store.
 */
public class User
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private String username;
  /**
   * A boxed flag read by both isSystem and getSystem; it can be null, and unboxing it then throws
   * NullPointerException.
   */
  private Boolean system;
  /**
   * Named externalId here but externalUserId in BasicUserProfile; neither class copies values
   * between the two.
   */
  private String externalId;
  private UserAccountStatus accountStatus;
  /**
   * The lock reason, lock start and lock end are stored separately from accountStatus; setting the
   * status does not fill or clear them, so they keep their values until a caller sets them again.
   */
  private UserAccountLockReason accountLockReason;
  private Calendar accountLockedAt;
  /**
   * Both lock times are Calendars kept by reference, so later changes to the passed object change
   * this user's lock window.
   */
  private Calendar accountLockedTill;
  /**
   * Holds whatever string the setter receives; this class neither hashes it nor checks it against
   * passwordHashAlgorithm, which is stored as a separate field.
   */
  private String password;
  private UserPasswordHashAlgorithm passwordHashAlgorithm;
  private UserPasswordStatus passwordStatus;
  private Calendar lastSuccessfulLoginAt;
  private Calendar lastFailedLoginAt;
  /**
   * A primitive int, unlike the other boxed fields: it starts at 0 rather than null and can never
   * be null. Nothing in this class increments or resets it.
   */
  private int failedLoginAttemptCount;
  private String firstName;
  private String surname;
  private String email;
  private PhoneNumber workPhoneNumber;
  private PhoneNumber mobilePhoneNumber;
  private UserAvatarType avatarType;
  private String avatarUrl;
  /**
   * createdAt and updatedAt have plain setters and are never stamped automatically; they stay null
   * unless set.
   */
  private Calendar createdAt;
  private Calendar updatedAt;
  private List<UserPermission> userPermission;
  private List<UserGroup> userGroup;

  public Long getId()
  {
    return id;
  }

  public void setId( Long value )
  {
    this.id = value;
  }

  public User withId( Long value )
  {
    setId( value );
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

  public User withUsername( String value )
  {
    setUsername( value );
    return this;
  }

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

  public User withSystem( Boolean value )
  {
    setSystem( value );
    return this;
  }

  public String getExternalId()
  {
    return externalId;
  }

  public void setExternalId( String value )
  {
    this.externalId = value;
  }

  public User withExternalId( String value )
  {
    setExternalId( value );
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

  public User withAccountStatus( UserAccountStatus value )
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

  public String getPassword()
  {
    return password;
  }

  public void setPassword( String value )
  {
    this.password = value;
  }

  public UserPasswordHashAlgorithm getPasswordHashAlgorithm()
  {
    return passwordHashAlgorithm;
  }

  public void setPasswordHashAlgorithm( UserPasswordHashAlgorithm value )
  {
    this.passwordHashAlgorithm = value;
  }

  public UserPasswordStatus getPasswordStatus()
  {
    return passwordStatus;
  }

  public void setPasswordStatus( UserPasswordStatus value )
  {
    this.passwordStatus = value;
  }

  public Calendar getLastSuccessfulLoginAt()
  {
    return lastSuccessfulLoginAt;
  }

  public void setLastSuccessfulLoginAt( Calendar value )
  {
    this.lastSuccessfulLoginAt = value;
  }

  public Calendar getLastFailedLoginAt()
  {
    return lastFailedLoginAt;
  }

  public void setLastFailedLoginAt( Calendar value )
  {
    this.lastFailedLoginAt = value;
  }

  public int getFailedLoginAttemptCount()
  {
    return failedLoginAttemptCount;
  }

  public void setFailedLoginAttemptCount( int value )
  {
    this.failedLoginAttemptCount = value;
  }

  public User withFailedLoginAttemptCount( int value )
  {
    setFailedLoginAttemptCount( value );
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

  public User withFirstName( String value )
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

  public User withSurname( String value )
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

  public User withEmail( String value )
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

  public User withWorkPhoneNumber( PhoneNumber value )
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

  public User withMobilePhoneNumber( PhoneNumber value )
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

  public User withAvatarType( UserAvatarType value )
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

  public User withAvatarUrl( String value )
  {
    setAvatarUrl( value );
    return this;
  }

  public Calendar getCreatedAt()
  {
    return createdAt;
  }

  public void setCreatedAt( Calendar value )
  {
    this.createdAt = value;
  }

  public Calendar getUpdatedAt()
  {
    return updatedAt;
  }

  public void setUpdatedAt( Calendar value )
  {
    this.updatedAt = value;
  }

  /**
   * Creates the list on the first call and returns that same live list on each later call; there
   * is no setter, so entries are added through the returned list, and getUserGroup works the same
   * way.
   */
  public List<UserPermission> getUserPermission()
  {
    if ( userPermission == null )
    {
      userPermission = new ArrayList<UserPermission>();
    }
    return userPermission;
  }

  public List<UserGroup> getUserGroup()
  {
    if ( userGroup == null )
    {
      userGroup = new ArrayList<UserGroup>();
    }
    return userGroup;
  }
}
