package com.selnotec.domain.convert.scheduler;

import com.selnotec.domain.model.scheduler.ExecStatus;

/**
 * Converts {@link ExecStatus} values to and from their string form (the constant name), the form in which
 * the agent reports job executions.
 */
public final class ExecStatusConverter
{
  public static final ExecStatusConverter INSTANCE = new ExecStatusConverter();

  private ExecStatusConverter()
  {
  }

  /**
   * @param execStatus an execution status or null.
   * @return its string form, or null for null.
   */
  public String toString( ExecStatus execStatus )
  {
    return execStatus == null ? null : execStatus.name();
  }

  /**
   * @param value a string form or null.
   * @return the execution status, or null for null.
   * @throws IllegalArgumentException if the value names no execution status.
   */
  public ExecStatus fromString( String value )
  {
    return value == null ? null : ExecStatus.valueOf( value );
  }
}
