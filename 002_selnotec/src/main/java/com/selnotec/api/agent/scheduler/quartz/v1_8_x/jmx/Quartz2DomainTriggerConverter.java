/*
 * Turns Quartz 1.8 triggers into the domain trigger model for four trigger kinds: simple, cron,
 * date-interval and nth-included-day. convertTrigger picks the kind with instanceof. Each per-kind
 * method creates the matching domain object, fills the fields all triggers share through
 * populateCommonTriggerAttributes, then adds its own fields. The helpers below map smaller values:
 * interval codes and units, a time-of-day string, the job data map, the calendar name and the time
 * zone. No state changes between calls, so one instance can convert many triggers in turn.
 */
package com.selnotec.api.agent.scheduler.quartz.v1_8_x.jmx;

import com.selnotec.agent.common.CommonConst;
import com.selnotec.agent.common.CommonUtils;
import com.selnotec.agent.common.text.DateTimeUtils;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.DayTime;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.TimeZone;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Version;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.IntervalType;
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
import java.util.Set;

import org.quartz.CronTrigger;
import org.quartz.DateIntervalTrigger;
import org.quartz.NthIncludedDayTrigger;
import org.quartz.SimpleTrigger;

class Quartz2DomainTriggerConverter {

  private static final Logger log = LoggerFactory.getLogger( Quartz2DomainTriggerConverter.class );

  private Version schedulerVersion;

  protected Quartz2DomainTriggerConverter( Version schedulerVersion ) {
    this.schedulerVersion = schedulerVersion;
  }

  /**
   * The caller picks T and the cast is unchecked, so asking for a subtype that doesn't match the
   * actual trigger kind fails with ClassCastException where the result is assigned, not here. A
   * null trigger matches no instanceof test, so it ends in the RuntimeException below, as does any
   * trigger class outside these four.
   */
  @SuppressWarnings( "unchecked" )
  public <T extends QuartzTrigger> T convertTrigger( org.quartz.Trigger quartzTrigger, Locale locale ) {
    if ( quartzTrigger instanceof SimpleTrigger ) {
      return ( T ) convertSimpleTrigger( ( SimpleTrigger ) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof CronTrigger ) {
      return ( T ) convertCronTrigger( ( CronTrigger ) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof DateIntervalTrigger ) {
      return ( T ) convertDateIntervalTrigger( ( DateIntervalTrigger ) quartzTrigger, locale );
    }
    else if ( quartzTrigger instanceof NthIncludedDayTrigger ) {
      return ( T ) convertNthIncludedDayTrigger( ( NthIncludedDayTrigger ) quartzTrigger, locale );
    }
    else {
      throw new RuntimeException( "Unexpected Quartz trigger type: " + quartzTrigger );
    }
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger convertSimpleTrigger(
    SimpleTrigger quartzTrigger, Locale locale ) {
    // populateCommonTriggerAttributes returns the same instance it was given, so the chained calls
    // below add the simple-trigger fields to that object.
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger trigger = populateCommonTriggerAttributes(
      new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger(), quartzTrigger, locale );

    trigger.withRepeatCount( quartzTrigger.getRepeatCount() )
      .withRepeatInterval( quartzTrigger.getRepeatInterval() );

    return trigger;
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger convertCronTrigger(
    CronTrigger quartzTrigger, Locale locale ) {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger trigger = populateCommonTriggerAttributes(
      new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger(), quartzTrigger, locale );

    // The caller's locale is used only for the time zone's display name, and a null zone stays
    // null.
    trigger.withCronExpression( quartzTrigger.getCronExpression() )
      .withTimeZone( convertTimeZone( quartzTrigger.getTimeZone(), locale ) );

    return trigger;
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDateIntervalTrigger convertDateIntervalTrigger(
    DateIntervalTrigger quartzTrigger, Locale locale ) {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDateIntervalTrigger trigger = populateCommonTriggerAttributes(
      new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzDateIntervalTrigger(), quartzTrigger, locale );

    // The unit is mapped by enum name, while the interval count is copied as is.
    trigger.withRepeatIntervalUnit( convertIntervalUnit( quartzTrigger.getRepeatIntervalUnit() ) )
      .withRepeatInterval( quartzTrigger.getRepeatInterval() );

    return trigger;
  }

  private com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzNthIncludedDayTrigger convertNthIncludedDayTrigger(
    NthIncludedDayTrigger quartzTrigger, Locale locale ) {
    com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzNthIncludedDayTrigger trigger = populateCommonTriggerAttributes(
      new com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzNthIncludedDayTrigger(), quartzTrigger, locale );

    // convertIntervalType and convertTimeOfDay throw on values they don't recognise, which aborts
    // the conversion of this trigger.
    trigger.withNthDay( quartzTrigger.getN() )
      .withIntervalType( convertIntervalType( quartzTrigger.getIntervalType() ) )
      .withFireAt( convertTimeOfDay( quartzTrigger.getFireAtTime() ) )
      .withTimeZone( convertTimeZone( quartzTrigger.getTimeZone(), locale ) )
      .withNextFireCutoffInterval( quartzTrigger.getNextFireCutoffInterval() );

    return trigger;
  }

  /**
   * Fills the fields every Quartz trigger has and returns the same object, typed as T, so the
   * per-kind methods can keep chaining on their concrete class. Each of the five date fields is
   * converted with the UTC zone constant.
   */
  private <T extends QuartzTrigger, Q extends org.quartz.Trigger> T populateCommonTriggerAttributes( T trigger, Q quartzTrigger,
                                                                                              Locale locale ) {
    trigger.withName( quartzTrigger.getKey().getName() )
      .withGroup( new QuartzTriggerGroup().withName( quartzTrigger.getKey().getGroup() ) )
      .withJobName( quartzTrigger.getJobName() )
      .withJobGroup( new QuartzJobGroup().withName( quartzTrigger.getJobGroup() ) )
      .withCalendar( convertCalendar( quartzTrigger.getCalendarName() ) )
      .withDescription( quartzTrigger.getDescription() )
      .withPriority( quartzTrigger.getPriority() )
      .withMisfireInstruction( quartzTrigger.getMisfireInstruction() )
      .withStartTime( DateTimeUtils.date2Calendar( quartzTrigger.getStartTime(), CommonConst.TIME_ZONE_UTC ) )
      .withEndTime( DateTimeUtils.date2Calendar( quartzTrigger.getEndTime(), CommonConst.TIME_ZONE_UTC ) )
      .withPreviousFireTime( DateTimeUtils.date2Calendar( quartzTrigger.getPreviousFireTime(), CommonConst.TIME_ZONE_UTC ) )
      .withNextFireTime( DateTimeUtils.date2Calendar( quartzTrigger.getNextFireTime(), CommonConst.TIME_ZONE_UTC ) )
      .withFinalFireTime( DateTimeUtils.date2Calendar( quartzTrigger.getFinalFireTime(), CommonConst.TIME_ZONE_UTC ) )
      .withJobDataMap( convertJobDataMap( quartzTrigger.getJobDataMap() ) );

    return trigger;
  }

  /**
   * Maps the Quartz NthIncludedDayTrigger interval type value (1, 2, 3) to the domain interval type.
   */
  private IntervalType convertIntervalType( int intervalType ) {
    switch ( intervalType ) {
      case 1:
        return IntervalType.MONTHLY;

      case 2:
        return IntervalType.YEARLY;

      case 3:
        return IntervalType.WEEKLY;

      default:
        // Any other code, such as 0 or 4, throws. Because this is a RuntimeException, a caller
        // that catches only SchedulerException lets it propagate.
        throw new RuntimeException( "Unexpected interval type value: " + intervalType );
    }
  }

  private RepeatIntervalUnit convertIntervalUnit( DateIntervalTrigger.IntervalUnit intervalUnit ) {
    // The domain enum must have a constant with exactly the Quartz constant's name, or valueOf
    // throws IllegalArgumentException.
    return ( intervalUnit == null ? null : RepeatIntervalUnit.valueOf( intervalUnit.name() ) );
  }

  private DayTime convertTimeOfDay( String quartzTimeOfDay ) {
    if ( quartzTimeOfDay == null ) {
      return null;
    }

    // Expects hours:minutes:seconds; for "14:30:05" the parts are 14, 30 and 5. split drops
    // trailing empty strings, so "14:30" and "14:30:" both give two parts and are rejected below.
    String[] strComps = quartzTimeOfDay.split( ":" );
    if ( strComps.length != 3 ) {
      throw new RuntimeException( "Unexpected number of " + DayTime.class.getSimpleName() + " components: " +
        strComps.length + " in string: " + quartzTimeOfDay );
    }

    // parseInt throws NumberFormatException on any non-numeric part, including one with
    // surrounding spaces.
    return new DayTime()
      .withHours( Integer.parseInt( strComps[ 0 ] ) )
      .withMinutes( Integer.parseInt( strComps[ 1 ] ) )
      .withSeconds( Integer.parseInt( strComps[ 2 ] ) );
  }

  @SuppressWarnings( "unchecked" )
  private QuartzJobDataMap convertJobDataMap( org.quartz.JobDataMap quartzJobDataMap ) {
    // A null map gives null, but an empty map gives an empty, non-null QuartzJobDataMap.
    if ( quartzJobDataMap == null ) {
      return null;
    }

    QuartzJobDataMap jobDataMap = new QuartzJobDataMap();

    // Quartz 1.8 JobDataMap is a raw Map
    for ( Map.Entry<String, Object> entry : ( Set<Map.Entry<String, Object>> ) ( ( Map ) quartzJobDataMap ).entrySet() ) {
      // Each value reaches the domain only in the string form CommonUtils.safeToString gives it,
      // and entries are appended in the map's iteration order.
      QuartzJobDataMapEntry jobDataMapEntry = new QuartzJobDataMapEntry()
        .withName( entry.getKey() )
        .withValue( CommonUtils.safeToString( entry.getValue() ) );

      jobDataMap.getEntry().add( jobDataMapEntry );
    }

    return jobDataMap;
  }

  private QuartzCalendar convertCalendar( String quartzCalendarName ) {
    if ( quartzCalendarName == null ) {
      return null;
    }

    // The trigger carries only the calendar's name, so the name serves as both id and display
    // name.
    return new QuartzCalendar()
      .withId( quartzCalendarName )
      .withDisplayName( quartzCalendarName );
  }

  private TimeZone convertTimeZone( java.util.TimeZone quartzTimeZone, Locale locale ) {
    if ( quartzTimeZone == null ) {
      return null;
    }

    // getRawOffset is in milliseconds and leaves out daylight saving, so the stored offset is the
    // standard offset in seconds. A zone at UTC+05:30 gives 19800000 / 1000 = 19800, and one at
    // UTC-08:00 gives -28800.
    return new TimeZone()
      .withId( quartzTimeZone.getID() )
      .withDisplayName( DateTimeUtils.formatTimeZone( quartzTimeZone, locale ) )
      .withOffset( quartzTimeZone.getRawOffset() / 1000 );
  }
}
