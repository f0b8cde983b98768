package com.selnotec.domain.model.scheduler.quartz;

/**
 * Interval types of an nth included day trigger.
 */
public enum IntervalType
{
  WEEKLY,
  MONTHLY,
  YEARLY
}
