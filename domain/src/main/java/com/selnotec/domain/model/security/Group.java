/*
 * Describes a user group: its id, name, system flag, creation and update times, and the lists
 * linking it to permissions and to users. Only the id has a chaining with-method; the other scalar
 * fields are set with plain setters.
 */
package com.selnotec.domain.model.security;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A group of users.
 */
public class Group
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private String name;
  private Boolean system;
  private Calendar createdAt;
  private Calendar updatedAt;
  private List<GroupPermission> groupPermission;
  private List<UserGroup> userGroup;

  public Long getId()
  {
    return id;
  }

  public void setId( Long value )
  {
    this.id = value;
  }

  public Group withId( Long value )
  {
    setId( value );
    return this;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  /**
   * Returns the same boxed field as getSystem, so it can return null, and unboxing it in a
   * condition then throws NullPointerException.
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
   * Creates the list on the first call and returns that live list afterwards; there is no setter,
   * so callers add entries to the returned list, and getUserGroup works the same way.
   */
  public List<GroupPermission> getGroupPermission()
  {
    if ( groupPermission == null )
    {
      groupPermission = new ArrayList<GroupPermission>();
    }
    return groupPermission;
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
