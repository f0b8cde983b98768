/*
 * Links one group to one permission. Setting the group here does not add this object to that
 * group's permission list, and adding it to the list does not set the group here, so callers must
 * keep both sides in step.
 */
package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

/**
 * A permission granted to a group.
 */
public class GroupPermission
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private Group group;
  private Permission permission;

  public Group getGroup()
  {
    return group;
  }

  public void setGroup( Group value )
  {
    this.group = value;
  }

  public GroupPermission withGroup( Group value )
  {
    setGroup( value );
    return this;
  }

  public Permission getPermission()
  {
    return permission;
  }

  public void setPermission( Permission value )
  {
    this.permission = value;
  }

  public GroupPermission withPermission( Permission value )
  {
    setPermission( value );
    return this;
  }
}
