/*
 * Holds a trigger group's name and its pause state (NORMAL or PAUSED) as a mutable bean. Each
 * with-method calls the matching setter and returns the same instance, so chained calls fill one
 * object instead of making copies.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

/**
 * A Quartz trigger group.
 */
public class QuartzTriggerGroup
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private String name;
  private TriggerGroupState state;

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  public QuartzTriggerGroup withName( String value )
  {
    setName( value );
    return this;
  }

  public TriggerGroupState getState()
  {
    return state;
  }

  public void setState( TriggerGroupState value )
  {
    this.state = value;
  }

  public QuartzTriggerGroup withState( TriggerGroupState value )
  {
    setState( value );
    return this;
  }
}
