/*
 * Holds the two strings that together identify a trigger: its group name and its own name. No
 * equals or hashCode is defined, so two keys with equal names are still distinct objects when used
 * as map keys or set members.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

/**
 * The key (group and name) of a Quartz trigger.
 */
public class QuartzTriggerKey
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private String triggerGroupName;
  private String triggerName;

  public String getTriggerGroupName()
  {
    return triggerGroupName;
  }

  public void setTriggerGroupName( String value )
  {
    this.triggerGroupName = value;
  }

  public QuartzTriggerKey withTriggerGroupName( String value )
  {
    setTriggerGroupName( value );
    return this;
  }

  public String getTriggerName()
  {
    return triggerName;
  }

  public void setTriggerName( String value )
  {
    this.triggerName = value;
  }

  public QuartzTriggerKey withTriggerName( String value )
  {
    setTriggerName( value );
    return this;
  }
}
