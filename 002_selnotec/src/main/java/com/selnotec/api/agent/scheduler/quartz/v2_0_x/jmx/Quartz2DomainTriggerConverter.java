/*
 * Converts Quartz 2 triggers into the agent's domain trigger models, the reverse of
 * Domain2QuartzTriggerConverter. convertTrigger dispatches on the Quartz trigger interface.
 * populateCommonTriggerAttributes fills the fields shared by all types, including the previous,
 * next and final fire times that the reverse converter does not set. Each type-specific method
 * then adds its own fields through the domain model's fluent with-methods. The locale only affects
 * the time zone display name, all dates become Calendars in UTC, and job data values become
 * strings.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_0_x.jmx;

import com.selnotec.agent.common.CommonConst;
import com.selnotec.agent.common.CommonUtils;
import com.selnotec.agent.common.text.DateTimeUtils;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.TimeZone;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Version;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.Locale;
import java.util.Map;

import org.quartz.CalendarIntervalTrigger;
import org.quartz.CronTrigger;
import org.quartz.DateBuilder;
import org.quartz.SimpleTrigger;

class Quartz2DomainTriggerConverter
{
  private static final Logger log = LoggerFactory.getLogger( Quartz2DomainTriggerConverter.class );

  private Version schedulerVersion;


  protected Quartz2DomainTriggerConverter( Version schedulerVersion )
  {
    this.schedulerVersion = schedulerVersion;
  }


  /**
   * The trigger is tested against the simple, cron and calendar-interval interfaces in that order.
   * A trigger implementing none of them, or null, raises RuntimeException. T is chosen by the
   * caller and the cast is unchecked, so T must match the domain type produced.
   */
  public <T extends QuartzTrigger> T convertTrigger( org.quartz.Trigger quartzTrigger, Locale locale )
  {
    if ( quartzTrigger instanceof SimpleTrigger )
    {
      return ( T ) convertQuartzSimpleTrigger( ( SimpleTrigger ) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof CronTrigger )
    {
      return ( T ) convertQuartzCronTrigger( ( CronTrigger ) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof CalendarIntervalTrigger )
    {
      return ( T ) convertQuartzCalendarIntervalTrigger( ( CalendarIntervalTrigger ) quartzTrigger, locale );
    }
    else
    {
      throw new RuntimeException( "Unexpected Quartz trigger type: " + quartzTrigger );
    }
  }


  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger convertQuartzSimpleTrigger( SimpleTrigger quartzTrigger, Locale locale )
  {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger trigger = populateCommonTriggerAttributes( new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger(), quartzTrigger, locale );

    // Both values are copied as Quartz reports them, so a repeat count of -1, Quartz's
    // repeat-forever value, stays -1.
    trigger.
        withRepeatCount( quartzTrigger.getRepeatCount() ).
        withRepeatInterval( quartzTrigger.getRepeatInterval() );

    return trigger;
  }


  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger convertQuartzCronTrigger( CronTrigger quartzTrigger, Locale locale )
  {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger trigger = populateCommonTriggerAttributes( new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger(), quartzTrigger, locale );

    // The cron expression is copied as text, and a null Quartz time zone becomes a null domain
    // time zone.
    trigger.
        withCronExpression( quartzTrigger.getCronExpression() ).
        withTimeZone( convertQuartzTimeZone( quartzTrigger.getTimeZone(), locale ) );

    return trigger;
  }


  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger convertQuartzCalendarIntervalTrigger( CalendarIntervalTrigger quartzTrigger, Locale locale )
  {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger trigger = populateCommonTriggerAttributes( new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger(), quartzTrigger, locale );

    trigger.
        withRepeatIntervalUnit( convertQuartzIntervalUnit( quartzTrigger.getRepeatIntervalUnit() ) ).
        withRepeatInterval( quartzTrigger.getRepeatInterval() );

    return trigger;
  }


  /**
   * Groups arrive as plain names in the trigger key and job key, and each one is wrapped in a new
   * QuartzTriggerGroup or QuartzJobGroup object. All five dates go through
   * DateTimeUtils.date2Calendar with the UTC zone constant.
   */
  private <T extends QuartzTrigger, Q extends org.quartz.Trigger> T populateCommonTriggerAttributes( T trigger, Q quartzTrigger, Locale locale )
  {
    trigger.
        withName( quartzTrigger.getKey().getName() ).
        withGroup( new QuartzTriggerGroup().withName( quartzTrigger.getKey().getGroup() ) ).
        withJobName( quartzTrigger.getJobKey().getName() ).
        withJobGroup( new QuartzJobGroup().withName( quartzTrigger.getJobKey().getGroup() ) ).
        withCalendar( convertQuartzCalendar( quartzTrigger.getCalendarName() ) ).
        withDescription( quartzTrigger.getDescription() ).
        withPriority( quartzTrigger.getPriority() ).
        withMisfireInstruction( quartzTrigger.getMisfireInstruction() ).
        withStartTime( DateTimeUtils.date2Calendar( quartzTrigger.getStartTime(), CommonConst.TIME_ZONE_UTC ) ).
        withEndTime( DateTimeUtils.date2Calendar( quartzTrigger.getEndTime(), CommonConst.TIME_ZONE_UTC ) ).
        withPreviousFireTime( DateTimeUtils.date2Calendar( quartzTrigger.getPreviousFireTime(), CommonConst.TIME_ZONE_UTC ) ).
        withNextFireTime( DateTimeUtils.date2Calendar( quartzTrigger.getNextFireTime(), CommonConst.TIME_ZONE_UTC ) ).
        withFinalFireTime( DateTimeUtils.date2Calendar( quartzTrigger.getFinalFireTime(), CommonConst.TIME_ZONE_UTC ) ).
        withJobDataMap( convertQuartzJobDataMap( quartzTrigger.getJobDataMap() ) );

    return trigger;
  }


  private RepeatIntervalUnit convertQuartzIntervalUnit( DateBuilder.IntervalUnit intervalUnit )
  {
    // Maps enum constants by name, for example Quartz WEEK to RepeatIntervalUnit.WEEK. valueOf
    // throws IllegalArgumentException if the domain enum has no constant of that name.
    return intervalUnit == null ? null : RepeatIntervalUnit.valueOf( intervalUnit.name() );
  }


  /**
   * Each map entry becomes a QuartzJobDataMapEntry whose value is turned to text by
   * CommonUtils.safeToString. Entries are appended in the map's iteration order, and a null map
   * gives null.
   */
  private QuartzJobDataMap convertQuartzJobDataMap( org.quartz.JobDataMap quartzJobDataMap )
  {
    if ( quartzJobDataMap == null )
    {
      return null;
    }

    QuartzJobDataMap jobDataMap = new QuartzJobDataMap();
    for ( Map.Entry<String, Object> entry : ( ( Map<String, Object> ) quartzJobDataMap ).entrySet() )
    {
      jobDataMap.getEntry().add( new QuartzJobDataMapEntry().
          withName( entry.getKey() ).
          withValue( CommonUtils.safeToString( entry.getValue() ) )
      );
    }

    return jobDataMap;
  }


  /**
   * Quartz exposes only the calendar's name here, so that name serves as both the id and the
   * display name.
   */
  private QuartzCalendar convertQuartzCalendar( String quartzCalendarName )
  {
    if ( quartzCalendarName == null )
    {
      return null;
    }

    return new QuartzCalendar().
                withId( quartzCalendarName ).
                withDisplayName( quartzCalendarName );
  }


  /**
   * The offset is the raw offset, which leaves out daylight saving, converted from milliseconds to
   * seconds. For example, 3600000 ms for a zone one hour ahead of UTC becomes 3600. The display
   * name is formatted for the given locale.
   */
  private TimeZone convertQuartzTimeZone( java.util.TimeZone quartzTimeZone, Locale locale )
  {
    if ( quartzTimeZone == null )
    {
      return null;
    }

    return new TimeZone().
                withId( quartzTimeZone.getID() ).
                withDisplayName( DateTimeUtils.formatTimeZone( quartzTimeZone, locale ) ).
                withOffset( quartzTimeZone.getRawOffset() / 1000 );
  }
}
