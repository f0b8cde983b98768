/*
 * Stand-in for the maker's agent (not available): the kinds of Quartz trigger.
 */
package com.selnotec.agent.api.domain.model.scheduler.quartz;

public enum QuartzTriggerType
{
  SIMPLE,
  CRON,
  DATE_INTERVAL,
  NTH_INCLUDED_DAY,
  CALENDAR_INTERVAL,
  DAILY_TIME_INTERVAL
}
