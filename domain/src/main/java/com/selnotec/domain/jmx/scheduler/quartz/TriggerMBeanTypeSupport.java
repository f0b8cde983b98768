/*
 * Converts scheduler triggers of six kinds to and from JMX open data so they can cross an MBean
 * interface as CompositeData. The static initializer builds the nested composite types first and
 * then the flat trigger type that embeds them. toCompositeData fills the common items and then
 * those of the trigger's own kind, and composite() sets every remaining item to null.
 * fromCompositeData reads the type item to pick the subclass, sets that kind's items and then the
 * common ones. Both directions look items up through the same name constants, which must stay
 * equal to the keys of the built types.
 */
package com.selnotec.domain.jmx.scheduler.quartz;

import com.selnotec.domain.model.common.DayTime;
import com.selnotec.domain.model.common.Weekday;
import com.selnotec.domain.model.scheduler.quartz.IntervalType;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDateIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzNthIncludedDayTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-type (CompositeData) form of a {@link QuartzTrigger} of every kind, in which the server and
 * the agent exchange triggers over JMX.
 * <p>
 * One composite type serves all kinds: the item {@code type} names the kind (a {@link QuartzTriggerType}
 * constant) and the items of the other kinds are null. Times travel as instants (epoch milliseconds), so
 * the encoding side needs no time zone and the decoding side gets calendars in the zone it asks for.
 */
public final class TriggerMBeanTypeSupport
{
  /**
   * Item names of the trigger composite; the encoder and the decoder both use these strings as
   * keys, so renaming one changes the wire form for both sides at once.
   */
  private static final String TYPE = "type";
  private static final String NAME = "name";
  private static final String GROUP = "group";
  private static final String JOB_NAME = "jobName";
  private static final String JOB_GROUP = "jobGroup";
  private static final String CALENDAR = "calendar";
  private static final String DESCRIPTION = "description";
  private static final String PRIORITY = "priority";
  private static final String MISFIRE_INSTRUCTION = "misfireInstruction";
  private static final String START_TIME = "startTime";
  private static final String END_TIME = "endTime";
  private static final String PREVIOUS_FIRE_TIME = "previousFireTime";
  private static final String NEXT_FIRE_TIME = "nextFireTime";
  private static final String FINAL_FIRE_TIME = "finalFireTime";
  private static final String JOB_DATA_MAP = "jobDataMap";
  private static final String REPEAT_COUNT = "repeatCount";
  private static final String REPEAT_INTERVAL = "repeatInterval";
  private static final String REPEAT_INTERVAL_UNIT = "repeatIntervalUnit";
  private static final String CRON_EXPRESSION = "cronExpression";
  private static final String TIME_ZONE = "timeZone";
  private static final String PRESERVE_HOUR_OF_DAY = "preserveHourOfDayAcrossDaylightSavings";
  private static final String SKIP_DAY_IF_HOUR_DOES_NOT_EXIST = "skipDayIfHourDoesNotExist";
  private static final String START_TIME_OF_DAY = "startTimeOfDay";
  private static final String END_TIME_OF_DAY = "endTimeOfDay";
  private static final String DAYS_OF_WEEK = "daysOfWeek";
  private static final String NTH_DAY = "nthDay";
  private static final String INTERVAL_TYPE = "intervalType";
  private static final String FIRE_AT = "fireAt";
  private static final String NEXT_FIRE_CUTOFF_INTERVAL = "nextFireCutoffInterval";

  /**
   * Item names of the nested composites; NAME is also the key in the group and job-data entry
   * types, and ID and DISPLAY_NAME are used by both the calendar type and the time zone type.
   */
  private static final String ID = "id";
  private static final String DISPLAY_NAME = "displayName";
  private static final String VALUE = "value";
  private static final String ISO_ABBR = "isoAbbr";
  private static final String OFFSET = "offset";
  private static final String HOURS = "hours";
  private static final String MINUTES = "minutes";
  private static final String SECONDS = "seconds";

  /**
   * Nested types, built once in the static initializer and embedded as items of TRIGGER_TYPE;
   * GROUP_TYPE serves both the trigger group and the job group.
   */
  private static final CompositeType GROUP_TYPE;
  private static final CompositeType CALENDAR_TYPE;
  private static final CompositeType JOB_DATA_MAP_ENTRY_TYPE;
  private static final CompositeType TIME_ZONE_TYPE;
  private static final CompositeType DAY_TIME_TYPE;

  private static final CompositeType TRIGGER_TYPE;

  static
  {
    try
    {
      // The nested types must be assigned before TRIGGER_TYPE because its definition embeds them
      // as item types.
      GROUP_TYPE = compositeType( "QuartzGroup", NAME, SimpleType.STRING );
      CALENDAR_TYPE = compositeType( "QuartzCalendar", ID, SimpleType.STRING, DISPLAY_NAME, SimpleType.STRING );
      JOB_DATA_MAP_ENTRY_TYPE = compositeType( "QuartzJobDataMapEntry", NAME, SimpleType.STRING, VALUE, SimpleType.STRING );
      TIME_ZONE_TYPE = compositeType( "TimeZone",
                                      ID, SimpleType.STRING,
                                      ISO_ABBR, SimpleType.STRING,
                                      DISPLAY_NAME, SimpleType.STRING,
                                      OFFSET, SimpleType.INTEGER );
      DAY_TIME_TYPE = compositeType( "DayTime",
                                     HOURS, SimpleType.INTEGER,
                                     MINUTES, SimpleType.INTEGER,
                                     SECONDS, SimpleType.INTEGER );

      // Values are found by item name, so the order of the pairs carries no meaning.
      // REPEAT_INTERVAL is LONG so a simple trigger's interval fits, and the other kinds widen
      // their Integer intervals to match.
      TRIGGER_TYPE = compositeType( "QuartzTrigger",
                                    TYPE, SimpleType.STRING,
                                    NAME, SimpleType.STRING,
                                    GROUP, GROUP_TYPE,
                                    JOB_NAME, SimpleType.STRING,
                                    JOB_GROUP, GROUP_TYPE,
                                    CALENDAR, CALENDAR_TYPE,
                                    DESCRIPTION, SimpleType.STRING,
                                    PRIORITY, SimpleType.INTEGER,
                                    MISFIRE_INSTRUCTION, SimpleType.INTEGER,
                                    START_TIME, SimpleType.LONG,
                                    END_TIME, SimpleType.LONG,
                                    PREVIOUS_FIRE_TIME, SimpleType.LONG,
                                    NEXT_FIRE_TIME, SimpleType.LONG,
                                    FINAL_FIRE_TIME, SimpleType.LONG,
                                    JOB_DATA_MAP, ArrayType.getArrayType( JOB_DATA_MAP_ENTRY_TYPE ),
                                    REPEAT_COUNT, SimpleType.INTEGER,
                                    REPEAT_INTERVAL, SimpleType.LONG,
                                    REPEAT_INTERVAL_UNIT, SimpleType.STRING,
                                    CRON_EXPRESSION, SimpleType.STRING,
                                    TIME_ZONE, TIME_ZONE_TYPE,
                                    PRESERVE_HOUR_OF_DAY, SimpleType.BOOLEAN,
                                    SKIP_DAY_IF_HOUR_DOES_NOT_EXIST, SimpleType.BOOLEAN,
                                    START_TIME_OF_DAY, DAY_TIME_TYPE,
                                    END_TIME_OF_DAY, DAY_TIME_TYPE,
                                    DAYS_OF_WEEK, ArrayType.getArrayType( SimpleType.STRING ),
                                    NTH_DAY, SimpleType.INTEGER,
                                    INTERVAL_TYPE, SimpleType.STRING,
                                    FIRE_AT, DAY_TIME_TYPE,
                                    NEXT_FIRE_CUTOFF_INTERVAL, SimpleType.INTEGER );
    }
    catch ( OpenDataException e )
    {
      // An invalid type definition makes class initialization fail, so the error appears on first
      // use of the class rather than on each conversion.
      throw new ExceptionInInitializerError( e );
    }
  }

  /**
   * Static helpers only; the class is never instantiated.
   */
  private TriggerMBeanTypeSupport()
  {
  }

  /**
   * @param trigger a trigger of any kind, or null.
   * @return its composite form, or null for null.
   * @throws IllegalArgumentException for a trigger of an unknown kind.
   */
  public static CompositeData toCompositeData( QuartzTrigger trigger )
  {
    if ( trigger == null )
    {
      return null;
    }

    // Holds only the items that apply to this trigger; composite() later adds null for all the
    // others and mutates this map in doing so.
    Map<String, Object> items = new HashMap<>();

    // typeOf runs first, so a trigger of an unknown kind fails with IllegalArgumentException
    // before any other item is read.
    items.put( TYPE, typeOf( trigger ).name() );
    items.put( NAME, trigger.getName() );
    // Only the group name travels; decoding rebuilds a group object that holds just that name.
    items.put( GROUP, trigger.getGroup() == null ? null : group( trigger.getGroup().getName() ) );
    items.put( JOB_NAME, trigger.getJobName() );
    items.put( JOB_GROUP, trigger.getJobGroup() == null ? null : group( trigger.getJobGroup().getName() ) );
    // Calls the QuartzCalendar overload, which carries only the calendar's id and display name.
    items.put( CALENDAR, toCompositeData( trigger.getCalendar() ) );
    items.put( DESCRIPTION, trigger.getDescription() );
    items.put( PRIORITY, trigger.getPriority() );
    items.put( MISFIRE_INSTRUCTION, trigger.getMisfireInstruction() );
    // Each Calendar becomes its epoch milliseconds and loses its zone; decoding builds a new
    // calendar in the caller's zone that holds the same instant.
    items.put( START_TIME, toMillis( trigger.getStartTime() ) );
    items.put( END_TIME, toMillis( trigger.getEndTime() ) );
    items.put( PREVIOUS_FIRE_TIME, toMillis( trigger.getPreviousFireTime() ) );
    items.put( NEXT_FIRE_TIME, toMillis( trigger.getNextFireTime() ) );
    items.put( FINAL_FIRE_TIME, toMillis( trigger.getFinalFireTime() ) );
    // A null map stays null, while an empty map becomes an empty array, so decoding can tell the
    // two apart.
    items.put( JOB_DATA_MAP, toCompositeData( trigger.getJobDataMap() ) );

    // This chain tests the subclasses in the same order as typeOf, so the type item and the
    // kind-specific items always describe the same kind; both must change together when a kind is
    // added.
    if ( trigger instanceof QuartzSimpleTrigger )
    {
      QuartzSimpleTrigger simpleTrigger = (QuartzSimpleTrigger) trigger;
      items.put( REPEAT_COUNT, simpleTrigger.getRepeatCount() );
      items.put( REPEAT_INTERVAL, simpleTrigger.getRepeatInterval() );
    }
    else if ( trigger instanceof QuartzCronTrigger )
    {
      QuartzCronTrigger cronTrigger = (QuartzCronTrigger) trigger;
      items.put( CRON_EXPRESSION, cronTrigger.getCronExpression() );
      items.put( TIME_ZONE, toCompositeData( cronTrigger.getTimeZone() ) );
    }
    else if ( trigger instanceof QuartzCalendarIntervalTrigger )
    {
      QuartzCalendarIntervalTrigger calendarIntervalTrigger = (QuartzCalendarIntervalTrigger) trigger;
      // Enums travel as their constant names; name() keeps null as null, and the decoder maps a
      // name back with valueOf.
      items.put( REPEAT_INTERVAL_UNIT, name( calendarIntervalTrigger.getRepeatIntervalUnit() ) );
      // The Integer interval is widened with toLong because REPEAT_INTERVAL is typed LONG;
      // decoding narrows it back with toInteger, so 15 travels as 15L and returns as 15.
      items.put( REPEAT_INTERVAL, toLong( calendarIntervalTrigger.getRepeatInterval() ) );
      items.put( TIME_ZONE, toCompositeData( calendarIntervalTrigger.getTimeZone() ) );
      items.put( PRESERVE_HOUR_OF_DAY, calendarIntervalTrigger.getPreserveHourOfDayAcrossDaylightSavings() );
      items.put( SKIP_DAY_IF_HOUR_DOES_NOT_EXIST, calendarIntervalTrigger.getSkipDayIfHourDoesNotExist() );
    }
    else if ( trigger instanceof QuartzDailyTimeIntervalTrigger )
    {
      QuartzDailyTimeIntervalTrigger dailyTimeIntervalTrigger = (QuartzDailyTimeIntervalTrigger) trigger;
      items.put( REPEAT_INTERVAL_UNIT, name( dailyTimeIntervalTrigger.getRepeatIntervalUnit() ) );
      items.put( REPEAT_COUNT, dailyTimeIntervalTrigger.getRepeatCount() );
      items.put( REPEAT_INTERVAL, toLong( dailyTimeIntervalTrigger.getRepeatInterval() ) );
      items.put( START_TIME_OF_DAY, toCompositeData( dailyTimeIntervalTrigger.getStartTimeOfDay() ) );
      items.put( END_TIME_OF_DAY, toCompositeData( dailyTimeIntervalTrigger.getEndTimeOfDay() ) );

      // Weekdays travel as a String array of constant names, kept in list order.
      List<Weekday> daysOfWeek = dailyTimeIntervalTrigger.getDaysOfWeek();
      String[] days = new String[ daysOfWeek.size() ];
      for ( int i = 0; i < days.length; i++ )
      {
        days[ i ] = daysOfWeek.get( i ).name();
      }
      items.put( DAYS_OF_WEEK, days );
    }
    else if ( trigger instanceof QuartzDateIntervalTrigger )
    {
      QuartzDateIntervalTrigger dateIntervalTrigger = (QuartzDateIntervalTrigger) trigger;
      items.put( REPEAT_INTERVAL_UNIT, name( dateIntervalTrigger.getRepeatIntervalUnit() ) );
      items.put( REPEAT_INTERVAL, toLong( dateIntervalTrigger.getRepeatInterval() ) );
    }
    else if ( trigger instanceof QuartzNthIncludedDayTrigger )
    {
      QuartzNthIncludedDayTrigger nthIncludedDayTrigger = (QuartzNthIncludedDayTrigger) trigger;
      // This kind uses its own nth-day, interval-type and fire-at items and leaves every repeat
      // item null.
      items.put( NTH_DAY, nthIncludedDayTrigger.getNthDay() );
      items.put( INTERVAL_TYPE, name( nthIncludedDayTrigger.getIntervalType() ) );
      items.put( FIRE_AT, toCompositeData( nthIncludedDayTrigger.getFireAt() ) );
      items.put( TIME_ZONE, toCompositeData( nthIncludedDayTrigger.getTimeZone() ) );
      items.put( NEXT_FIRE_CUTOFF_INTERVAL, nthIncludedDayTrigger.getNextFireCutoffInterval() );
    }

    // composite() adds the null items for the other kinds and turns an invalid value into
    // IllegalArgumentException.
    return composite( TRIGGER_TYPE, items );
  }

  /**
   * @param triggers triggers of any kind.
   * @return their composite forms in list order.
   */
  public static CompositeData[] toCompositeDataArray( List<? extends QuartzTrigger> triggers )
  {
    // The result keeps list positions: a null element gives a null entry because toCompositeData
    // returns null for it. The list itself must not be null, since size() is called on it.
    CompositeData[] result = new CompositeData[ triggers.size() ];
    for ( int i = 0; i < result.length; i++ )
    {
      result[ i ] = toCompositeData( triggers.get( i ) );
    }
    return result;
  }

  /**
   * @param compositeData the composite form of a trigger, or null.
   * @param timeZone the time zone of the calendars that hold the times of the trigger.
   * @return the trigger (of the kind that the composite names), or null for null.
   * @throws IllegalArgumentException if the composite names an unknown kind or enum constant.
   */
  public static QuartzTrigger fromCompositeData( CompositeData compositeData, TimeZone timeZone )
  {
    if ( compositeData == null )
    {
      return null;
    }

    QuartzTrigger trigger;

    // The kind comes from the type item through valueOf: a null item throws NullPointerException,
    // and a name that matches no constant throws IllegalArgumentException.
    switch ( QuartzTriggerType.valueOf( (String) compositeData.get( TYPE ) ) )
    {
      // Each case builds the subclass from its own items only; items of the other kinds are null
      // in the composite and are never read.
      case SIMPLE:
        trigger = new QuartzSimpleTrigger()
            .withRepeatCount( (Integer) compositeData.get( REPEAT_COUNT ) )
            .withRepeatInterval( (Long) compositeData.get( REPEAT_INTERVAL ) );
        break;

      case CRON:
        trigger = new QuartzCronTrigger()
            .withCronExpression( (String) compositeData.get( CRON_EXPRESSION ) )
            .withTimeZone( toTimeZone( (CompositeData) compositeData.get( TIME_ZONE ) ) );
        break;

      case CALENDAR_INTERVAL:
        trigger = new QuartzCalendarIntervalTrigger()
            .withRepeatIntervalUnit( toRepeatIntervalUnit( compositeData ) )
            .withRepeatInterval( toInteger( (Long) compositeData.get( REPEAT_INTERVAL ) ) )
            .withTimeZone( toTimeZone( (CompositeData) compositeData.get( TIME_ZONE ) ) )
            .withPreserveHourOfDayAcrossDaylightSavings( (Boolean) compositeData.get( PRESERVE_HOUR_OF_DAY ) )
            .withSkipDayIfHourDoesNotExist( (Boolean) compositeData.get( SKIP_DAY_IF_HOUR_DOES_NOT_EXIST ) );
        break;

      case DAILY_TIME_INTERVAL:
        // The days are decoded before the builder chain because the array has to be looped over;
        // each name goes through Weekday.valueOf, so an unknown name throws
        // IllegalArgumentException.
        List<Weekday> daysOfWeek = new ArrayList<>();
        for ( String day : (String[]) compositeData.get( DAYS_OF_WEEK ) )
        {
          daysOfWeek.add( Weekday.valueOf( day ) );
        }

        trigger = new QuartzDailyTimeIntervalTrigger()
            .withRepeatIntervalUnit( toRepeatIntervalUnit( compositeData ) )
            .withRepeatCount( (Integer) compositeData.get( REPEAT_COUNT ) )
            .withRepeatInterval( toInteger( (Long) compositeData.get( REPEAT_INTERVAL ) ) )
            .withStartTimeOfDay( toDayTime( (CompositeData) compositeData.get( START_TIME_OF_DAY ) ) )
            .withEndTimeOfDay( toDayTime( (CompositeData) compositeData.get( END_TIME_OF_DAY ) ) )
            .withDaysOfWeek( daysOfWeek );
        break;

      case DATE_INTERVAL:
        trigger = new QuartzDateIntervalTrigger()
            .withRepeatIntervalUnit( toRepeatIntervalUnit( compositeData ) )
            .withRepeatInterval( toInteger( (Long) compositeData.get( REPEAT_INTERVAL ) ) );
        break;

      case NTH_INCLUDED_DAY:
        // The value is read into a local so that a null interval type stays null instead of
        // reaching valueOf.
        String intervalType = (String) compositeData.get( INTERVAL_TYPE );
        trigger = new QuartzNthIncludedDayTrigger()
            .withNthDay( (Integer) compositeData.get( NTH_DAY ) )
            .withIntervalType( intervalType == null ? null : IntervalType.valueOf( intervalType ) )
            .withFireAt( toDayTime( (CompositeData) compositeData.get( FIRE_AT ) ) )
            .withTimeZone( toTimeZone( (CompositeData) compositeData.get( TIME_ZONE ) ) )
            .withNextFireCutoffInterval( (Integer) compositeData.get( NEXT_FIRE_CUTOFF_INTERVAL ) );
        break;

      // Reached only for a QuartzTriggerType constant that none of the cases handle; a name that
      // matches no constant already fails in valueOf.
      default:
        throw new IllegalArgumentException( "Unexpected trigger type: " + compositeData.get( TYPE ) );
    }

    // The common items are set after the switch on whichever subclass was built, through with
    // methods callable on QuartzTrigger, so one chain serves every kind.
    CompositeData group = (CompositeData) compositeData.get( GROUP );
    CompositeData jobGroup = (CompositeData) compositeData.get( JOB_GROUP );

    // Each time becomes a new Calendar in timeZone holding the same instant: a value that reads
    // 01:00 in UTC reads 02:00 when decoded with a UTC+1 zone.
    trigger.withName( (String) compositeData.get( NAME ) )
        .withGroup( group == null ? null : new QuartzTriggerGroup().withName( (String) group.get( NAME ) ) )
        .withJobName( (String) compositeData.get( JOB_NAME ) )
        .withJobGroup( jobGroup == null ? null : new QuartzJobGroup().withName( (String) jobGroup.get( NAME ) ) )
        .withCalendar( toCalendar( (CompositeData) compositeData.get( CALENDAR ) ) )
        .withDescription( (String) compositeData.get( DESCRIPTION ) )
        .withPriority( (Integer) compositeData.get( PRIORITY ) )
        .withMisfireInstruction( (Integer) compositeData.get( MISFIRE_INSTRUCTION ) )
        .withStartTime( toCalendar( (Long) compositeData.get( START_TIME ), timeZone ) )
        .withEndTime( toCalendar( (Long) compositeData.get( END_TIME ), timeZone ) )
        .withPreviousFireTime( toCalendar( (Long) compositeData.get( PREVIOUS_FIRE_TIME ), timeZone ) )
        .withNextFireTime( toCalendar( (Long) compositeData.get( NEXT_FIRE_TIME ), timeZone ) )
        .withFinalFireTime( toCalendar( (Long) compositeData.get( FINAL_FIRE_TIME ), timeZone ) )
        .withJobDataMap( toJobDataMap( (CompositeData[]) compositeData.get( JOB_DATA_MAP ) ) );

    return trigger;
  }

  /**
   * @param compositeDataArray composite forms of triggers.
   * @param timeZone the time zone of the calendars that hold the times of the triggers.
   * @param <T> the trigger type that the caller expects (not checked).
   * @return the triggers in array order.
   */
  @SuppressWarnings( "unchecked" )
  public static <T extends QuartzTrigger> List<T> fromCompositeDataArray( CompositeData[] compositeDataArray,
                                                                          TimeZone timeZone )
  {
    // The cast to T is unchecked and erased, so a trigger of another kind fails with
    // ClassCastException only where the caller uses an element as T. Null entries give null
    // elements.
    List<T> result = new ArrayList<>( compositeDataArray.length );
    for ( CompositeData compositeData : compositeDataArray )
    {
      result.add( (T) fromCompositeData( compositeData, timeZone ) );
    }
    return result;
  }

  /**
   * Maps the runtime class to its QuartzTriggerType with instanceof tests in the same order as the
   * encoder's chain, so a subclass of one of these kinds maps to that kind.
   */
  private static QuartzTriggerType typeOf( QuartzTrigger trigger )
  {
    if ( trigger instanceof QuartzSimpleTrigger )
    {
      return QuartzTriggerType.SIMPLE;
    }
    if ( trigger instanceof QuartzCronTrigger )
    {
      return QuartzTriggerType.CRON;
    }
    if ( trigger instanceof QuartzCalendarIntervalTrigger )
    {
      return QuartzTriggerType.CALENDAR_INTERVAL;
    }
    if ( trigger instanceof QuartzDailyTimeIntervalTrigger )
    {
      return QuartzTriggerType.DAILY_TIME_INTERVAL;
    }
    if ( trigger instanceof QuartzDateIntervalTrigger )
    {
      return QuartzTriggerType.DATE_INTERVAL;
    }
    if ( trigger instanceof QuartzNthIncludedDayTrigger )
    {
      return QuartzTriggerType.NTH_INCLUDED_DAY;
    }
    throw new IllegalArgumentException( "Unexpected trigger type: " + trigger.getClass().getName() );
  }

  /**
   * Builds the shared single-item group composite, used for both the trigger group and the job
   * group.
   */
  private static CompositeData group( String name )
  {
    Map<String, Object> items = new HashMap<>();
    items.put( NAME, name );
    return composite( GROUP_TYPE, items );
  }

  /**
   * Carries only the calendar's id and display name; toCalendar(CompositeData) rebuilds a
   * QuartzCalendar from exactly these two items.
   */
  private static CompositeData toCompositeData( QuartzCalendar calendar )
  {
    if ( calendar == null )
    {
      return null;
    }
    Map<String, Object> items = new HashMap<>();
    items.put( ID, calendar.getId() );
    items.put( DISPLAY_NAME, calendar.getDisplayName() );
    return composite( CALENDAR_TYPE, items );
  }

  private static QuartzCalendar toCalendar( CompositeData compositeData )
  {
    return compositeData == null ?
        null :
        new QuartzCalendar()
            .withId( (String) compositeData.get( ID ) )
            .withDisplayName( (String) compositeData.get( DISPLAY_NAME ) );
  }

  /**
   * Entries keep list order. Each name and value must be a String or null to match the STRING
   * items, or composite() throws.
   */
  private static CompositeData[] toCompositeData( QuartzJobDataMap jobDataMap )
  {
    if ( jobDataMap == null )
    {
      return null;
    }
    List<QuartzJobDataMapEntry> entries = jobDataMap.getEntry();
    CompositeData[] result = new CompositeData[ entries.size() ];
    for ( int i = 0; i < result.length; i++ )
    {
      Map<String, Object> items = new HashMap<>();
      items.put( NAME, entries.get( i ).getName() );
      items.put( VALUE, entries.get( i ).getValue() );
      result[ i ] = composite( JOB_DATA_MAP_ENTRY_TYPE, items );
    }
    return result;
  }

  /**
   * Entries are appended in array order, which restores the order the encoder produced.
   */
  private static QuartzJobDataMap toJobDataMap( CompositeData[] compositeDataArray )
  {
    if ( compositeDataArray == null )
    {
      return null;
    }
    QuartzJobDataMap jobDataMap = new QuartzJobDataMap();
    for ( CompositeData compositeData : compositeDataArray )
    {
      jobDataMap.getEntry().add( new QuartzJobDataMapEntry()
                                     .withName( (String) compositeData.get( NAME ) )
                                     .withValue( (String) compositeData.get( VALUE ) ) );
    }
    return jobDataMap;
  }

  /**
   * Encodes the domain time zone type, not java.util.TimeZone; its four fields travel unchanged,
   * with offset as an INTEGER item.
   */
  private static CompositeData toCompositeData( com.selnotec.domain.model.common.TimeZone timeZone )
  {
    if ( timeZone == null )
    {
      return null;
    }
    Map<String, Object> items = new HashMap<>();
    items.put( ID, timeZone.getId() );
    items.put( ISO_ABBR, timeZone.getIsoAbbr() );
    items.put( DISPLAY_NAME, timeZone.getDisplayName() );
    items.put( OFFSET, timeZone.getOffset() );
    return composite( TIME_ZONE_TYPE, items );
  }

  private static com.selnotec.domain.model.common.TimeZone toTimeZone( CompositeData compositeData )
  {
    return compositeData == null ?
        null :
        new com.selnotec.domain.model.common.TimeZone()
            .withId( (String) compositeData.get( ID ) )
            .withIsoAbbr( (String) compositeData.get( ISO_ABBR ) )
            .withDisplayName( (String) compositeData.get( DISPLAY_NAME ) )
            .withOffset( (Integer) compositeData.get( OFFSET ) );
  }

  /**
   * A time of day travels as three INTEGER items; toDayTime rebuilds it field by field.
   */
  private static CompositeData toCompositeData( DayTime dayTime )
  {
    if ( dayTime == null )
    {
      return null;
    }
    Map<String, Object> items = new HashMap<>();
    items.put( HOURS, dayTime.getHours() );
    items.put( MINUTES, dayTime.getMinutes() );
    items.put( SECONDS, dayTime.getSeconds() );
    return composite( DAY_TIME_TYPE, items );
  }

  private static DayTime toDayTime( CompositeData compositeData )
  {
    return compositeData == null ?
        null :
        new DayTime()
            .withHours( (Integer) compositeData.get( HOURS ) )
            .withMinutes( (Integer) compositeData.get( MINUTES ) )
            .withSeconds( (Integer) compositeData.get( SECONDS ) );
  }

  /**
   * Shared by the three kinds that carry a repeat interval unit: a null item gives a null unit,
   * and an unknown name throws IllegalArgumentException.
   */
  private static RepeatIntervalUnit toRepeatIntervalUnit( CompositeData compositeData )
  {
    String unit = (String) compositeData.get( REPEAT_INTERVAL_UNIT );
    return unit == null ? null : RepeatIntervalUnit.valueOf( unit );
  }

  /**
   * Gives the constant name, or null for a null enum, so optional enum fields encode without a
   * check at each call.
   */
  private static String name( Enum<?> value )
  {
    return value == null ? null : value.name();
  }

  /**
   * Widens an Integer to a Long for the LONG repeat-interval item; null stays null.
   */
  private static Long toLong( Integer value )
  {
    return value == null ? null : Long.valueOf( value.longValue() );
  }

  /**
   * Narrows with intValue, so a value widened by toLong comes back equal: 15L gives 15. Null stays
   * null.
   */
  private static Integer toInteger( Long value )
  {
    return value == null ? null : Integer.valueOf( value.intValue() );
  }

  /**
   * Only the instant is kept; null stays null.
   */
  private static Long toMillis( Calendar calendar )
  {
    return calendar == null ? null : Long.valueOf( calendar.getTimeInMillis() );
  }

  /**
   * Builds a new calendar for each time, so decoded triggers never share a Calendar instance.
   */
  private static Calendar toCalendar( Long millis, TimeZone timeZone )
  {
    if ( millis == null )
    {
      return null;
    }
    Calendar calendar = Calendar.getInstance( timeZone );
    calendar.setTimeInMillis( millis );
    return calendar;
  }

  /**
   * Builds the CompositeData from the item map. An OpenDataException, thrown for an item not in
   * the type or a value of the wrong open type, is rethrown as IllegalArgumentException that lists
   * the items.
   */
  private static CompositeData composite( CompositeType type, Map<String, Object> items )
  {
    // every item of the type needs a value, null for the items of other trigger kinds
    for ( String item : type.keySet() )
    {
      items.putIfAbsent( item, null );
    }

    try
    {
      return new CompositeDataSupport( type, items );
    }
    catch ( OpenDataException e )
    {
      throw new IllegalArgumentException( "Invalid " + type.getTypeName() + " data: " + items, e );
    }
  }

  /**
   * Takes alternating item names and open types; each name is also used as the item's description,
   * and the type name as the type's description. The count is halved with integer division, so an
   * odd trailing argument is ignored: five arguments give two items.
   */
  private static CompositeType compositeType( String typeName, Object... namesAndTypes )
    throws OpenDataException
  {
    String[] names = new String[ namesAndTypes.length / 2 ];
    OpenType<?>[] types = new OpenType<?>[ names.length ];
    for ( int i = 0; i < names.length; i++ )
    {
      names[ i ] = (String) namesAndTypes[ 2 * i ];
      types[ i ] = (OpenType<?>) namesAndTypes[ 2 * i + 1 ];
    }
    return new CompositeType( typeName, typeName, names, names, types );
  }
}
