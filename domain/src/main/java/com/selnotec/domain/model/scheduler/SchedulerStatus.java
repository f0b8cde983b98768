package com.selnotec.domain.model.scheduler;

/**
 * Status of a scheduler.
 */
public enum SchedulerStatus
{
  STARTED,
  PAUSED,
  STOPPED,
  UNREACHABLE
}
