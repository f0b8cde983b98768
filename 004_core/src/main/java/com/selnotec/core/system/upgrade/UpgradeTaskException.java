package com.selnotec.core.system.upgrade;

/**
 * Unchecked, so the tasks may throw it from methods that do not declare it.
 */
public class UpgradeTaskException extends RuntimeException
{
  public UpgradeTaskException( String message )
  {
    super( message );
  }

  public UpgradeTaskException( String message,
                               Throwable cause )
  {
    super( message, cause );
  }

  public UpgradeTaskException( Throwable cause )
  {
    super( cause );
  }
}
