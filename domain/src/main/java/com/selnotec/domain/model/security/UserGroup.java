/*
 * Links one User to one Group as a plain mutable holder: each with-method calls its setter on the
 * same instance and returns it, so chained calls fill a single object without copying it.
 */
package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

/**
 * The membership of a user in a group.
 */
public class UserGroup
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private User user;
  private Group group;

  public User getUser()
  {
    return user;
  }

  public void setUser( User value )
  {
    this.user = value;
  }

  public UserGroup withUser( User value )
  {
    setUser( value );
    return this;
  }

  public Group getGroup()
  {
    return group;
  }

  public void setGroup( Group value )
  {
    this.group = value;
  }

  public UserGroup withGroup( Group value )
  {
    setGroup( value );
    return this;
  }
}
