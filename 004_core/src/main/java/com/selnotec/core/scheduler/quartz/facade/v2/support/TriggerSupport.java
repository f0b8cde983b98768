package com.selnotec.core.scheduler.quartz.facade.v2.support;

import com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

/**
 * Reads Quartz 2.x's standard open form of a trigger (CompositeType "Trigger": name, group,
 * jobName, jobGroup, description, jobDataMap, calendarName, fireInstanceId, misfireInstruction,
 * priority, startTime, endTime, nextFireTime, previousFireTime, finalFireTime). It names no
 * kind: a composite with a cronExpression item gives a cron trigger, any other a simple trigger
 * (with repeatCount and repeatInterval when present).
 */
public final class TriggerSupport
{
  private TriggerSupport()
  {
  }

  /**
   * @return the trigger with its times as calendars in the time zone, or null for null.
   */
  public static QuartzTrigger fromCompositeData( CompositeData compositeData, TimeZone timeZone )
  {
    if ( compositeData == null )
    {
      return null;
    }
    QuartzTrigger trigger;
    if ( compositeData.containsKey( "cronExpression" ) )
    {
      trigger = new QuartzCronTrigger().withCronExpression( (String) compositeData.get( "cronExpression" ) );
    }
    else
    {
      QuartzSimpleTrigger simpleTrigger = new QuartzSimpleTrigger();
      if ( compositeData.containsKey( "repeatCount" ) )
      {
        simpleTrigger.withRepeatCount( (Integer) compositeData.get( "repeatCount" ) )
                     .withRepeatInterval( (Long) compositeData.get( "repeatInterval" ) );
      }
      trigger = simpleTrigger;
    }
    String calendarName = (String) compositeData.get( "calendarName" );
    trigger.withName( (String) compositeData.get( "name" ) )
           .withGroup( new QuartzTriggerGroup().withName( (String) compositeData.get( "group" ) ) )
           .withJobName( (String) compositeData.get( "jobName" ) )
           .withJobGroup( new QuartzJobGroup().withName( (String) compositeData.get( "jobGroup" ) ) )
           .withDescription( (String) compositeData.get( "description" ) )
           .withJobDataMap( JobDataMapSupport.fromTabularData( (TabularData) compositeData.get( "jobDataMap" ) ) )
           .withCalendar( calendarName == null ? null : new QuartzCalendar().withId( calendarName ).withDisplayName( calendarName ) )
           .withMisfireInstruction( (Integer) compositeData.get( "misfireInstruction" ) )
           .withPriority( (Integer) compositeData.get( "priority" ) )
           .withStartTime( toCalendar( compositeData, "startTime", timeZone ) )
           .withEndTime( toCalendar( compositeData, "endTime", timeZone ) )
           .withNextFireTime( toCalendar( compositeData, "nextFireTime", timeZone ) )
           .withPreviousFireTime( toCalendar( compositeData, "previousFireTime", timeZone ) )
           .withFinalFireTime( toCalendar( compositeData, "finalFireTime", timeZone ) );
    return trigger;
  }

  public static Calendar toCalendar( CompositeData compositeData, String item, TimeZone timeZone )
  {
    Date date = compositeData.containsKey( item ) ? (Date) compositeData.get( item ) : null;
    if ( date == null )
    {
      return null;
    }
    Calendar calendar = Calendar.getInstance( timeZone );
    calendar.setTime( date );
    return calendar;
  }
}
