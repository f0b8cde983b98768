package com.selnotec.core.scheduler.quartz.facade.v1.support;

import com.selnotec.core.scheduler.quartz.facade.JobExecutionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

/**
 * Reads Quartz 1.x's open form of the currently executing jobs (rows of CompositeType
 * "JobExecutionContext": schedulerName, triggerName and jobName as full names "group.name", jobDataMap, calendarName, recovering, refireCount, fireTime, scheduledFireTime, previousFireTime, nextFireTime, jobRunTime).
 */
public final class JobExecutionContextSupport
{
  private JobExecutionContextSupport()
  {
  }

  public static JobExecutionContext fromCompositeData( CompositeData compositeData, TimeZone timeZone )
  {
    JobExecutionContext context = new JobExecutionContext();
    // 1.x names a job and a trigger by its full name, "group.name"
    String[] job = splitFullName( (String) compositeData.get( "jobName" ) );
    context.setJobGroupName( job[ 0 ] );
    context.setJobName( job[ 1 ] );
    String[] trigger = splitFullName( (String) compositeData.get( "triggerName" ) );
    context.setTriggerGroupName( trigger[ 0 ] );
    context.setTriggerName( trigger[ 1 ] );
    context.setJobDataMap( JobDataMapSupport.fromTabularData( (TabularData) compositeData.get( "jobDataMap" ) ) );
    context.setCalendarName( (String) compositeData.get( "calendarName" ) );
    context.setRecovering( (Boolean) compositeData.get( "recovering" ) );
    context.setRefireCount( (Integer) compositeData.get( "refireCount" ) );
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
    List<JobExecutionContext> contexts = new ArrayList<JobExecutionContext>();
    if ( tabularData != null )
    {
      for ( Object row : tabularData.values() )
      {
        contexts.add( fromCompositeData( (CompositeData) row, timeZone ) );
      }
    }
    return contexts;
  }

  /**
   * Splits a Quartz 1.x full name at its first dot: "group.name" gives group and name (a name may
   * hold dots; a group may not); a name without a dot is in no group (null).
   */
  static String[] splitFullName( String fullName )
  {
    int dot = fullName == null ? -1 : fullName.indexOf( '.' );
    return dot < 0 ? new String[] { null, fullName } : new String[] { fullName.substring( 0, dot ), fullName.substring( dot + 1 ) };
  }
}
