package com.selnotec.domain.model.common;

/**
 * Day of the week.
 */
public enum Weekday
{
  MONDAY,
  TUESDAY,
  WEDNESDAY,
  THURSDAY,
  FRIDAY,
  SATURDAY,
  SUNDAY;
}
