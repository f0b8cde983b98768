/*
 * Stores audit trail entries and reads them back through one HQL builder, find. It joins one
 * equality test per criterion, can limit createdAt to a period, sorts newest first and caps the
 * count. The Quartz queries start from the scheduler criterion and add a category and target
 * names, and fetchRelated drops the category. Purging picks a batch of the oldest ids and then
 * deletes them by id. Every time value bound to a query passes through inDefaultTimeZone.
 */
package com.selnotec.dao.audit;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.GeneralAuditTrailEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzAuditTrailEntry;
import com.selnotec.domain.type.TimePeriod;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;

/**
 * The audit trail. The queries return the newest entries first: within the time period (both ends
 * included; {@code null} for any time) at most the given number ({@code null} for all).
 */
public class AuditTrailDao
  extends AbstractDao
{
  /**
   * Returns the identifier that save assigns to the entry, cast to Long.
   */
  public Long insertEntry( AuditTrailEntry entry )
  {
    return (Long) getSession().save( entry );
  }

  public List<AuditTrailEntry> getAllEntries( TimePeriod timePeriod, Integer maxResults )
  {
    // With an empty criteria map only "1 = 1" remains, so an HQL query on the base entity matches
    // entries of every subtype.
    return find( AuditTrailEntry.class, new LinkedHashMap<String, Object>(), timePeriod, maxResults );
  }

  public List<AuditTrailEntry> getEntriesForUser( Long userId, TimePeriod timePeriod, Integer maxResults )
  {
    Map<String, Object> criteria = new LinkedHashMap<>();
    // A null userId binds as "e.userId = null", which under SQL rules matches no rows, not the
    // entries without a user.
    criteria.put( "userId", userId );
    return find( AuditTrailEntry.class, criteria, timePeriod, maxResults );
  }

  public List<GeneralAuditTrailEntry> getGeneralEntriesForTargetObject( AuditTrailEntryCategory category,
                                                                        String targetObjectId,
                                                                        TimePeriod timePeriod,
                                                                        Integer maxResults )
  {
    Map<String, Object> criteria = new LinkedHashMap<>();
    criteria.put( "category", category );
    criteria.put( "targetObjectId", targetObjectId );
    return find( GeneralAuditTrailEntry.class, criteria, timePeriod, maxResults );
  }

  /**
   * Returns the entries of everything in the scheduler.
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForScheduler( String schedulerObjectName,
                                                                   TimePeriod timePeriod,
                                                                   Integer maxResults )
  {
    // Only the scheduler is tested, so entries of every category for that scheduler come back.
    return find( QuartzAuditTrailEntry.class, schedulerCriteria( schedulerObjectName ), timePeriod, maxResults );
  }

  /**
   * Returns the entries of operations on the job group itself.
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForJobGroup( String schedulerObjectName,
                                                                  String jobGroupName,
                                                                  TimePeriod timePeriod,
                                                                  Integer maxResults )
  {
    Map<String, Object> criteria = schedulerCriteria( schedulerObjectName );
    // Fixing the category keeps out entries of other categories that carry the same job group
    // name.
    criteria.put( "category", AuditTrailEntryCategory.QUARTZ_JOB_GROUP );
    criteria.put( "targetJobGroupName", jobGroupName );
    return find( QuartzAuditTrailEntry.class, criteria, timePeriod, maxResults );
  }

  /**
   * Returns the entries of operations on the job; with {@code fetchRelated} also those on objects of
   * the job (its triggers, chains, notification rules ...).
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForJob( String schedulerObjectName,
                                                             String jobGroupName,
                                                             String jobName,
                                                             TimePeriod timePeriod,
                                                             Integer maxResults,
                                                             boolean fetchRelated )
  {
    Map<String, Object> criteria = schedulerCriteria( schedulerObjectName );
    // With fetchRelated false the query tests the scheduler, the category, the job group and the
    // job name. With it true the category test is dropped, so any entry whose scheduler and job
    // names match comes back, whatever its category.
    if ( !fetchRelated )
    {
      criteria.put( "category", AuditTrailEntryCategory.QUARTZ_JOB );
    }
    criteria.put( "targetJobGroupName", jobGroupName );
    criteria.put( "targetJobName", jobName );
    return find( QuartzAuditTrailEntry.class, criteria, timePeriod, maxResults );
  }

  /**
   * Returns the entries of operations on the trigger group itself.
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForTriggerGroup( String schedulerObjectName,
                                                                      String triggerGroupName,
                                                                      TimePeriod timePeriod,
                                                                      Integer maxResults )
  {
    Map<String, Object> criteria = schedulerCriteria( schedulerObjectName );
    criteria.put( "category", AuditTrailEntryCategory.QUARTZ_TRIGGER_GROUP );
    criteria.put( "targetTriggerGroupName", triggerGroupName );
    return find( QuartzAuditTrailEntry.class, criteria, timePeriod, maxResults );
  }

  /**
   * Returns the entries of operations on the trigger; with {@code fetchRelated} also those on objects
   * of the trigger (notification rules ...).
   */
  public List<QuartzAuditTrailEntry> getQuartzEntriesForTrigger( String schedulerObjectName,
                                                                 String triggerGroupName,
                                                                 String triggerName,
                                                                 TimePeriod timePeriod,
                                                                 Integer maxResults,
                                                                 boolean fetchRelated )
  {
    Map<String, Object> criteria = schedulerCriteria( schedulerObjectName );
    // As for jobs, the category test is left out only when related entries are wanted.
    if ( !fetchRelated )
    {
      criteria.put( "category", AuditTrailEntryCategory.QUARTZ_TRIGGER );
    }
    criteria.put( "targetTriggerGroupName", triggerGroupName );
    criteria.put( "targetTriggerName", triggerName );
    return find( QuartzAuditTrailEntry.class, criteria, timePeriod, maxResults );
  }

  public List<QuartzAuditTrailEntry> getQuartzEntriesForTargetObject( String schedulerObjectName,
                                                                      AuditTrailEntryCategory category,
                                                                      String targetObjectId,
                                                                      TimePeriod timePeriod,
                                                                      Integer maxResults )
  {
    Map<String, Object> criteria = schedulerCriteria( schedulerObjectName );
    criteria.put( "category", category );
    criteria.put( "targetObjectId", targetObjectId );
    return find( QuartzAuditTrailEntry.class, criteria, timePeriod, maxResults );
  }

  /**
   * Deletes at most {@code maxBatchSize} of the oldest entries created before the date.
   *
   * @return the number of deleted entries.
   */
  public Integer purgeOldEntries( Calendar olderThan, Integer maxBatchSize )
  {
    // Ordering by createdAt and then id takes the oldest entries first. The id breaks ties, so
    // entries with equal times are split between batches in a fixed order.
    List<Long> ids = getSession().createQuery(
        "select e.id from AuditTrailEntry e where e.createdAt < :olderThan order by e.createdAt, e.id", Long.class )
                                 .setParameter( "olderThan", inDefaultTimeZone( olderThan.getTimeInMillis() ) )
                                 .setMaxResults( maxBatchSize )
                                 .list();
    // When nothing is old enough, 0 is returned and the delete query is never run.
    if ( ids.isEmpty() )
    {
      return 0;
    }
    // A bulk HQL delete runs straight against the database, so entries already loaded in this
    // session are not removed from it. The result is the count that executeUpdate reports.
    return getSession().createQuery( "delete from AuditTrailEntry e where e.id in (:ids)" )
                       .setParameterList( "ids", ids )
                       .executeUpdate();
  }

  /**
   * A new mutable map on each call, so callers can add criteria to it. LinkedHashMap keeps the
   * scheduler test first in the HQL.
   */
  private static Map<String, Object> schedulerCriteria( String schedulerObjectName )
  {
    Map<String, Object> criteria = new LinkedHashMap<>();
    criteria.put( "targetSchedulerObjectName", schedulerObjectName );
    return criteria;
  }

  /**
   * Selects the entries of the type whose properties equal the values of the criteria.
   */
  private <T extends AuditTrailEntry> List<T> find( Class<T> type, Map<String, Object> criteria,
                                                    TimePeriod timePeriod, Integer maxResults )
  {
    // The criteria keys become both the property names in the HQL and the parameter names, and
    // only the values are bound. "1 = 1" lets each condition begin with " and ". For example, a
    // scheduler and a category with a period give "... where 1 = 1 and e.targetSchedulerObjectName
    // = :targetSchedulerObjectName and e.category = :category and e.createdAt between :periodFrom
    // and :periodTo order by ...".
    StringBuilder hql = new StringBuilder( "from " ).append( type.getName() ).append( " e where 1 = 1" );
    for ( String property : criteria.keySet() )
    {
      hql.append( " and e." ).append( property ).append( " = :" ).append( property );
    }
    if ( timePeriod != null )
    {
      // Between includes both ends, so entries created exactly at the start or the end of the
      // period count.
      hql.append( " and e.createdAt between :periodFrom and :periodTo" );
    }
    // id desc orders entries with equal createdAt, so the order, and which entries maxResults cuts
    // off, stay the same from call to call.
    hql.append( " order by e.createdAt desc, e.id desc" );

    Query<T> query = getSession().createQuery( hql.toString(), type );
    for ( Map.Entry<String, Object> criterion : criteria.entrySet() )
    {
      query.setParameter( criterion.getKey(), criterion.getValue() );
    }
    if ( timePeriod != null )
    {
      // When a period is given, both of its ends must be set.
      query.setParameter( "periodFrom", inDefaultTimeZone( timePeriod.getFrom().getTimestamp() ) );
      query.setParameter( "periodTo", inDefaultTimeZone( timePeriod.getTo().getTimestamp() ) );
    }
    if ( maxResults != null )
    {
      // A null maxResults leaves the query unlimited.
      query.setMaxResults( maxResults );
    }
    return query.list();
  }

  /**
   * Hibernate writes a calendar in its own time zone and reads it in the default one, so the
   * instants that the queries compare with are given in the default time zone.
   */
  private static Calendar inDefaultTimeZone( long timestamp )
  {
    // Calendar.getInstance uses the JVM's default time zone, and only the instant is then set. For
    // example, timestamp 0 gives the epoch as seen in that zone.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis( timestamp );
    return calendar;
  }
}
