/*
 * Holds a job group name in a mutable bean, settable directly or through a chaining method that
 * sets it and returns the same instance.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

/**
 * A Quartz job group.
 */
public class QuartzJobGroup
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private String name;

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  public QuartzJobGroup withName( String value )
  {
    setName( value );
    return this;
  }
}
