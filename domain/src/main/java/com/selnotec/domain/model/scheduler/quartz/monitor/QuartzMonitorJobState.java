package com.selnotec.domain.model.scheduler.quartz.monitor;

/**
 * States that the monitoring of a job reports.
 */
public enum QuartzMonitorJobState
{
  ERROR_LICENSE,
  JOB_NOT_FOUND,
  ERROR_CONNECTION;

  public static QuartzMonitorJobState fromValue( String v )
  {
    return valueOf( v );
  }
}
