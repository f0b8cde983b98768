/*
 * Turns the JMX table of currently executing jobs into a list of JobExecutionContext objects, one
 * per row. Each row's items are copied by name, the job data map goes through JobDataMapSupport,
 * and the four fire times go through TriggerSupport.toCalendar into the caller's time zone.
 */
package com.selnotec.core.scheduler.quartz.facade.v2.support;

import com.selnotec.core.scheduler.quartz.facade.JobExecutionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

/**
 * Reads Quartz 2.x's open form of the currently executing jobs (rows of CompositeType
 * "JobExecutionContext": schedulerName, triggerName, triggerGroup, jobName, jobGroup, jobDataMap, calendarName, recovering, refireCount, fireTime, scheduledFireTime, previousFireTime, nextFireTime, jobRunTime, fireInstanceId).
 */
public final class JobExecutionContextSupport
{
  private JobExecutionContextSupport()
  {
  }

  /**
   * The row must not be null, since get is called on it without a check. Each time item becomes a
   * calendar in the given zone.
   */
  public static JobExecutionContext fromCompositeData( CompositeData compositeData, TimeZone timeZone )
  {
    JobExecutionContext context = new JobExecutionContext();
    // The group and the name come as separate items, so they are copied as they are.
    context.setJobGroupName( (String) compositeData.get( "jobGroup" ) );
    context.setJobName( (String) compositeData.get( "jobName" ) );
    context.setTriggerGroupName( (String) compositeData.get( "triggerGroup" ) );
    context.setTriggerName( (String) compositeData.get( "triggerName" ) );
    context.setFireInstanceId( (String) compositeData.get( "fireInstanceId" ) );
    context.setJobDataMap( JobDataMapSupport.fromTabularData( (TabularData) compositeData.get( "jobDataMap" ) ) );
    context.setCalendarName( (String) compositeData.get( "calendarName" ) );
    context.setRecovering( (Boolean) compositeData.get( "recovering" ) );
    context.setRefireCount( (Integer) compositeData.get( "refireCount" ) );
    // toCalendar gives null for an item that is absent or null, so a job that has not fired before
    // gets a null previous fire time.
    context.setFireTime( TriggerSupport.toCalendar( compositeData, "fireTime", timeZone ) );
    context.setScheduledFireTime( TriggerSupport.toCalendar( compositeData, "scheduledFireTime", timeZone ) );
    context.setPreviousFireTime( TriggerSupport.toCalendar( compositeData, "previousFireTime", timeZone ) );
    context.setNextFireTime( TriggerSupport.toCalendar( compositeData, "nextFireTime", timeZone ) );
    return context;
  }

  /**
   * @return the contexts; empty for null.
   */
  public static List<JobExecutionContext> fromTabularData( TabularData tabularData, TimeZone timeZone )
  {
    // A new list on every call, owned by the caller. It is empty when the table is null or has no
    // rows.
    List<JobExecutionContext> contexts = new ArrayList<JobExecutionContext>();
    if ( tabularData != null )
    {
      // Each row is cast to CompositeData, and the list follows the order of the table's values().
      for ( Object row : tabularData.values() )
      {
        contexts.add( fromCompositeData( (CompositeData) row, timeZone ) );
      }
    }
    return contexts;
  }
}
