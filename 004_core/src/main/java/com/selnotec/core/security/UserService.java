/*
 * Manages user accounts through a user DAO: it creates, updates, deletes logically or physically,
 * locks, unlocks, looks up and filters users. It writes audit-trail entries when the licensed
 * "General"/"AuditTrail" feature is on. Each lookup by ID or username goes through getUserById or
 * getUserByUsername, which also loads the user's permission and group lists and sorts them by
 * name. Mutating methods reload the stored user and reject missing or protected cases with
 * ServiceException. They then take audit before-snapshots, write through the DAO, and reload to
 * serialize after-details. Passwords are stored as Base64 digests under a configured algorithm,
 * and a short placeholder derived from the stored value lets callers send it back unchanged.
 */
package com.selnotec.core.security;

import com.selnotec.api.common.encoding.BASE64Encoder;
import com.selnotec.common.CommonUtils;
import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.MessageDigest;
import com.selnotec.common.security.crypto.MessageDigestAlgorithm;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.dao.security.UserDao;
import com.selnotec.domain.convert.security.UserAccountLockReasonConverter;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.security.EffectiveUserPermission;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserAccountLockReason;
import com.selnotec.domain.model.security.UserAccountStatus;
import com.selnotec.domain.model.security.UserAvatarType;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserPasswordHashAlgorithm;
import com.selnotec.domain.model.security.UserPasswordStatus;
import com.selnotec.domain.model.security.UserPermission;
import com.selnotec.domain.model.security.UserProfile;
import com.selnotec.domain.model.security.UserStub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class UserService
    extends AbstractService
    implements IUserService
{

  private static final Logger log = LoggerFactory.getLogger( UserService.class );

  private IAuditTrailService auditTrailService;
  private UserDao userDao;
  /**
   * Digest algorithm for every newly hashed password; it is also written onto the user, so the
   * stored hash records which algorithm produced it.
   */
  private UserPasswordHashAlgorithm userPasswordHashAlgorithm;


  /**
   * Inserts a new non-system user and returns the ID from the DAO. Account status is forced to
   * ACTIVE and the failed-login count to 0, whatever the caller set. External users (non-null
   * external ID) keep no local password; for all others the plain password is replaced by its hash
   * before the insert.
   */
  public Long addUser( User user )
  {
    if ( user.isSystem() )
    {
      throw new ServiceException( "System users cannot be added programmatically." );
    }

    // Fail fast if another user with the same username already exists.
    User userWithUsername = getUserByUsername( user.getUsername() );
    // The username check runs before any field of the passed user is changed, so a rejected call
    // leaves the object as it was.
    if ( userWithUsername != null )
    {
      throw new ServiceException( "Another user with username: " + user.getUsername() + " already exists." );
    }

    // The feature flag is read once, up front; the audit entry below is written only when it is
    // true.
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    user.setAccountStatus( UserAccountStatus.ACTIVE );

    if ( isExternalUser( user ) )
    {
      user.setPassword( null );
      user.setPasswordHashAlgorithm( null );
      user.setPasswordStatus( null );
    }
    else
    {
      // The caller's password must be plain text here; it is hashed once and the plain value on
      // the object is overwritten before the insert.
      String passwordHash = createUserPasswordHash( user.getPassword(), userPasswordHashAlgorithm );

      user.setPassword( passwordHash );
      user.setPasswordHashAlgorithm( userPasswordHashAlgorithm );
      user.setPasswordStatus( UserPasswordStatus.VALID );
    }

    user.setFailedLoginAttemptCount( 0 );

    Long userId = userDao.insertUser( user );

    // Add the newly created user to the audit trail.
    if ( updateAuditTrail )
    {
      // Reloaded rather than reusing the argument, so the after-details reflect the stored row,
      // including its new ID and sorted collections.
      User addedUser = getUserById( userId );

      auditTrailService.addGeneralEntry(
          auditTrailService.prepareGeneralEntry(
              AuditTrailEntryCategory.GENERAL_USER,
              AuditTrailEntryType.USER_ADD
          )
              .withTargetObjectId( addedUser.getId().toString() )
              .withTargetObjectName( addedUser.getUsername() )
              .withBeforeDetails( null )
              .withAfterDetails( auditTrailService.serializeAuditedDomainObject( addedUser ) )
      );
    }

    return userId;
  }

  public String createPasswordPlaceholder( String password )
  {
    try
    {
      MessageDigest messageDigest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_256 );
      String passwordPlaceholder = BASE64Encoder.encode( messageDigest.getDigest( password ) );
      passwordPlaceholder = passwordPlaceholder.substring( 0, CommonUtils.min( 10, passwordPlaceholder.length() ) );
      passwordPlaceholder = "/***" + passwordPlaceholder + "***/";

      return passwordPlaceholder;
    }
    catch ( XSecurityException e )
    {
      // The checked XSecurityException is rethrown unchecked as ServiceException, keeping it out
      // of the method signature.
      throw new ServiceException( "Error creating password placeholder.", e );
    }
  }

  /**
   * Deletes a non-system user, either logically or physically through the DAO. Logical deletion
   * marks the user DELETED, prefixes the username and clears permissions and groups. Unknown IDs
   * and system users raise ServiceException before anything is written.
   */
  public void deleteUser( Long userId, boolean logical )
  {
    User user = getUserById( userId );
    if ( user == null )
    {
      throw new ServiceException( "User with ID: " + userId + " not found." );
    }

    if ( user.isSystem() )
    {
      throw new ServiceException( "System user with ID: " + userId + " cannot be deleted." );
    }

    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    String auditUserBeforeDetail = null;

    if ( updateAuditTrail )
    {
      // Serialized before any change, so the audit entry records the user as it was before
      // deletion.
      auditUserBeforeDetail = auditTrailService.serializeAuditedDomainObject( user );
    }

    // Captured before the logical branch renames the user, so the audit entry names the original
    // username.
    String username = user.getUsername();

    if ( logical )
    {
      // For example, username jdoe at a clock value of 12345 ms becomes DELETED-12345-jdoe. The
      // millisecond stamp separates two deletions of the same username unless they fall in the
      // same millisecond.
      String deletedPrefix = "DELETED-" + Long.toString( System.currentTimeMillis() ) + '-';

      user.setAccountStatus( UserAccountStatus.DELETED );
      user.setUsername( deletedPrefix + user.getUsername() );

      // Clear user permissions
      updateUserPermissions( userId, Collections.<Permission>emptySet() );

      // Clear user groups
      userDao.updateGroups( user, Collections.<Long>emptySet() );
    }
    else
    {
      // Unlike the logical branch, no permission or group calls are made here.
      userDao.deleteUser( userId );
    }

    if ( updateAuditTrail )
    {
      auditTrailService.addGeneralEntry(
          auditTrailService.prepareGeneralEntry(
              AuditTrailEntryCategory.GENERAL_USER,
              AuditTrailEntryType.USER_DELETE
          )
              .withTargetObjectId( userId.toString() )
              .withTargetObjectName( username )
              .withBeforeDetails( auditUserBeforeDetail )
              .withAfterDetails( null )
      );
    }
  }

  /**
   * Throws for an unknown ID rather than returning an empty list, so callers can tell a missing
   * user from one without permissions.
   */
  public List<EffectiveUserPermission> getEffectivePermissions( Long userId )
  {
    User user = getUserById( userId );
    if ( user == null )
    {
      throw new ServiceException( "User with ID: " + userId + " not found." );
    }

    return userDao.getEffectivePermissions( user );
  }

  /**
   * Returns null when no user has this ID; a found user has its permission and group lists loaded
   * and sorted before it is returned.
   */
  public User getUserById( Long userId )
  {
    User user = userDao.getUserById( userId );
    if ( user != null )
    {
      initializeUserCollections( user );
    }

    return user;
  }

  /**
   * Same loading and sorting as getUserById, and null for an unknown username; addUser and
   * updateUser use it for their uniqueness checks.
   */
  public User getUserByUsername( String username )
  {
    User user = userDao.getUserByUsername( username );
    if ( user != null )
    {
      initializeUserCollections( user );
    }

    return user;
  }

  /**
   * Template for a new user: a fresh User whose only preset value is avatar type NONE.
   */
  public User getUserDefaults()
  {
    User userDefaults = new User();
    userDefaults.setAvatarType( UserAvatarType.NONE );

    return userDefaults;
  }

  public UserProfile getUserProfile( Long userId )
  {
    User user = getUserById( userId );

    // Gives null, not an exception, for an unknown ID, unlike the mutating methods.
    return user == null ? null : getUserProfile( user );
  }

  /**
   * Copies identity, status and contact fields into a UserProfile and adds the effective
   * permission set computed by the DAO; the argument must be non-null. Password and hash algorithm
   * are not copied.
   */
  public UserProfile getUserProfile( User user )
  {
    //noinspection ConstantConditions
    return new UserProfile()
        .withUserId( user.getId() )
        .withExternalUserId( user.getExternalId() )
        .withUsername( user.getUsername() )
        .withAccountStatus( user.getAccountStatus() )
        .withAccountLockReason( user.getAccountLockReason() )
        .withAccountLockedAt( user.getAccountLockedAt() )
        .withAccountLockedTill( user.getAccountLockedTill() )
        .withPasswordStatus( user.getPasswordStatus() )
        .withSystem( user.isSystem() )
        .withFirstName( user.getFirstName() )
        .withSurname( user.getSurname() )
        .withEmail( user.getEmail() )
        .withWorkPhoneNumber( user.getWorkPhoneNumber() )
        .withMobilePhoneNumber( user.getMobilePhoneNumber() )
        .withAvatarType( user.getAvatarType() )
        .withAvatarUrl( user.getAvatarUrl() )
        .withLastSuccessfulLoginAt( user.getLastSuccessfulLoginAt() )
        .withEffectivePermission( userDao.getEffectivePermissionsSet( user ) );
  }

  /**
   * Loads stubs for the given account statuses. For a non-blank query, it keeps only stubs where
   * every space-separated token appears, ignoring case, in the surname, first name, username or
   * e-mail. For example, "ann smi" keeps a stub with first name Anna and surname Smith, since
   * "ann" hits the first name and "smi" the surname.
   */
  public List<UserStub> getUserStubs( Set<UserAccountStatus> accountStatuses, String filterQuery )
  {
    List<UserStub> userStubs = userDao.getUserStubs( accountStatuses );

    if ( StringUtils.isBlank( filterQuery ) )
    {
      return userStubs;
    }

    filterQuery = filterQuery.toLowerCase();

    // Splitting on a single space turns "ann  smi" into three tokens with an empty middle one;
    // contains("") is true for any string, so an empty token never excludes a stub.
    String[] searchTokens = filterQuery.split( " " );

    for ( int i = 0; i < searchTokens.length; i++ )
    {
      searchTokens[ i ] = searchTokens[ i ].trim().toLowerCase();
    }

    List<UserStub> filteredUserStubs = new ArrayList<>( userStubs.size() );

    for ( UserStub userStub : userStubs )
    {
      // A null surname, first name or e-mail is treated as an empty string; the username is
      // lower-cased directly and so must be non-null.
      String surname = Objects.toString( userStub.getSurname(), "" ).toLowerCase();
      String firstName = Objects.toString( userStub.getFirstName(), "" ).toLowerCase();
      String username = userStub.getUsername().toLowerCase();
      String email = Objects.toString( userStub.getEmail(), "" ).toLowerCase();

      // All search tokens must match in order for the user stub to get added to the result list.
      boolean matched = false;

      for ( String searchToken : searchTokens )
      {
        matched = surname.contains( searchToken ) ||
                  firstName.contains( searchToken ) ||
                  username.contains( searchToken ) ||
                  email.contains( searchToken );
        if ( !matched )
        {
          // Stops at the first token that no field contains; matched is then false and the stub is
          // dropped.
          break;
        }
      }

      if ( matched )
      {
        filteredUserStubs.add( userStub );
      }
    }

    return filteredUserStubs;
  }

  /**
   * A user counts as external exactly when it carries an external ID; addUser and updateUser
   * branch on this.
   */
  public boolean isExternalUser( User user )
  {
    return user.getExternalId() != null;
  }

  public boolean isSystemUser( User user )
  {
    return user.isSystem();
  }

  /**
   * Locks the user for a reason with no end time. The audit entry has no before-details and the
   * converted lock reason as after-details.
   */
  public void lockUser( Long userId, UserAccountLockReason lockReason )
  {
    User user = getUserById( userId );
    if ( user == null )
    {
      throw new ServiceException( "User with ID: " + userId + " not found." );
    }

    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );
    userDao.lockUser( user, lockReason );

    if ( updateAuditTrail )
    {
      auditTrailService.addGeneralEntry(
          auditTrailService.prepareGeneralEntry(
              AuditTrailEntryCategory.GENERAL_USER,
              AuditTrailEntryType.USER_LOCK
          )
              .withTargetObjectId( userId.toString() )
              .withTargetObjectName( user.getUsername() )
              .withBeforeDetails( null )
              .withAfterDetails( UserAccountLockReasonConverter.INSTANCE.toString( lockReason ) )
      );
    }
  }

  /**
   * Same as the two-argument lockUser but also passes lockTill to the DAO; the end time is not
   * recorded in the audit entry.
   */
  public void lockUser( Long userId, UserAccountLockReason lockReason, Calendar lockTill )
  {
    User user = getUserById( userId );
    if ( user == null )
    {
      throw new ServiceException( "User with ID: " + userId + " not found." );
    }

    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );
    userDao.lockUser( user, lockReason, lockTill );

    if ( updateAuditTrail )
    {
      auditTrailService.addGeneralEntry(
          auditTrailService.prepareGeneralEntry(
              AuditTrailEntryCategory.GENERAL_USER,
              AuditTrailEntryType.USER_LOCK
          )
              .withTargetObjectId( userId.toString() )
              .withTargetObjectName( user.getUsername() )
              .withBeforeDetails( null )
              .withAfterDetails( UserAccountLockReasonConverter.INSTANCE.toString( lockReason ) )
      );
    }
  }

  @Required
  public void setAuditTrailService( IAuditTrailService auditTrailService )
  {
    this.auditTrailService = auditTrailService;
  }

  @Required
  public void setUserDao( UserDao userDao )
  {
    this.userDao = userDao;
  }

  @Required
  public void setUserPasswordHashAlgorithm( UserPasswordHashAlgorithm userPasswordHashAlgorithm )
  {
    this.userPasswordHashAlgorithm = userPasswordHashAlgorithm;
  }

  /**
   * Clears the lock through the DAO; the audit entry records the lock reason that was in force as
   * its before-details.
   */
  public void unlockUser( Long userId )
  {
    User user = getUserById( userId );
    if ( user == null )
    {
      throw new ServiceException( "User with ID: " + userId + " not found." );
    }

    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    String auditLockReasonBeforeDetails = null;

    if ( updateAuditTrail )
    {
      // Read from the user loaded before the DAO call, so it is the reason in effect when the
      // unlock was requested.
      auditLockReasonBeforeDetails = UserAccountLockReasonConverter.INSTANCE.toString( user.getAccountLockReason() );
    }

    userDao.unlockUser( user );

    if ( updateAuditTrail )
    {
      auditTrailService.addGeneralEntry(
          auditTrailService.prepareGeneralEntry(
              AuditTrailEntryCategory.GENERAL_USER,
              AuditTrailEntryType.USER_UNLOCK
          )
              .withTargetObjectId( userId.toString() )
              .withTargetObjectName( user.getUsername() )
              .withBeforeDetails( auditLockReasonBeforeDetails )
              .withAfterDetails( null )
      );
    }
  }

  /**
   * Delegates entirely to the DAO and writes no audit entries; the list holds the IDs the DAO
   * reports.
   */
  public List<Long> unlockUserAccountsWithExpiredLocks()
  {
    return userDao.unlockUserAccountsWithExpiredLocks();
  }

  /**
   * Full update: besides profile fields, the username, permissions and groups may change, subject
   * to the system and external-user rules in the private updateUser.
   */
  public void updateUser( User user, boolean isAudited )
  {
    updateUser( user, false, isAudited );
  }

  /**
   * Replaces the user's permission set; deleteUser passes an empty set to clear it. No audit entry
   * is written here.
   */
  public void updateUserPermissions( Long userId, Set<Permission> permissions )
  {
    User user = getUserById( userId );
    if ( user == null )
    {
      throw new ServiceException( "User with ID: " + userId + " not found." );
    }

    userDao.updatePermissions( user, permissions );
  }

  /**
   * Profile-only update, audited when the feature is on. Username, permissions and groups are left
   * alone, and for external users nothing is written at all.
   */
  public void updateUserProfile( User user )
  {
    updateUser( user, true, true );
  }

  /**
   * Maps the configured algorithm to a MessageDigestAlgorithm by its enum constant name, so each
   * UserPasswordHashAlgorithm name must be a value fromValue accepts; the digest bytes are then
   * Base64-encoded.
   */
  private String createUserPasswordHash( String password, UserPasswordHashAlgorithm userPasswordHashAlgorithm )
  {
    MessageDigestAlgorithm messageDigestAlgorithm = MessageDigestAlgorithm.fromValue(
        userPasswordHashAlgorithm.name() );

    try
    {
      MessageDigest messageDigest = MessageDigest.createInstance( messageDigestAlgorithm );
      return BASE64Encoder.encode( messageDigest.getDigest( password ) );
    }
    catch ( XSecurityException e )
    {
      throw new ServiceException( "Error creating user password hash.", e );
    }
  }

  /**
   * Loads the permission and group lists through the DAO and sorts them in place: permissions by
   * enum constant name, groups by group name. String.compareTo is case-sensitive, so a group named
   * Zeta sorts before one named alpha.
   */
  private void initializeUserCollections( User user )
  {
    userDao.initialize( user.getUserPermission() );
    // Each list is initialized before it is sorted, so the sort works on the loaded entries.
    Collections.sort( user.getUserPermission(), new Comparator<UserPermission>()
    {
      public int compare( UserPermission up1, UserPermission up2 )
      {
        return up1.getPermission().name().compareTo( up2.getPermission().name() );
      }
    } );

    userDao.initialize( user.getUserGroup() );
    Collections.sort( user.getUserGroup(), new Comparator<UserGroup>()
    {
      public int compare( UserGroup ug1, UserGroup ug2 )
      {
        return ug1.getGroup().getName().compareTo( ug2.getGroup().getName() );
      }
    } );
  }

  /**
   * Replaces the stored hash only when the incoming value is neither the stored hash nor its
   * placeholder, so a caller that sends back either one keeps the current password. The incoming
   * password must be non-null. The return value tells whether a new hash was set; the callers here
   * ignore it.
   */
  private boolean maybeSetUserPassword( String password, User user )
  {
    // Set the password if the password provided is different from the existing password.
    String existingUserPassword = user.getPassword();
    String existingUserPasswordPlaceholder = createPasswordPlaceholder( user.getPassword() );

    if ( !password.equals( existingUserPassword ) && !password.equals( existingUserPasswordPlaceholder ) )
    {
      // Do NOT lowercase the password before creating the hash of it !!!
      String passwordHash = createUserPasswordHash( password, userPasswordHashAlgorithm );

      user.setPassword( passwordHash );
      user.setPasswordHashAlgorithm( userPasswordHashAlgorithm );

      return true;
    }

    return false;
  }

  /**
   * Copies fields of the argument onto a freshly loaded copy, depending on the stored kind of
   * user. System users accept only password, e-mail, avatar and phone changes. External users
   * accept only permission and group changes, and only outside a profile update. Internal users
   * accept name, contact, avatar and password changes, plus username, permissions and groups
   * outside a profile update. Checks for existence, username clash and an unchanged system flag
   * run first.
   */
  private void updateUser( User user, boolean isProfileUpdate, boolean isAudited )
  {
    User existingUser = getUserById( user.getId() );
    if ( existingUser == null )
    {
      throw new ServiceException( "User with ID: " + user.getId() + " not found." );
    }

    // Fail fast if the username has been changed to another user's username.
    User userWithUsername = getUserByUsername( user.getUsername() );
    // Finding the same user under this username is allowed, so keeping one's own username passes
    // the check.
    if ( userWithUsername != null && !userWithUsername.getId().equals( user.getId() ) )
    {
      throw new ServiceException( "Another user with username: " + user.getUsername() + " already exists." );
    }

    boolean isSystemUser = isSystemUser( existingUser );
    boolean isExternalUser = isExternalUser( existingUser );

    // Compared against the stored flag, so the argument must carry the current system flag even
    // for unrelated edits.
    if (isSystemUser != user.isSystem())
    {
      throw new ServiceException( "System user flag cannot be modified programmatically." );
    }

    // isAudited false suppresses every audit entry of this update, whatever the licensed feature
    // says.
    boolean updateAuditTrail = isAudited && getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );
    String auditUserBeforeDetails = null;
    String auditPermissionsBeforeDetails = null;
    String auditGroupsBeforeDetails = null;

    if ( updateAuditTrail )
    {
      // All three before-snapshots come from the stored user before any write, since the reloads
      // later show the new state.
      auditUserBeforeDetails = auditTrailService.serializeAuditedDomainObject( existingUser );
      auditPermissionsBeforeDetails = auditTrailService.serializeAuditedUserPermissions( existingUser.getUserPermission() );
      auditGroupsBeforeDetails = auditTrailService.serializeAuditedUserGroups( existingUser.getUserGroup() );
    }

    if ( isSystemUser )
    {
      if ( isExternalUser )
      {
        // A stored system user that also has an external ID is rejected before anything is
        // written.
        throw new ServiceException( "System user (ID: " + existingUser.getId() + ") cannot be an external user." );
      }

      // System user's permissions and groups are NOT modifiable.

      // Username and account is NOT modifiable.
      // Only these properties may be modified:
      //   * password
      //   * email
      //   * avatar type + URL
      //   * work phone number
      //   * mobile phone number
      maybeSetUserPassword( user.getPassword(), existingUser );

      existingUser.setEmail( user.getEmail() );
      existingUser.setAvatarType( user.getAvatarType() );
      existingUser.setAvatarUrl( user.getAvatarUrl() );
      existingUser.setWorkPhoneNumber( user.getWorkPhoneNumber() );
      existingUser.setMobilePhoneNumber( user.getMobilePhoneNumber() );

      // Persists existingUser, not the argument, so fields this branch did not copy stay as
      // stored.
      userDao.updateUser( existingUser );

      if ( updateAuditTrail )
      {
        User updatedUser = getUserById( user.getId() );

        auditTrailService.addGeneralEntry(
            auditTrailService.prepareGeneralEntry(
                AuditTrailEntryCategory.GENERAL_USER,
                AuditTrailEntryType.USER_UPDATE
            )
                .withTargetObjectId( updatedUser.getId().toString() )
                .withTargetObjectName( updatedUser.getUsername() )
                .withBeforeDetails( auditUserBeforeDetails )
                .withAfterDetails( auditTrailService.serializeAuditedDomainObject( updatedUser ) )
        );
      }
    }
    else if ( isExternalUser )
    {
      // For a profile update nothing is changed or audited for an external user.
      if ( !isProfileUpdate )
      {
        // Only these properties may be modified:
        //   * permissions
        //   * groups
        //
        // Externally-provisioned user's username, password, name and other attributes (such as e-mail, phone number, avatar, etc.) cannot be edited locally.

        Set<Permission> newPermissions = EnumSet.noneOf( Permission.class );
        // Collected into an EnumSet, so duplicate permission entries in the argument collapse to
        // one.
        for ( UserPermission userPermission : user.getUserPermission() )
        {
          newPermissions.add( userPermission.getPermission() );
        }

        // The DAO reports whether the stored set actually changed; an audit entry is written only
        // then, with after-details from a reloaded user.
        boolean permissionsChanged = userDao.updatePermissions( existingUser, newPermissions );
        if ( updateAuditTrail && permissionsChanged )
        {
          User updatedUser = getUserById( user.getId() );

          auditTrailService.addGeneralEntry(
              auditTrailService.prepareGeneralEntry(
                  AuditTrailEntryCategory.GENERAL_USER,
                  AuditTrailEntryType.USER_CHANGE_PERMISSIONS
              )
                  .withTargetObjectId( updatedUser.getId().toString() )
                  .withTargetObjectName( updatedUser.getUsername() )
                  .withBeforeDetails( auditPermissionsBeforeDetails )
                  .withAfterDetails( auditTrailService.serializeAuditedUserPermissions( updatedUser.getUserPermission() ) )
          );
        }

        // Only the group IDs are passed on, and duplicates collapse in the set.
        Set<Long> newGroupIds = new HashSet<>( user.getUserGroup().size() );
        for ( UserGroup userGroup : user.getUserGroup() )
        {
          newGroupIds.add( userGroup.getGroup().getId() );
        }

        boolean groupsChanged = userDao.updateGroups( existingUser, newGroupIds );
        if ( updateAuditTrail && groupsChanged )
        {
          User updatedUser = getUserById( user.getId() );

          auditTrailService.addGeneralEntry(
              auditTrailService.prepareGeneralEntry(
                  AuditTrailEntryCategory.GENERAL_USER,
                  AuditTrailEntryType.USER_CHANGE_GROUPS
              )
                  .withTargetObjectId( updatedUser.getId().toString() )
                  .withTargetObjectName( updatedUser.getUsername() )
                  .withBeforeDetails( auditGroupsBeforeDetails )
                  .withAfterDetails( auditTrailService.serializeAuditedUserGroups( updatedUser.getUserGroup() ) )
          );
        }
      }
    }
    else
    {
      // Normal, internal user.

      // The user's permissions and groups may be (re)assigned only if explicitly requested.
      if ( !isProfileUpdate )
      {
        // The username changes only in a full update; the clash check above has already run
        // against this new value.
        existingUser.setUsername( user.getUsername() );
      }

      // Sets a new hash unless the value is the stored hash or its placeholder; it is persisted
      // with the other fields by the updateUser call below.
      maybeSetUserPassword( user.getPassword(), existingUser );

      existingUser.setFirstName( user.getFirstName() );
      existingUser.setSurname( user.getSurname() );
      existingUser.setEmail( user.getEmail() );
      existingUser.setAvatarType( user.getAvatarType() );
      existingUser.setAvatarUrl( user.getAvatarUrl() );
      existingUser.setWorkPhoneNumber( user.getWorkPhoneNumber() );
      existingUser.setMobilePhoneNumber( user.getMobilePhoneNumber() );

      userDao.updateUser( existingUser );

      if ( updateAuditTrail )
      {
        // Reloaded after the write, so the after-details show what the DAO stored.
        User updatedUser = getUserById( user.getId() );

        auditTrailService.addGeneralEntry(
            auditTrailService.prepareGeneralEntry(
                AuditTrailEntryCategory.GENERAL_USER,
                AuditTrailEntryType.USER_UPDATE
            )
                .withTargetObjectId( updatedUser.getId().toString() )
                .withTargetObjectName( updatedUser.getUsername() )
                .withBeforeDetails( auditUserBeforeDetails )
                .withAfterDetails( auditTrailService.serializeAuditedDomainObject( updatedUser ) )
        );
      }

      // Permissions and groups are written after the user row and its USER_UPDATE entry, each with
      // its own entry, so one full update can give up to three audit entries.
      if ( !isProfileUpdate )
      {
        Set<Permission> newPermissions = EnumSet.noneOf( Permission.class );
        for ( UserPermission userPermission : user.getUserPermission() )
        {
          newPermissions.add( userPermission.getPermission() );
        }

        boolean permissionsChanged = userDao.updatePermissions( existingUser, newPermissions );
        if ( updateAuditTrail && permissionsChanged )
        {
          User updatedUser = getUserById( user.getId() );

          auditTrailService.addGeneralEntry(
              auditTrailService.prepareGeneralEntry(
                  AuditTrailEntryCategory.GENERAL_USER,
                  AuditTrailEntryType.USER_CHANGE_PERMISSIONS
              )
                  .withTargetObjectId( updatedUser.getId().toString() )
                  .withTargetObjectName( updatedUser.getUsername() )
                  .withBeforeDetails( auditPermissionsBeforeDetails )
                  .withAfterDetails( auditTrailService.serializeAuditedUserPermissions( updatedUser.getUserPermission() ) )
          );
        }

        Set<Long> newGroupIds = new HashSet<>( user.getUserGroup().size() );
        for ( UserGroup userGroup : user.getUserGroup() )
        {
          newGroupIds.add( userGroup.getGroup().getId() );
        }

        boolean groupsChanged = userDao.updateGroups( existingUser, newGroupIds );
        if ( updateAuditTrail && groupsChanged )
        {
          User updatedUser = getUserById( user.getId() );

          auditTrailService.addGeneralEntry(
              auditTrailService.prepareGeneralEntry(
                  AuditTrailEntryCategory.GENERAL_USER,
                  AuditTrailEntryType.USER_CHANGE_GROUPS
              )
                  .withTargetObjectId( updatedUser.getId().toString() )
                  .withTargetObjectName( updatedUser.getUsername() )
                  .withBeforeDetails( auditGroupsBeforeDetails )
                  .withAfterDetails( auditTrailService.serializeAuditedUserGroups( updatedUser.getUserGroup() ) )
          );
        }
      }
    }
  }
}
