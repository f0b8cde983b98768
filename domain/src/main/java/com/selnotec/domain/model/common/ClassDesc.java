package com.selnotec.domain.model.common;

import java.io.Serializable;

/**
 * Description of a class, e.g. a job class available in a scheduler.
 */
public class ClassDesc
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


  public ClassDesc withClassName( String value )
  {
    setClassName( value );
    return this;
  }
}
