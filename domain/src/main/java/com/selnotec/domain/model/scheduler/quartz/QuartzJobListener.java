/*
 * Records a listener's name and class name as plain mutable properties, each settable through a
 * setter or through a with-method that sets it and returns this for chaining.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

/**
 * A job listener registered in a Quartz scheduler.
 */
public class QuartzJobListener
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private String name;
  /**
   * The class name is kept as a string only; nothing here loads the class or checks that it
   * exists.
   */
  private String className;

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  public QuartzJobListener withName( String value )
  {
    setName( value );
    return this;
  }

  public String getClassName()
  {
    return className;
  }

  public void setClassName( String value )
  {
    this.className = value;
  }

  public QuartzJobListener withClassName( String value )
  {
    setClassName( value );
    return this;
  }
}
