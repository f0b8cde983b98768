/*
 * Persists groups and keeps their permission and membership sets in step with requested sets.
 * Membership rows are edited through the UserDao static helpers, which change the user's and the
 * group's lists together. For that reason insertGroup saves the group with an empty member list
 * first and then rebuilds the members by user ID through updateMembers. Listing methods return
 * UserStub and GroupStub copies, not entities.
 */
package com.selnotec.dao.security;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupPermission;
import com.selnotec.domain.model.security.GroupStub;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserStub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Groups with their permissions and members. A membership is stored through the user's list, so
 * changes of members are made on both the user and the group.
 */
public class GroupDao
  extends AbstractDao
{
  public Group getGroupById( Long groupId )
  {
    return getSession().get( Group.class, groupId );
  }

  public Group getGroupByName( String name )
  {
    // uniqueResult gives null when no group has the name and fails if more than one does.
    return getSession().createQuery( "from Group g where g.name = :name", Group.class )
                       .setParameter( "name", name )
                       .uniqueResult();
  }

  /**
   * Inserts the group with its permissions and members.
   */
  public Long insertGroup( Group group )
  {
    // Only the user IDs are kept: the incoming memberships are dropped so the group is saved
    // without them, then re-created on the saved group. Example: a group arriving with users 3 and
    // 7 is saved empty, then updateMembers finds no existing member and adds 3 and 7.
    Set<Long> userIds = new HashSet<>();
    for ( UserGroup userGroup : group.getUserGroup() )
    {
      userIds.add( userGroup.getUser().getId() );
    }
    group.getUserGroup().clear();

    // Using one Calendar for both stamps makes the created and updated times equal at insert.
    Calendar now = Calendar.getInstance();
    group.setCreatedAt( now );
    group.setUpdatedAt( now );
    Long groupId = (Long) getSession().save( group );

    updateMembers( group, userIds );
    return groupId;
  }

  public void updateGroup( Group group )
  {
    group.setUpdatedAt( Calendar.getInstance() );
    // merge copies the group's state onto the session's instance, and the passed object itself
    // does not become managed.
    getSession().merge( group );
  }

  public void deleteGroup( Long groupId )
  {
    Group group = getGroupById( groupId );
    if ( group != null )
    {
      // An empty ID set ends every membership on both sides before the group is deleted.
      updateMembers( group, new HashSet<Long>() );
      getSession().delete( group );
    }
  }

  /**
   * Gives the group exactly the permissions.
   *
   * @return {@code true} if a permission was added or removed.
   */
  public boolean updatePermissions( Group group, Set<Permission> permissions )
  {
    boolean changed = false;
    Set<Permission> existing = EnumSet.noneOf( Permission.class );

    // Removing through the iterator avoids a concurrent modification error, and kept permissions
    // are recorded so the second loop adds only the missing ones. Example: current {p1, p2},
    // requested {p2, p3}: p1 is removed, p2 is kept, p3 is added, and the result is true.
    for ( Iterator<GroupPermission> it = group.getGroupPermission().iterator(); it.hasNext(); )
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
        group.getGroupPermission().add( new GroupPermission().withGroup( group ).withPermission( permission ) );
        changed = true;
      }
    }

    return changed;
  }

  /**
   * Makes exactly the users members of the group.
   *
   * @return {@code true} if a member was added or removed.
   */
  public boolean updateMembers( Group group, Set<Long> userIds )
  {
    boolean changed = false;

    // Users to drop are gathered first because removeMembership edits group.getUserGroup(), which
    // is the list being iterated here.
    List<User> removed = new ArrayList<>();
    Set<Long> existing = new HashSet<>();
    for ( UserGroup userGroup : group.getUserGroup() )
    {
      User user = userGroup.getUser();
      if ( userIds.contains( user.getId() ) )
      {
        existing.add( user.getId() );
      }
      else
      {
        removed.add( user );
      }
    }

    for ( User user : removed )
    {
      UserDao.removeMembership( user, group );
      changed = true;
    }

    for ( Long userId : userIds )
    {
      if ( !existing.contains( userId ) )
      {
        UserDao.addMembership( getSession().get( User.class, userId ), group );
        changed = true;
      }
    }

    return changed;
  }

  /**
   * Returns the members of the group, ordered by username.
   */
  public List<UserStub> getGroupMembers( Long groupId )
  {
    // The join on memberships selects only users of this group, and the stubs keep that username
    // order.
    List<User> users = getSession().createQuery(
        "select u from User u join u.userGroup ug where ug.group.id = :groupId order by u.username", User.class )
                                   .setParameter( "groupId", groupId )
                                   .list();

    List<UserStub> stubs = new ArrayList<>( users.size() );
    for ( User user : users )
    {
      stubs.add( UserDao.toStub( user ) );
    }
    return stubs;
  }

  /**
   * Returns all groups, ordered by name.
   */
  public List<GroupStub> getGroupStubs()
  {
    List<Group> groups = getSession().createQuery( "from Group g order by g.name", Group.class ).list();

    List<GroupStub> stubs = new ArrayList<>( groups.size() );
    for ( Group group : groups )
    {
      // A group stub carries only the ID, name and system flag.
      GroupStub stub = new GroupStub();
      stub.setId( group.getId() );
      stub.setName( group.getName() );
      stub.setSystem( group.getSystem() );
      stubs.add( stub );
    }
    return stubs;
  }
}
