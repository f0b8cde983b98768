/*
 * Round-trips every Quartz trigger subtype through TriggerMBeanTypeSupport's open-data form and
 * Java serialization, then compares the result getter by getter. Each trigger gets the fields
 * shared by all kinds from common(), plus the fields of its own kind. The JVM default zone is
 * switched between writing and reading, and the reader passes yet another zone, so the zone
 * assertions show which zone the rebuilt calendars got. restoreDefaultTimeZone undoes the switch
 * after each test, because TimeZone.setDefault affects the whole JVM.
 */
package com.selnotec.domain.jmx.scheduler.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Stream;

import javax.management.openmbean.CompositeData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class TriggerMBeanTypeSupportTest
{
  /**
   * Three distinct zones: the default while writing, the default while reading, and the zone
   * handed to fromCompositeData; the read calendars are expected to carry only the last.
   */
  private static final TimeZone WRITER_ZONE = TimeZone.getTimeZone( "Pacific/Auckland" );
  private static final TimeZone READER_DEFAULT_ZONE = TimeZone.getTimeZone( "America/New_York" );
  private static final TimeZone READER_ZONE = TimeZone.getTimeZone( "Asia/Kolkata" );

  /**
   * Captured once at class load, before any test changes the JVM-wide default.
   */
  private static final TimeZone ORIGINAL_DEFAULT_ZONE = TimeZone.getDefault();

  @AfterEach
  void restoreDefaultTimeZone()
  {
    TimeZone.setDefault( ORIGINAL_DEFAULT_ZONE );
  }

  /**
   * Supplies the parameterized test with one trigger per subtype; nullsAndArrays relies on this
   * order, with the QuartzNthIncludedDayTrigger at index 5.
   */
  static Stream<QuartzTrigger> triggersOfEveryKind()
  {
    // The simple trigger's repeat interval of 90,000,000,000 is far beyond Integer.MAX_VALUE
    // (2,147,483,647), so any narrowing to int along the way would break the comparison; the daily
    // trigger adds a negative repeat count and a list of three non-adjacent weekdays.
    return Stream.of(
        common( new QuartzSimpleTrigger().withRepeatCount( 7 ).withRepeatInterval( 90_000_000_000L ) ),
        common( new QuartzCronTrigger().withCronExpression( "0 15 10 ? * MON-FRI" ).withTimeZone( zone() ) ),
        common( new QuartzCalendarIntervalTrigger()
                    .withRepeatIntervalUnit( RepeatIntervalUnit.MONTH )
                    .withRepeatInterval( 3 )
                    .withTimeZone( zone() )
                    .withPreserveHourOfDayAcrossDaylightSavings( true )
                    .withSkipDayIfHourDoesNotExist( false ) ),
        common( new QuartzDailyTimeIntervalTrigger()
                    .withRepeatIntervalUnit( RepeatIntervalUnit.MINUTE )
                    .withRepeatCount( -1 )
                    .withRepeatInterval( 45 )
                    .withStartTimeOfDay( new DayTime().withHours( 8 ).withMinutes( 30 ).withSeconds( 0 ) )
                    .withEndTimeOfDay( new DayTime().withHours( 17 ).withMinutes( 59 ).withSeconds( 59 ) )
                    .withDaysOfWeek( Weekday.SUNDAY, Weekday.MONDAY, Weekday.FRIDAY ) ),
        common( new QuartzDateIntervalTrigger().withRepeatIntervalUnit( RepeatIntervalUnit.WEEK ).withRepeatInterval( 2 ) ),
        common( new QuartzNthIncludedDayTrigger()
                    .withNthDay( 3 )
                    .withIntervalType( IntervalType.MONTHLY )
                    .withFireAt( new DayTime().withHours( 23 ).withMinutes( 5 ).withSeconds( 1 ) )
                    .withTimeZone( zone() )
                    .withNextFireCutoffInterval( 12 ) ) );
  }

  @ParameterizedTest
  @MethodSource( "triggersOfEveryKind" )
  void roundTripKeepsEveryFieldAcrossTimeZones( QuartzTrigger trigger )
    throws Exception
  {
    // Writing under one default zone and reading under another, with real Java serialization in
    // between, requires the CompositeData and all its values to be serializable.
    TimeZone.setDefault( WRITER_ZONE );
    CompositeData compositeData = TriggerMBeanTypeSupport.toCompositeData( trigger );
    byte[] wire = serialize( compositeData );

    TimeZone.setDefault( READER_DEFAULT_ZONE );
    // READER_ZONE is passed explicitly while the default is New York, so the read calendars must
    // take the passed zone rather than the default.
    QuartzTrigger read = TriggerMBeanTypeSupport.fromCompositeData( (CompositeData) deserialize( wire ), READER_ZONE );

    assertEquals( trigger.getClass(), read.getClass() );
    // Calendars are compared by instant only, since their zone is expected to differ from the
    // writer's.
    assertBeanEquals( trigger, read, trigger.getClass().getSimpleName() );
    // The start and final fire times must carry the zone passed to fromCompositeData, neither the
    // writer's zone nor the reader's default.
    assertEquals( READER_ZONE, read.getStartTime().getTimeZone() );
    assertEquals( READER_ZONE, read.getFinalFireTime().getTimeZone() );
  }

  @Test
  void nullsAndArrays()
    throws Exception
  {
    // Null in either direction maps to null.
    assertNull( TriggerMBeanTypeSupport.toCompositeData( null ) );
    assertNull( TriggerMBeanTypeSupport.fromCompositeData( null, READER_ZONE ) );

    // a trigger with no optional parts keeps them null; an empty data map stays empty
    QuartzCronTrigger bare = new QuartzCronTrigger().withName( "t" ).withJobDataMap( new QuartzJobDataMap() );
    // Skips serialization; a trigger with only a name and an empty map is the smallest case the
    // converter must handle.
    QuartzTrigger read = TriggerMBeanTypeSupport.fromCompositeData( TriggerMBeanTypeSupport.toCompositeData( bare ), READER_ZONE );
    assertBeanEquals( bare, read, "bare" );
    assertTrue( read.getJobDataMap().getEntry().isEmpty() );
    assertNull( read.getGroup() );
    assertNull( read.getStartTime() );

    List<QuartzTrigger> triggers = new ArrayList<>();
    triggersOfEveryKind().forEach( triggers::add );
    // Converts all six triggers at once; the list must come back the same length and in the same
    // order, which index 5 checks by subtype.
    CompositeData[] array = TriggerMBeanTypeSupport.toCompositeDataArray( triggers );
    List<QuartzTrigger> readList = TriggerMBeanTypeSupport.fromCompositeDataArray( array, READER_ZONE );
    assertEquals( triggers.size(), readList.size() );
    assertInstanceOf( QuartzNthIncludedDayTrigger.class, readList.get( 5 ) );
    // A one-element array built by hand must convert back as well.
    assertEquals( "t", TriggerMBeanTypeSupport.fromCompositeDataArray( new CompositeData[] {
        TriggerMBeanTypeSupport.toCompositeData( bare ) }, READER_ZONE ).get( 0 ).getName() );
  }

  /**
   * Sets the fields every trigger kind shares and returns the same object typed as its subtype, so
   * the stream keeps each trigger's own class. The names hold XML-special characters. The job data
   * map lists a repeated name b with a null-valued a between the two, so order, duplicates and
   * null values must survive the XML form.
   */
  private static <T extends QuartzTrigger> T common( T trigger )
  {
    trigger.withName( "trigger <1>" )
        .withGroup( new QuartzTriggerGroup().withName( "triggers & co" ) )
        .withJobName( "job" )
        .withJobGroup( new QuartzJobGroup().withName( "jobs" ) )
        .withCalendar( new QuartzCalendar().withId( "holidays" ).withDisplayName( "Holidays" ) )
        .withDescription( "description" )
        .withPriority( 7 )
        .withMisfireInstruction( 2 )
        .withStartTime( calendar( 2024, Calendar.MARCH, 31, 2, 30 ) )
        .withEndTime( calendar( 2030, Calendar.DECEMBER, 31, 23, 59 ) )
        .withPreviousFireTime( calendar( 2024, Calendar.APRIL, 7, 3, 0 ) )
        .withNextFireTime( calendar( 2024, Calendar.OCTOBER, 27, 2, 15 ) )
        .withFinalFireTime( calendar( 2030, Calendar.DECEMBER, 30, 10, 15 ) )
        .withJobDataMap( new QuartzJobDataMap().withEntry(
            new QuartzJobDataMapEntry().withName( "b" ).withValue( "2" ),
            new QuartzJobDataMapEntry().withName( "a" ).withValue( null ),
            new QuartzJobDataMapEntry().withName( "b" ).withValue( "<x/>" ) ) );
    return trigger;
  }

  /**
   * A wall-clock time in the writer's zone.
   */
  private static Calendar calendar( int year, int month, int day, int hour, int minute )
  {
    // getInstance starts from the current time, and clear() wipes every field so only the values
    // set below count. Seconds fixed at 17 and milliseconds at 123 make any truncation to whole
    // minutes or seconds fail the instant comparison.
    Calendar calendar = Calendar.getInstance( WRITER_ZONE );
    calendar.clear();
    calendar.set( year, month, day, hour, minute, 17 );
    calendar.set( Calendar.MILLISECOND, 123 );
    return calendar;
  }

  /**
   * The domain's own TimeZone bean, not java.util.TimeZone; the cron, calendar-interval and
   * nth-included-day triggers carry it, so its id, abbreviation, display name and offset are
   * compared too.
   */
  private static com.selnotec.domain.model.common.TimeZone zone()
  {
    return new com.selnotec.domain.model.common.TimeZone()
        .withId( "Europe/Prague" )
        .withIsoAbbr( "CET" )
        .withDisplayName( "(UTC+01:00) Central European Time" )
        .withOffset( 3600 );
  }

  /**
   * Compares two beans by all their getters: calendars by instant, enums and JDK values by equals, lists
   * element by element, other beans recursively.
   */
  private static void assertBeanEquals( Object expected, Object actual, String path )
    throws Exception
  {
    // A null on either side equals only a null on the other.
    if ( expected == null || actual == null )
    {
      assertEquals( expected, actual, path );
      return;
    }
    // Calendars are compared by epoch milliseconds, ignoring their zone and any other Calendar
    // state.
    if ( expected instanceof Calendar )
    {
      assertEquals( ( (Calendar) expected ).getTimeInMillis(), ( (Calendar) actual ).getTimeInMillis(), path );
      return;
    }
    // Lists must match in size and then element by element, with the index added to the path, e.g.
    // getEntry[2].
    if ( expected instanceof List )
    {
      List<?> expectedList = (List<?>) expected;
      List<?> actualList = (List<?>) actual;
      assertEquals( expectedList.size(), actualList.size(), path );
      for ( int i = 0; i < expectedList.size(); i++ )
      {
        assertBeanEquals( expectedList.get( i ), actualList.get( i ), path + '[' + i + ']' );
      }
      return;
    }
    // JDK types and enums are compared with equals; only classes from the project's own package
    // are walked through their getters.
    if ( !expected.getClass().getName().startsWith( "com.selnotec." ) || expected instanceof Enum )
    {
      assertEquals( expected, actual, path );
      return;
    }
    assertEquals( expected.getClass(), actual.getClass(), path );
    // getMethods includes public inherited methods, so the getters declared on QuartzTrigger are
    // compared as well; getClass is skipped because the classes were already compared above.
    for ( Method getter : expected.getClass().getMethods() )
    {
      boolean isGetter = getter.getParameterCount() == 0 &&
          ( getter.getName().startsWith( "get" ) || getter.getName().startsWith( "is" ) ) &&
          !getter.getName().equals( "getClass" );
      if ( isGetter )
      {
        // The path grows by getter name, e.g.
        // QuartzCronTrigger.getJobDataMap.getEntry[1].getValue, so a failure names the exact
        // field.
        assertBeanEquals( getter.invoke( expected ), getter.invoke( actual ), path + '.' + getter.getName() );
      }
    }
  }

  /**
   * Closing the ObjectOutputStream before reading the buffer flushes every byte into it.
   */
  private static byte[] serialize( Object object )
    throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try ( ObjectOutputStream out = new ObjectOutputStream( bytes ) )
    {
      out.writeObject( object );
    }
    return bytes.toByteArray();
  }

  private static Object deserialize( byte[] bytes )
    throws Exception
  {
    try ( ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( bytes ) ) )
    {
      return in.readObject();
    }
  }
}
