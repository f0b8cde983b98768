package com.selnotec.common.json;

import com.selnotec.common.ex.BaseRuntimeException;

/**
 * Thrown when an object cannot be serialized to JSON or JSON cannot be read.
 */
public class JsonSerializerException extends BaseRuntimeException
{
  private static final long serialVersionUID = 1L;

  public JsonSerializerException( String message )
  {
    super( message );
  }

  public JsonSerializerException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
