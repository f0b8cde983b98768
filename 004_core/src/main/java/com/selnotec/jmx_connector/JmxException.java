package com.selnotec.jmx_connector;

/**
 * Unchecked exception thrown when a JMX service cannot be reached or a JMX call fails.
 */
public class JmxException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public JmxException( String message )
  {
    super( message );
  }

  public JmxException( String message,
                       Throwable cause )
  {
    super( message, cause );
  }
}
