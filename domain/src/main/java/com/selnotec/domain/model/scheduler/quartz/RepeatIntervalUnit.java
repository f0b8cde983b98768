package com.selnotec.domain.model.scheduler.quartz;

/**
 * Repeat interval units; the names are those of Quartz's interval units.
 */
public enum RepeatIntervalUnit
{
  MILLISECOND,
  SECOND,
  MINUTE,
  HOUR,
  DAY,
  WEEK,
  MONTH,
  YEAR
}
