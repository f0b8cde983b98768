/*
 * Lets remote callers add, update and read Quartz triggers, translating between CompositeData and
 * Quartz triggers through the domain QuartzTrigger model. The constructor keeps the scheduler and
 * parses its version string, and each call builds a converter with that version:
 * Domain2QuartzTriggerConverter for writes, Quartz2DomainTriggerConverter for reads. Each
 * operation catches SchedulerException and rethrows it through newPlainException, so callers see a
 * java.lang.Exception instead of a Quartz type.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_2_x.jmx;

import com.selnotec.agent.common.CommonConst;
import com.selnotec.agent.shaded.com.selnotec.domain.convert.common.VersionConverter;
import com.selnotec.agent.shaded.com.selnotec.domain.jmx.scheduler.quartz.TriggerMBeanTypeSupport;
import com.selnotec.agent.shaded.com.selnotec.domain.model.common.Version;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.management.openmbean.CompositeData;

import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.quartz.core.QuartzScheduler;
import org.quartz.impl.matchers.GroupMatcher;

public class QuartzSchedulerMBeanImplExtensions
{
  private static final Logger log = LoggerFactory.getLogger ( QuartzSchedulerMBeanImplExtensions.class );

  private QuartzScheduler scheduler;

  /**
   * Parsed once from the scheduler's version string and handed to every converter this class
   * creates, so all conversions follow that scheduler's version.
   */
  private Version schedulerVersion;

  /**
   * Creates a {@code QuartzSchedulerMBeanImplExtensions}.
   *
   * @param scheduler the Quartz Scheduler to provide JMX extensions for.
   */
  public QuartzSchedulerMBeanImplExtensions(QuartzScheduler scheduler)
  {
    this.scheduler = scheduler;
    schedulerVersion = VersionConverter.INSTANCE.fromString ( scheduler.getVersion () );
  }


  public void addTrigger(CompositeData compositeTrigger) throws Exception
  {
    try
    {
      // Incoming trigger data is read in the UTC time zone, the same zone updateTrigger uses.
      QuartzTrigger trigger = TriggerMBeanTypeSupport.fromCompositeData ( compositeTrigger, CommonConst.TIME_ZONE_UTC );

      Domain2QuartzTriggerConverter triggerConverter = new Domain2QuartzTriggerConverter ( schedulerVersion );
      org.quartz.Trigger quartzTrigger = triggerConverter.convertTrigger ( trigger );

      // Only the trigger is passed, so in Quartz its job key must name a job that is already
      // stored; otherwise Quartz raises a SchedulerException, which reaches the caller as a plain
      // Exception.
      scheduler.scheduleJob ( quartzTrigger );
    }
    catch ( SchedulerException e )
    {
      throw newPlainException ( e );
    }
  }


  public boolean updateTrigger(CompositeData compositeTrigger) throws Exception
  {
    try
    {
      QuartzTrigger trigger = TriggerMBeanTypeSupport.fromCompositeData ( compositeTrigger, CommonConst.TIME_ZONE_UTC );

      Domain2QuartzTriggerConverter triggerConverter = new Domain2QuartzTriggerConverter ( schedulerVersion );
      org.quartz.Trigger quartzTrigger = triggerConverter.convertTrigger ( trigger );

      // Quartz returns null when no trigger with this key exists, so false means nothing was
      // replaced and the new trigger was not scheduled.
      return scheduler.rescheduleJob ( quartzTrigger.getKey (), quartzTrigger ) != null;
    }
    catch ( SchedulerException e )
    {
      throw newPlainException ( e );
    }
  }


  public CompositeData[] getAllTriggers(Locale locale) throws Exception
  {
    // A null locale falls back to the JVM default before any conversion uses it.
    if ( locale == null )
    {
      locale = Locale.getDefault ();
    }

    List<QuartzTrigger> triggers = new ArrayList<> ();

    try
    {
      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter ( schedulerVersion );

      // Triggers are collected group by group: each group name is listed, then the keys in that
      // group, then each trigger is fetched by its key.
      for ( String triggerGroupName : scheduler.getTriggerGroupNames () )
      {
        for ( TriggerKey triggerKey : scheduler.getTriggerKeys ( GroupMatcher.<TriggerKey>groupEquals ( triggerGroupName ) ) )
        {
          org.quartz.Trigger quartzTrigger = scheduler.getTrigger ( triggerKey );

          // A trigger removed after its key was listed gives null and is skipped.
          if ( quartzTrigger == null )
          {
            continue;
          }

          triggers.add ( triggerConverter.convertTrigger ( quartzTrigger, locale ) );
        }
      }

      // When no triggers are found, an empty list is passed here.
      return TriggerMBeanTypeSupport.toCompositeDataArray ( triggers );
    }
    catch ( SchedulerException e )
    {
      throw newPlainException ( e );
    }
  }


  public CompositeData getTrigger(String triggerName, String triggerGroupName, Locale locale) throws Exception
  {
    if ( locale == null )
    {
      locale = Locale.getDefault ();
    }

    try
    {
      TriggerKey triggerKey = TriggerKey.triggerKey ( triggerName, triggerGroupName );
      org.quartz.Trigger quartzTrigger = scheduler.getTrigger ( triggerKey );

      // A missing trigger gives a null result rather than an exception.
      if ( quartzTrigger == null )
      {
        return null;
      }

      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter ( schedulerVersion );
      QuartzTrigger trigger = triggerConverter.convertTrigger ( quartzTrigger, locale );

      return TriggerMBeanTypeSupport.toCompositeData ( trigger );
    }
    catch ( SchedulerException e )
    {
      throw newPlainException ( e );
    }
  }


  public CompositeData[] getTriggersOfJob(String jobName, String jobGroupName, Locale locale) throws Exception
  {
    if ( locale == null )
    {
      locale = Locale.getDefault ();
    }

    List<QuartzTrigger> triggers = new ArrayList<> ();

    try
    {
      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter ( schedulerVersion );

      JobKey jobKey = JobKey.jobKey ( jobName, jobGroupName );

      // Quartz returns an empty list for an unknown job or for a job with no triggers, so both
      // cases give an empty array.
      for ( org.quartz.Trigger quartzTrigger : scheduler.getTriggersOfJob ( jobKey ) )
      {
        triggers.add ( triggerConverter.convertTrigger ( quartzTrigger, locale ) );
      }

      return TriggerMBeanTypeSupport.toCompositeDataArray ( triggers );
    }
    catch ( SchedulerException e )
    {
      throw newPlainException ( e );
    }
  }

  /**
   * Creates a plain {@code Exception} carrying the message and stack trace of the given source exception.
   *
   * @param source the source {@code SchedulerException}.
   *
   * @return the newly created plain {@code Exception}.
   */
  private Exception newPlainException(SchedulerException source)
  {
    // Only the message and stack trace are copied, so neither the cause chain nor the Quartz
    // exception type reaches the caller.
    Exception result = new Exception ( source.getMessage () );
    result.setStackTrace ( source.getStackTrace () );

    return result;
  }
}
