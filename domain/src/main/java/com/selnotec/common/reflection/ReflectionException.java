package com.selnotec.common.reflection;

import com.selnotec.common.ex.BaseRuntimeException;

/**
 * Thrown when a class cannot be loaded or instantiated by reflection.
 */
public class ReflectionException extends BaseRuntimeException
{
  private static final long serialVersionUID = 1L;

  public ReflectionException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
