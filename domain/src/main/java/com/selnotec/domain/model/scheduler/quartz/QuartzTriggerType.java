package com.selnotec.domain.model.scheduler.quartz;

/**
 * The kinds of Quartz triggers.
 */
public enum QuartzTriggerType
{
  SIMPLE,
  CRON,
  CALENDAR_INTERVAL,
  DAILY_TIME_INTERVAL,
  DATE_INTERVAL,
  NTH_INCLUDED_DAY
}
