package com.selnotec.common.db;

/**
 * JDBC helpers.
 */
public final class DbUtils
{
  private DbUtils()
  {
  }

  /**
   * Closes the JDBC resource (connection, statement, result set), ignoring {@code null} and any
   * exception.
   */
  public static void close( AutoCloseable resource )
  {
    if ( resource != null )
    {
      try
      {
        resource.close();
      }
      catch ( Exception e )
      {
        // ignored
      }
    }
  }
}
