package com.selnotec.domain.model.scheduler.quartz.monitor;

/**
 * States that the monitoring of a trigger reports.
 */
public enum QuartzMonitorTriggerState
{
  ERROR_LICENSE,
  TRIGGER_NOT_FOUND,
  ERROR_CONNECTION;

  public static QuartzMonitorTriggerState fromValue( String v )
  {
    return valueOf( v );
  }
}
