/*
 * Tests the audit trail DAO's queries and purge against the persistence test context. Entries are
 * built at noon of a January day by general and quartz and stored one per transaction by insert.
 * Every DAO call runs in a new TransactionTemplate, so each write is committed before the next
 * read. Results are compared as lists of ids, which keep the DAO's order, newest first.
 */
package com.selnotec.dao.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.audit.GeneralAuditTrailEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzAuditTrailEntry;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.domain.type.TimestampWithTZ;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Each test uses its own year, so that the tests do not see each other's entries.
 */
@SpringJUnitConfig( locations = "classpath:spring/persistence-test-context.xml" )
class AuditTrailDaoTest
{
  /**
   * The scheduler object name of every Quartz entry except one; each Quartz query is scoped by it.
   */
  private static final String SCHEDULER = "quartz:type=QuartzScheduler,name=S";

  @Autowired
  private AuditTrailDao auditTrailDao;

  @Autowired
  private PlatformTransactionManager transactionManager;

  @Test
  void entriesAreSelectedWithinThePeriodNewestFirstUpToTheMaximum()
  {
    List<Long> ids = new ArrayList<>();
    // Days 1 to 4 of 2001 for user 7 and target c1; their ids are kept in day order, index 0 for
    // day 1.
    for ( int day = 1; day <= 4; day++ )
    {
      ids.add( insert( general( 2001, day, 7L, AuditTrailEntryCategory.GENERAL_CONNECTION, "c1" ) ) );
    }
    // Entries of another user, of the Quartz kind and of another year, for the filters to exclude.
    insert( general( 2001, 5, 8L, AuditTrailEntryCategory.GENERAL_CONNECTION, "c2" ) );
    insert( quartz( 2001, 6, AuditTrailEntryCategory.QUARTZ_JOB, "g", "j", null, null ) );
    insert( general( 2002, 1, 7L, AuditTrailEntryCategory.GENERAL_CONNECTION, "c1" ) );

    // January 1 00:00 to January 31 23:00 of 2001 in the default zone.
    TimePeriod year2001 = period( 2001, 1, 2001, 31, TimeZone.getDefault() );
    // the ends of a period are instants, whatever its time zone: this one ends a minute before day 4
    TimePeriod beforeDay4 = new TimePeriod( TimestampWithTZ.forCalendar( day( 2001, 1, TimeZone.getDefault() ) ),
                                            new TimestampWithTZ( day( 2001, 4, TimeZone.getDefault() ).getTimeInMillis() - 60_000L,
                                                                 TimeZone.getTimeZone( "Pacific/Kiritimati" ) ) );

    // All six 2001 entries of any kind and user; the 2002 entry falls outside, and a null maximum
    // sets no limit.
    assertEquals( 6, tx().execute( s -> auditTrailDao.getAllEntries( year2001, null ) ).size() );
    // Days 1 to 3 of user 7 lie before the end; newest first and limited to 2, this gives day 3
    // then day 2.
    assertEquals( List.of( ids.get( 2 ), ids.get( 1 ) ),
                  idsOf( tx().execute( s -> auditTrailDao.getEntriesForUser( 7L, beforeDay4, 2 ) ) ) );
    // Only the four c1 entries of 2001, newest first; the limit of 10 is not reached.
    assertEquals( List.of( ids.get( 3 ), ids.get( 2 ), ids.get( 1 ), ids.get( 0 ) ),
                  idsOf( tx().execute( s -> auditTrailDao.getGeneralEntriesForTargetObject(
                      AuditTrailEntryCategory.GENERAL_CONNECTION, "c1", year2001, 10 ) ) ) );
    // With no period and no maximum, the user's 2002 entry counts too: 4 + 1 = 5.
    assertEquals( 5, tx().execute( s -> auditTrailDao.getEntriesForUser( 7L, null, null ) ).size() );
  }

  @Test
  void quartzEntriesAreSelectedByTheirTarget()
  {
    // Quartz entries on days 1 to 6 of 2003; each query picks them by category and by the names
    // set here.
    Long jobGroup = insert( quartz( 2003, 1, AuditTrailEntryCategory.QUARTZ_JOB_GROUP, "g", null, null, null ) );
    Long job = insert( quartz( 2003, 2, AuditTrailEntryCategory.QUARTZ_JOB, "g", "j", null, null ) );
    Long trigger = insert( quartz( 2003, 3, AuditTrailEntryCategory.QUARTZ_TRIGGER, "g", "j", "tg", "t" ) );
    Long triggerGroup = insert( quartz( 2003, 4, AuditTrailEntryCategory.QUARTZ_TRIGGER_GROUP, null, null, "tg", null ) );
    QuartzAuditTrailEntry ruleEntry = quartz( 2003, 5, AuditTrailEntryCategory.QUARTZ_EXEC_NOTIF_RULE, "g", "j", "tg", "t" );
    ruleEntry.setTargetObjectId( "rule-1" );
    Long rule = insert( ruleEntry );
    // Same job names under another scheduler, so only the scheduler filter keeps this entry out.
    QuartzAuditTrailEntry otherScheduler = quartz( 2003, 6, AuditTrailEntryCategory.QUARTZ_JOB, "g", "j", null, null );
    otherScheduler.setTargetSchedulerObjectName( "other" );
    insert( otherScheduler );
    TimePeriod p = period( 2003, 1, 2003, 31, TimeZone.getDefault() );

    // The five entries of this scheduler, newest first; the day 6 entry of the other scheduler is
    // left out.
    assertEquals( List.of( rule, triggerGroup, trigger, job, jobGroup ),
                  idsOf( tx().execute( s -> auditTrailDao.getQuartzEntriesForScheduler( SCHEDULER, p, 10 ) ) ) );
    // Only the entry of the job group category, though the job, trigger and rule entries name
    // group g too.
    assertEquals( List.of( jobGroup ), idsOf( tx().execute( s -> auditTrailDao.getQuartzEntriesForJobGroup( SCHEDULER, "g", p, 10 ) ) ) );
    assertEquals( List.of( job ), idsOf( tx().execute( s -> auditTrailDao.getQuartzEntriesForJob( SCHEDULER, "g", "j", p, 10, false ) ) ) );
    // With the last flag set, trigger and rule entries that name the job are added; the trigger
    // group entry has no job and stays out.
    assertEquals( List.of( rule, trigger, job ),
                  idsOf( tx().execute( s -> auditTrailDao.getQuartzEntriesForJob( SCHEDULER, "g", "j", p, 10, true ) ) ) );
    assertEquals( List.of( triggerGroup ),
                  idsOf( tx().execute( s -> auditTrailDao.getQuartzEntriesForTriggerGroup( SCHEDULER, "tg", p, 10 ) ) ) );
    assertEquals( List.of( trigger ),
                  idsOf( tx().execute( s -> auditTrailDao.getQuartzEntriesForTrigger( SCHEDULER, "tg", "t", p, 10, false ) ) ) );
    // Likewise the rule entry names trigger t and joins when the flag is set.
    assertEquals( List.of( rule, trigger ),
                  idsOf( tx().execute( s -> auditTrailDao.getQuartzEntriesForTrigger( SCHEDULER, "tg", "t", p, 10, true ) ) ) );
    // Matched by category and target object id.
    assertEquals( List.of( rule ), idsOf( tx().execute( s -> auditTrailDao.getQuartzEntriesForTargetObject(
        SCHEDULER, AuditTrailEntryCategory.QUARTZ_EXEC_NOTIF_RULE, "rule-1", p, 10 ) ) ) );
  }

  @Test
  void oldEntriesArePurgedInBatchesOldestFirst()
  {
    // Days 1 to 5 of 1990, all at noon.
    for ( int day = 1; day <= 5; day++ )
    {
      insert( general( 1990, day, 9L, AuditTrailEntryCategory.GENERAL_USER, "u" ) );
    }
    Calendar olderThan = day( 1990, 5, TimeZone.getDefault() );

    // Days 1 to 4 are older than day 5 noon; the batch of 3 removes days 1 to 3.
    assertEquals( Integer.valueOf( 3 ), tx().execute( s -> auditTrailDao.purgeOldEntries( olderThan, 3 ) ) );
    TimePeriod p = period( 1990, 1, 1990, 31, TimeZone.getDefault() );
    // Newest first, index 1 is day 4, so the oldest entries went first.
    assertEquals( 4, tx().execute( s -> auditTrailDao.getAllEntries( p, null ) ).get( 1 ).getCreatedAt().get( Calendar.DAY_OF_MONTH ) );
    // One old entry, day 4, remains; after it none, as the day 5 entry is not older than itself.
    assertEquals( Integer.valueOf( 1 ), tx().execute( s -> auditTrailDao.purgeOldEntries( olderThan, 3 ) ) );
    assertEquals( Integer.valueOf( 0 ), tx().execute( s -> auditTrailDao.purgeOldEntries( olderThan, 3 ) ) );
    // Only the day 5 entry is left.
    assertEquals( 1, tx().execute( s -> auditTrailDao.getAllEntries( p, null ) ).size() );
  }

  private TransactionTemplate tx()
  {
    // A new template per call, so each call runs in its own transaction and commits when it
    // returns.
    return new TransactionTemplate( transactionManager );
  }

  private Long insert( AuditTrailEntry entry )
  {
    // Returns the id that insertEntry gives the stored entry.
    return tx().execute( s -> auditTrailDao.insertEntry( entry ) );
  }

  private static GeneralAuditTrailEntry general( int year, int day, Long userId, AuditTrailEntryCategory category,
                                                 String targetObjectId )
  {
    // All general entries get the same type; the tests vary only category, user and target.
    return new GeneralAuditTrailEntry().withCreatedAt( day( year, day, TimeZone.getDefault() ) )
                                       .withCategory( category )
                                       .withType( AuditTrailEntryType.CONNECTION_UPDATE )
                                       .withUserId( userId )
                                       .withTargetObjectId( targetObjectId );
  }

  private static QuartzAuditTrailEntry quartz( int year, int day, AuditTrailEntryCategory category, String jobGroup,
                                               String job, String triggerGroup, String trigger )
  {
    // User 70 keeps Quartz entries out of the user 7 queries.
    return new QuartzAuditTrailEntry().withCreatedAt( day( year, day, TimeZone.getDefault() ) )
                                      .withCategory( category )
                                      .withType( AuditTrailEntryType.QUARTZ_JOB_UPDATE )
                                      .withUserId( 70L )
                                      .withTargetSchedulerObjectName( SCHEDULER )
                                      .withTargetJobGroupName( jobGroup )
                                      .withTargetJobName( job )
                                      .withTargetTriggerGroupName( triggerGroup )
                                      .withTargetTriggerName( trigger );
  }

  /**
   * Noon of the day of January of the year.
   */
  private static Calendar day( int year, int day, TimeZone timeZone )
  {
    Calendar calendar = Calendar.getInstance( timeZone );
    // Clearing first zeroes seconds and milliseconds, so equal arguments give equal instants.
    calendar.clear();
    calendar.set( year, Calendar.JANUARY, day, 12, 0 );
    return calendar;
  }

  /**
   * From the start of the first day to the end of the last day (of January), in the time zone.
   */
  private static TimePeriod period( int fromYear, int fromDay, int toYear, int toDay, TimeZone timeZone )
  {
    Calendar from = day( fromYear, fromDay, timeZone );
    // The period starts at 00:00 of the first day and ends at 23:00 of the last, so noon entries
    // on either end day are inside.
    from.set( Calendar.HOUR_OF_DAY, 0 );
    Calendar to = day( toYear, toDay, timeZone );
    to.set( Calendar.HOUR_OF_DAY, 23 );
    return new TimePeriod( TimestampWithTZ.forCalendar( from ), new TimestampWithTZ( to.getTimeInMillis(), timeZone ) );
  }

  private static List<Long> idsOf( List<? extends AuditTrailEntry> entries )
  {
    List<Long> ids = new ArrayList<>();
    for ( AuditTrailEntry entry : entries )
    {
      // Keeps the order of the list.
      ids.add( entry.getId() );
    }
    return ids;
  }
}
