package com.selnotec.domain.convert.scheduler;

import com.selnotec.domain.model.scheduler.SchedulerType;

/**
 * Converts {@link SchedulerType} values to and from their string form (the constant name), the form in
 * which the server and the agent exchange them.
 */
public final class SchedulerTypeConverter
{
  public static final SchedulerTypeConverter INSTANCE = new SchedulerTypeConverter();

  private SchedulerTypeConverter()
  {
  }

  /**
   * @param schedulerType a scheduler type or null.
   * @return its string form, or null for null.
   */
  public String toString( SchedulerType schedulerType )
  {
    return schedulerType == null ? null : schedulerType.name();
  }

  /**
   * @param value a string form or null.
   * @return the scheduler type, or null for null.
   * @throws IllegalArgumentException if the value names no scheduler type.
   */
  public SchedulerType fromString( String value )
  {
    return value == null ? null : SchedulerType.valueOf( value );
  }
}
