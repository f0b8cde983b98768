package com.selnotec.api.agent.scheduler.quartz.v1_8_x.jmx;

import com.selnotec.agent.common.text.DateTimeUtils;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.DayTime;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Version;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDateIntervalTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.IntervalType;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzNthIncludedDayTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.TimeZone;

import org.quartz.JobDataMap;
import org.quartz.Trigger;

/**
 * The class that converts the domain {@code Trigger} instances to their
 * Quartz {@code Trigger} counterparts.
 */
class Domain2QuartzTriggerConverter
{
  /**
   * The logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger(Domain2QuartzTriggerConverter.class);

  /**
   * The version of the Quartz scheduler.
   */
  private Version schedulerVersion;

  /**
   * Creates a new {@code Domain2QuartzTriggerConverter} instance.
   *
   * @param schedulerVersion the Quartz scheduler version.
   */
  protected Domain2QuartzTriggerConverter(Version schedulerVersion)
  {
    this.schedulerVersion = schedulerVersion;
  }

  /**
   * Converts the specified domain {@code Trigger} instance to its
   * Quartz {@code Trigger} counterpart.
   *
   * @param trigger the domain {@code Trigger}.
   * @return the Quartz {@code Trigger}.
   */
  @SuppressWarnings("unchecked")
  public <T extends com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger, Q extends Trigger> Q convertTrigger(T trigger)
    throws Exception
  {
    // A null trigger matches no branch and ends in the RuntimeException below.
    if (trigger instanceof QuartzSimpleTrigger)
    {
      // Q is unchecked and chosen by the caller, so a mismatched Q fails with ClassCastException
      // at the caller's assignment.
      return (Q) convertSimpleTrigger((QuartzSimpleTrigger) trigger);
    }
    else if (trigger instanceof QuartzCronTrigger)
    {
      return (Q) convertCronTrigger((QuartzCronTrigger) trigger);
    }
    else if (trigger instanceof QuartzDateIntervalTrigger)
    {
      return (Q) convertDateIntervalTrigger((QuartzDateIntervalTrigger) trigger);
    }
    else if (trigger instanceof QuartzNthIncludedDayTrigger)
    {
      return (Q) convertNthIncludedDayTrigger((QuartzNthIncludedDayTrigger) trigger);
    }
    else
    {
      throw new RuntimeException("Unexpected domain trigger type: " + trigger);
    }
  }

  /**
   * Converts the domain {@code SimpleTrigger} instance to its Quartz
   * counterpart.

   * @param trigger the domain {@code SimpleTrigger} instance.
   * @return the Quartz {@code SimpleTrigger} instance.
   */
  private org.quartz.SimpleTrigger convertSimpleTrigger(QuartzSimpleTrigger trigger)
  {
    // Common attributes are set first, then the type-specific ones.
    org.quartz.SimpleTrigger quartzTrigger = populateCommonTriggerAttributes(new org.quartz.SimpleTrigger(), trigger);

    quartzTrigger.setRepeatCount(trigger.getRepeatCount());
    quartzTrigger.setRepeatInterval(trigger.getRepeatInterval());

    return quartzTrigger;
  }

  /**
   * Converts the domain {@code CronTrigger} instance to its Quartz
   * counterpart.

   * @param trigger the domain {@code CronTrigger} instance.
   * @return the Quartz {@code CronTrigger} instance.
   */
  private org.quartz.CronTrigger convertCronTrigger(QuartzCronTrigger trigger)
    throws Exception
  {
    org.quartz.CronTrigger quartzTrigger = populateCommonTriggerAttributes(new org.quartz.CronTrigger(), trigger);

    // The expression is parsed here, and invalid syntax throws, which is why this method declares
    // Exception.
    quartzTrigger.setCronExpression(trigger.getCronExpression());
    quartzTrigger.setTimeZone(convertTimeZone(trigger.getTimeZone()));

    return quartzTrigger;
  }

  /**
   * Converts the domain {@code DateIntervalTrigger} instance to its Quartz
   * counterpart.

   * @param trigger the domain {@code DateIntervalTrigger} instance.
   * @return the Quartz {@code DateIntervalTrigger} instance.
   */
  private org.quartz.DateIntervalTrigger convertDateIntervalTrigger(QuartzDateIntervalTrigger trigger)
  {
    org.quartz.DateIntervalTrigger quartzTrigger = populateCommonTriggerAttributes(new org.quartz.DateIntervalTrigger(), trigger);

    // A null unit is passed through as null.
    quartzTrigger.setRepeatIntervalUnit(convertIntervalUnit(trigger.getRepeatIntervalUnit()));
    quartzTrigger.setRepeatInterval(trigger.getRepeatInterval());

    return quartzTrigger;
  }

  /**
   * Converts the domain {@code NthIncludedDayTrigger} instance to its Quartz
   * counterpart.

   * @param trigger the domain {@code NthIncludedDayTrigger} instance.
   * @return the Quartz {@code NthIncludedDayTrigger} instance.
   */
  private org.quartz.NthIncludedDayTrigger convertNthIncludedDayTrigger(QuartzNthIncludedDayTrigger trigger)
  {
    org.quartz.NthIncludedDayTrigger quartzTrigger = populateCommonTriggerAttributes(new org.quartz.NthIncludedDayTrigger(), trigger);

    quartzTrigger.setN(trigger.getNthDay());
    quartzTrigger.setIntervalType(convertIntervalType(trigger.getIntervalType()));
    // Quartz takes the fire time as an "HH:MM:SS" string, or null when the domain value is absent.
    quartzTrigger.setFireAtTime(convertTimeOfDay(trigger.getFireAt()));
    quartzTrigger.setTimeZone(convertTimeZone(trigger.getTimeZone()));
    quartzTrigger.setNextFireCutoffInterval(trigger.getNextFireCutoffInterval());

    return quartzTrigger;
  }

  /**
   * Populates common trigger attributes from the specified domain {@code Trigger} instance.
   *
   * @param quartzTrigger the Quartz {@code Trigger} instance.
   * @param trigger       the domain {@code Trigger} instance.
   * @return the populated {@code Trigger} instance (the one provided with the {@code quartzTrigger} parameter.
   */
  private <T extends com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger, Q extends Trigger> Q populateCommonTriggerAttributes(Q quartzTrigger, T trigger)
  {
    quartzTrigger.setName(trigger.getName());
    // The group and job group must be non-null, since their names are read directly.
    quartzTrigger.setGroup(trigger.getGroup().getName());
    quartzTrigger.setJobName(trigger.getJobName());
    quartzTrigger.setJobGroup(trigger.getJobGroup().getName());
    // Quartz triggers reference calendars by name, taken here from the domain calendar ID.
    quartzTrigger.setCalendarName(convertCalendar(trigger.getCalendar()));
    quartzTrigger.setDescription(trigger.getDescription());
    quartzTrigger.setPriority(trigger.getPriority());
    quartzTrigger.setMisfireInstruction(trigger.getMisfireInstruction());
    // Null start or end times are passed to the DateTimeUtils conversion as they are.
    quartzTrigger.setStartTime(DateTimeUtils.calendar2Date(trigger.getStartTime()));
    quartzTrigger.setEndTime(DateTimeUtils.calendar2Date(trigger.getEndTime()));
    quartzTrigger.setJobDataMap(convertJobDataMap(trigger.getJobDataMap()));

    return quartzTrigger;
  }

  /**
   * Converts the literal specifying the type of the interval of included
   * days to the Quartz interval type value.
   *
   * @param intervalType the literal specifying the type of the interval.
   * @return the interval type constant.
   */
  private int convertIntervalType(IntervalType intervalType)
  {
    // Quartz NthIncludedDayTrigger interval type values
    switch (intervalType)
    {
      // These literals must match Quartz's NthIncludedDayTrigger interval-type constants, where
      // WEEKLY is 3 and MONTHLY is 1. A null interval type throws NullPointerException at the
      // switch.
      case WEEKLY:
        return 3;
      case MONTHLY:
        return 1;
      case YEARLY:
        return 2;
      default:
        throw new RuntimeException("Unexpected interval type value: " + intervalType);
    }
  }

  /**
   * Converts the domain {@code RepeatIntervalUnit} instance to its Quartz
   * counterpart.
   *
   * @param intervalUnit the domain {@code RepeatIntervalUnit} instance.
   * @return the Quartz {@code IntervalUnit} instance.
   */
  private org.quartz.DateIntervalTrigger.IntervalUnit convertIntervalUnit(RepeatIntervalUnit intervalUnit)
  {
    // Mapping is by constant name, so domain and Quartz names must match exactly, or valueOf
    // throws IllegalArgumentException.
    return intervalUnit == null ? null : org.quartz.DateIntervalTrigger.IntervalUnit.valueOf(intervalUnit.name());
  }

  /**
   * Converts the {@code DayTime} instance to a time of day, formatted
   * as <b>HH:MM:SS</b>.
   *
   * @param dayTime the {@code DayTime} instance.
   * @return the time of day formatted as <b>HH:MM:SS</b>
   */
  private String convertTimeOfDay(DayTime dayTime)
  {
    if (dayTime == null)
    {
      return null;
    }

    StringBuilder result = new StringBuilder();

    // Each field is zero-padded to two digits, for example 9, 5, 30 gives "09:05:30".
    if (dayTime.getHours() < 10)
    {
      result.append('0');
    }
    result.append(dayTime.getHours());
    result.append(':');

    if (dayTime.getMinutes() < 10)
    {
      result.append('0');
    }
    result.append(dayTime.getMinutes());
    result.append(':');

    if (dayTime.getSeconds() < 10)
    {
      result.append('0');
    }
    result.append(dayTime.getSeconds());

    return result.toString();
  }

  /**
   * Converts the domain {@code JobDataMap} instance to its Quartz
   * counterpart.

   * @param dm the domain {@code JobDataMap}.
   * @return the Quartz {@code JobDataMap}.
   */
  private JobDataMap convertJobDataMap(com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap dm)
  {
    // A missing domain map yields null, not an empty Quartz map.
    if (dm == null)
    {
      return null;
    }
    else
    {
      JobDataMap quartzJobDataMap = new JobDataMap();

      // For duplicate entry names the later entry overwrites the earlier one.
      for (QuartzJobDataMapEntry entry : dm.getEntry())
      {
        quartzJobDataMap.put(entry.getName(), entry.getValue());
      }

      return quartzJobDataMap;
    }
  }

  /**
   * Converts the domain {@code Calendar} instance to its Quartz
   * counterpart (Quartz calendars are referenced by their names).

   * @param calendar the domain {@code Calendar} instance.
   * @return the name of the Quartz calendar.
   */
  private String convertCalendar(QuartzCalendar calendar)
  {
    if (calendar == null)
    {
      return null;
    }

    return calendar.getId();
  }

  /**
   * Converts the domain {@code TimeZone} to its Quartz
   * counterpart.
   *
   * @param tz the domain {@code TimeZone}.
   * @return the Quartz {@code TimeZone}.
   */
  private TimeZone convertTimeZone(com.selnotec.agent.shaded.com.selnotec.domain.model.common.TimeZone tz)
  {
    if (tz == null)
    {
      return null;
    }

    // TimeZone.getTimeZone returns GMT for an unrecognised ID instead of failing.
    return TimeZone.getTimeZone(tz.getId());
  }
}
