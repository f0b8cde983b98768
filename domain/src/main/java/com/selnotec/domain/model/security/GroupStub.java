/*
 * Carries only a group's id, name and system flag, without Group's timestamps or lists; it
 * implements no interface and has no chaining methods.
 */
package com.selnotec.domain.model.security;

/**
 * The summary of a group that group lists show.
 */
public class GroupStub
{
  private Long id;
  private String name;
  private Boolean system;

  public Long getId()
  {
    return id;
  }

  public void setId( Long value )
  {
    this.id = value;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  public Boolean getSystem()
  {
    return system;
  }

  public void setSystem( Boolean value )
  {
    this.system = value;
  }
}
