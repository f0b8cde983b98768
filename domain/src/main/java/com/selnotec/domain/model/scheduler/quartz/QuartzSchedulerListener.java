/*
 * Carries only a listener's class name, held as a plain string and settable through a setter or a
 * chaining with-method that returns this.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

/**
 * A scheduler listener registered in a Quartz scheduler.
 */
public class QuartzSchedulerListener
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private String className;

  public String getClassName()
  {
    return className;
  }

  public void setClassName( String value )
  {
    this.className = value;
  }

  public QuartzSchedulerListener withClassName( String value )
  {
    setClassName( value );
    return this;
  }
}
