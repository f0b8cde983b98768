package com.selnotec.domain.model.scheduler.quartz.monitor;

/**
 * States that the monitoring of a scheduler reports.
 */
public enum QuartzMonitorSchedulerState
{
  ERROR_LICENSE,
  ERROR_CONNECTION,
  SCHEDULER_STARTED,
  SCHEDULER_PAUSED,
  SCHEDULER_STOPPED
}
