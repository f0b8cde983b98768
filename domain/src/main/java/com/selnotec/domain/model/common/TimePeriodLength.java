package com.selnotec.domain.model.common;

/**
 * Length of a fixed time period.
 */
public enum TimePeriodLength
{
  HOUR,
  DAY,
  WEEK,
  MONTH,
  QUARTER,
  YEAR;
}
