/*
 * Checked exception for a failed export, so callers must catch or declare it; the cause keeps the
 * underlying error.
 */
package com.selnotec.core.export;

/**
 * Thrown when data cannot be exported.
 */
public class DataExportException extends Exception
{
  private static final long serialVersionUID = 1L;

  public DataExportException( String message )
  {
    super( message );
  }

  public DataExportException( String message,
                              Throwable cause )
  {
    super( message, cause );
  }
}
