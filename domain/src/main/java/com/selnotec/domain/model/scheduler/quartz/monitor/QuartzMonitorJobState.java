package com.selnotec.domain.model.scheduler.quartz.monitor;

/**
 * States that the monitoring of a job reports.
 */
public enum QuartzMonitorJobState
{
  ERROR_LICENSE,
  JOB_NOT_FOUND,
  ERROR_CONNECTION,
  /**
   * The last execution of the job succeeded.
   */
  JOB_EXEC_SUCCESS,
  /**
   * The last execution of the job failed.
   */
  JOB_EXEC_ERROR,
  /**
   * The last execution of the job was vetoed.
   */
  JOB_EXEC_VETO,
  /**
   * The job has not been executed yet.
   */
  JOB_NOT_EXECUTED;

  public static QuartzMonitorJobState fromValue( String v )
  {
    return valueOf( v );
  }
}
