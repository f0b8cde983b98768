package com.selnotec.domain.model.scheduler;

/**
 * Kinds of schedulers.
 */
public enum SchedulerType
{
  QUARTZ
}
