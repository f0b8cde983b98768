package com.selnotec.domain.model.security;

/**
 * A permission that a user has, with where it comes from: {@code USER} when it is granted to the
 * user directly, {@code GROUP} when through the group {@link #getSourceId()} / {@link #getSourceName()}.
 */
public class EffectiveUserPermission
{
  private Permission permission;
  private String source;
  private Long sourceId;
  private String sourceName;

  public Permission getPermission()
  {
    return permission;
  }

  public void setPermission( Permission value )
  {
    this.permission = value;
  }

  public String getSource()
  {
    return source;
  }

  public void setSource( String value )
  {
    this.source = value;
  }

  public Long getSourceId()
  {
    return sourceId;
  }

  public void setSourceId( Long value )
  {
    this.sourceId = value;
  }

  public String getSourceName()
  {
    return sourceName;
  }

  public void setSourceName( String value )
  {
    this.sourceName = value;
  }
}
