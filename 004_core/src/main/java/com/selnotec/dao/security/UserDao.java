package com.selnotec.dao.security;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.security.EffectiveUserPermission;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupPermission;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserAccountLockReason;
import com.selnotec.domain.model.security.UserAccountStatus;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserPermission;
import com.selnotec.domain.model.security.UserStub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Users with their own permissions and group memberships. Changes are made on the loaded users,
 * so that they show in the same transaction and are written at its end.
 */
public class UserDao
  extends AbstractDao
{
  static final String SOURCE_USER = "USER";
  static final String SOURCE_GROUP = "GROUP";

  public User getUserById( Long userId )
  {
    return getSession().get( User.class, userId );
  }

  public User getUserByUsername( String username )
  {
    return getSession().createQuery( "from User u where u.username = :username", User.class )
                       .setParameter( "username", username )
                       .uniqueResult();
  }

  public Long insertUser( User user )
  {
    Calendar now = Calendar.getInstance();
    user.setCreatedAt( now );
    user.setUpdatedAt( now );
    return (Long) getSession().save( user );
  }

  public void updateUser( User user )
  {
    user.setUpdatedAt( Calendar.getInstance() );
    getSession().merge( user );
  }

  public void deleteUser( Long userId )
  {
    User user = getUserById( userId );
    if ( user != null )
    {
      removeFromGroups( user, new HashSet<Long>() );
      getSession().delete( user );
    }
  }

  /**
   * Gives the user exactly the permissions.
   *
   * @return {@code true} if a permission was added or removed.
   */
  public boolean updatePermissions( User user, Set<Permission> permissions )
  {
    boolean changed = false;
    Set<Permission> existing = EnumSet.noneOf( Permission.class );

    for ( Iterator<UserPermission> it = user.getUserPermission().iterator(); it.hasNext(); )
    {
      Permission permission = it.next().getPermission();
      if ( permissions.contains( permission ) )
      {
        existing.add( permission );
      }
      else
      {
        it.remove();
        changed = true;
      }
    }

    for ( Permission permission : permissions )
    {
      if ( !existing.contains( permission ) )
      {
        user.getUserPermission().add( new UserPermission().withUser( user ).withPermission( permission ) );
        changed = true;
      }
    }

    return changed;
  }

  /**
   * Makes the user a member of exactly the groups.
   *
   * @return {@code true} if a membership was added or removed.
   */
  public boolean updateGroups( User user, Set<Long> groupIds )
  {
    boolean changed = removeFromGroups( user, groupIds );

    Set<Long> existing = new HashSet<>();
    for ( UserGroup userGroup : user.getUserGroup() )
    {
      existing.add( userGroup.getGroup().getId() );
    }

    for ( Long groupId : groupIds )
    {
      if ( !existing.contains( groupId ) )
      {
        Group group = getSession().get( Group.class, groupId );
        addMembership( user, group );
        changed = true;
      }
    }

    return changed;
  }

  public void lockUser( User user, UserAccountLockReason lockReason )
  {
    lockUser( user, lockReason, null );
  }

  public void lockUser( User user, UserAccountLockReason lockReason, Calendar lockTill )
  {
    user.setAccountStatus( UserAccountStatus.LOCKED );
    user.setAccountLockReason( lockReason );
    user.setAccountLockedAt( Calendar.getInstance() );
    user.setAccountLockedTill( lockTill );
  }

  /**
   * Unlocks the account and forgets its failed login attempts.
   */
  public void unlockUser( User user )
  {
    user.setAccountStatus( UserAccountStatus.ACTIVE );
    user.setAccountLockReason( null );
    user.setAccountLockedAt( null );
    user.setAccountLockedTill( null );
    user.setFailedLoginAttemptCount( 0 );
  }

  /**
   * Unlocks the locked accounts whose lock ended before now.
   *
   * @return the IDs of the unlocked users.
   */
  public List<Long> unlockUserAccountsWithExpiredLocks()
  {
    List<User> users = getSession().createQuery(
        "from User u where u.accountStatus = :status and u.accountLockedTill < :now", User.class )
                                   .setParameter( "status", UserAccountStatus.LOCKED )
                                   .setParameter( "now", Calendar.getInstance() )
                                   .list();

    List<Long> userIds = new ArrayList<>( users.size() );
    for ( User user : users )
    {
      unlockUser( user );
      userIds.add( user.getId() );
    }
    return userIds;
  }

  /**
   * Returns the permissions of the user: its own ones (source {@code USER}), then those of its
   * groups (source {@code GROUP}).
   */
  public List<EffectiveUserPermission> getEffectivePermissions( User user )
  {
    List<EffectiveUserPermission> result = new ArrayList<>();

    for ( UserPermission userPermission : user.getUserPermission() )
    {
      result.add( createEffectivePermission( userPermission.getPermission(), SOURCE_USER, user.getId(),
                                             user.getUsername() ) );
    }

    for ( UserGroup userGroup : user.getUserGroup() )
    {
      Group group = userGroup.getGroup();
      for ( GroupPermission groupPermission : group.getGroupPermission() )
      {
        result.add( createEffectivePermission( groupPermission.getPermission(), SOURCE_GROUP, group.getId(),
                                               group.getName() ) );
      }
    }

    return result;
  }

  /**
   * Returns each permission that the user has, by itself or through a group, once.
   */
  public Set<Permission> getEffectivePermissionsSet( User user )
  {
    Set<Permission> result = EnumSet.noneOf( Permission.class );
    for ( EffectiveUserPermission effectivePermission : getEffectivePermissions( user ) )
    {
      result.add( effectivePermission.getPermission() );
    }
    return result;
  }

  /**
   * Returns the users of the account statuses (all users for an empty set), ordered by username.
   */
  public List<UserStub> getUserStubs( Set<UserAccountStatus> accountStatuses )
  {
    List<User> users;
    if ( accountStatuses == null || accountStatuses.isEmpty() )
    {
      users = getSession().createQuery( "from User u order by u.username", User.class ).list();
    }
    else
    {
      users = getSession().createQuery( "from User u where u.accountStatus in (:statuses) order by u.username",
                                        User.class )
                          .setParameterList( "statuses", accountStatuses )
                          .list();
    }

    List<UserStub> stubs = new ArrayList<>( users.size() );
    for ( User user : users )
    {
      stubs.add( toStub( user ) );
    }
    return stubs;
  }

  static UserStub toStub( User user )
  {
    UserStub stub = new UserStub();
    stub.setId( user.getId() );
    stub.setExternalId( user.getExternalId() );
    stub.setUsername( user.getUsername() );
    stub.setSystem( user.getSystem() );
    stub.setAccountStatus( user.getAccountStatus() );
    stub.setAccountLockReason( user.getAccountLockReason() );
    stub.setAccountLockedAt( user.getAccountLockedAt() );
    stub.setAccountLockedTill( user.getAccountLockedTill() );
    stub.setFirstName( user.getFirstName() );
    stub.setSurname( user.getSurname() );
    stub.setEmail( user.getEmail() );
    stub.setAvatarType( user.getAvatarType() );
    stub.setAvatarUrl( user.getAvatarUrl() );
    return stub;
  }

  /**
   * Adds the membership to the lists of both the user (which stores it) and the group.
   */
  static void addMembership( User user, Group group )
  {
    user.getUserGroup().add( new UserGroup().withUser( user ).withGroup( group ) );
    group.getUserGroup().add( new UserGroup().withUser( user ).withGroup( group ) );
  }

  /**
   * Removes the membership from the lists of both the user (which stores it) and the group.
   */
  static void removeMembership( User user, Group group )
  {
    for ( Iterator<UserGroup> it = user.getUserGroup().iterator(); it.hasNext(); )
    {
      if ( it.next().getGroup().getId().equals( group.getId() ) )
      {
        it.remove();
      }
    }
    for ( Iterator<UserGroup> it = group.getUserGroup().iterator(); it.hasNext(); )
    {
      if ( it.next().getUser().getId().equals( user.getId() ) )
      {
        it.remove();
      }
    }
  }

  /**
   * Ends the memberships of the user in the groups that are not among the IDs.
   */
  private boolean removeFromGroups( User user, Set<Long> keptGroupIds )
  {
    List<Group> removed = new ArrayList<>();
    for ( UserGroup userGroup : user.getUserGroup() )
    {
      if ( !keptGroupIds.contains( userGroup.getGroup().getId() ) )
      {
        removed.add( userGroup.getGroup() );
      }
    }
    for ( Group group : removed )
    {
      removeMembership( user, group );
    }
    return !removed.isEmpty();
  }

  private static EffectiveUserPermission createEffectivePermission( Permission permission, String source,
                                                                    Long sourceId, String sourceName )
  {
    EffectiveUserPermission effectivePermission = new EffectiveUserPermission();
    effectivePermission.setPermission( permission );
    effectivePermission.setSource( source );
    effectivePermission.setSourceId( sourceId );
    effectivePermission.setSourceName( sourceName );
    return effectivePermission;
  }
}
