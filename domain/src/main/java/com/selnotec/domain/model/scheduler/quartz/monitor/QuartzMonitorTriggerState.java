package com.selnotec.domain.model.scheduler.quartz.monitor;

/**
 * States that the monitoring of a trigger reports.
 */
public enum QuartzMonitorTriggerState
{
  ERROR_LICENSE,
  TRIGGER_NOT_FOUND,
  ERROR_CONNECTION,
  /**
   * The last execution of the trigger succeeded.
   */
  TRIGGER_EXEC_SUCCESS,
  /**
   * The last execution of the trigger failed.
   */
  TRIGGER_EXEC_ERROR,
  /**
   * The last execution of the trigger was vetoed.
   */
  TRIGGER_EXEC_VETO,
  /**
   * The trigger has not been executed yet.
   */
  TRIGGER_NOT_EXECUTED;

  public static QuartzMonitorTriggerState fromValue( String v )
  {
    return valueOf( v );
  }
}
