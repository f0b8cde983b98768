/*
 * Serializable bean holding one upgrade task's class name, which is set through a plain setter or
 * the chaining with-method.
 */
package com.selnotec.domain.model.system.task.upgrade;

import java.io.Serializable;

/**
 * A database upgrade task: names the class that implements it.
 */
public class UpgradeTask
  implements Serializable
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


  /**
   * Changes this instance and returns it rather than a copy, so calls can be chained.
   */
  public UpgradeTask withClassName( String value )
  {
    setClassName( value );
    return this;
  }


  @Override
  public String toString()
  {
    // A null class name prints as "null".
    return "UpgradeTask[className=" + className + "]";
  }
}
