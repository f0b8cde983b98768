package com.selnotec.common.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * JMX helpers.
 */
public final class JmxUtils
{
  private JmxUtils()
  {
  }

  /**
   * Returns the object name of the given string.
   *
   * @throws IllegalArgumentException if the string is not a valid object name.
   */
  public static ObjectName createObjectName( String name )
  {
    try
    {
      return new ObjectName( name );
    }
    catch ( MalformedObjectNameException e )
    {
      throw new IllegalArgumentException( "Invalid JMX object name: " + name, e );
    }
  }
}
