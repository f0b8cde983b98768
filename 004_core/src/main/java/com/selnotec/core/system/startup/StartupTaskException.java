/*
 * Unchecked exception that startup tasks throw to report a failure, with the usual message and
 * cause constructors of RuntimeException.
 */
package com.selnotec.core.system.startup;

public class StartupTaskException extends RuntimeException
{
  public StartupTaskException( String message )
  {
    super( message );
  }

  public StartupTaskException( String message,
                               Throwable cause )
  {
    super( message, cause );
  }

  public StartupTaskException( Throwable cause )
  {
    super( cause );
  }
}
