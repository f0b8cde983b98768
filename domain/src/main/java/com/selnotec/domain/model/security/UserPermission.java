/*
 * Pairs one User with one Permission granted to that user; each with-method calls the matching
 * setter and returns this same object, so new UserPermission().withUser(u).withPermission(p)
 * builds and fills a single instance.
 */
package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

/**
 * A permission granted to a user directly.
 */
public class UserPermission
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private User user;
  private Permission permission;

  public User getUser()
  {
    return user;
  }

  public void setUser( User value )
  {
    this.user = value;
  }

  public UserPermission withUser( User value )
  {
    setUser( value );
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

  public UserPermission withPermission( Permission value )
  {
    setPermission( value );
    return this;
  }
}
