/*
 * Lets JMX callers add, replace and read triggers of a Quartz 2.0.x scheduler using open-type
 * CompositeData. Incoming data is decoded into a domain QuartzTrigger with UTC times, then
 * converted to a Quartz trigger for the scheduler; outgoing triggers are converted back with a
 * caller locale and encoded. The scheduler and its parsed version are set only in the constructor
 * and are shared by every operation. Each operation rethrows SchedulerException as a plain
 * Exception.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_0_x.jmx;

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

/**
 * Quartz scheduler MBean extensions for Quartz version 2.0.x.
 */
public class QuartzSchedulerMBeanImplExtensions
{
  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerMBeanImplExtensions.class );

  private QuartzScheduler scheduler;

  private Version schedulerVersion;

  public QuartzSchedulerMBeanImplExtensions( QuartzScheduler scheduler )
  {
    this.scheduler = scheduler;
    // The version string is parsed once here, and the result is passed to every converter built by
    // the methods below.
    this.schedulerVersion = VersionConverter.INSTANCE.fromString( scheduler.getVersion() );
  }

  public void addTrigger( CompositeData compositeTrigger )
    throws Exception
  {
    try
    {
      // Date and time fields in the composite data are read in the UTC time zone.
      QuartzTrigger trigger = TriggerMBeanTypeSupport.fromCompositeData( compositeTrigger, CommonConst.TIME_ZONE_UTC );

      Domain2QuartzTriggerConverter triggerConverter = new Domain2QuartzTriggerConverter( schedulerVersion );
      org.quartz.Trigger quartzTrigger = triggerConverter.convertTrigger( trigger );

      // Quartz schedules this trigger against the job named in its key, so that job must already
      // be stored; an unknown job or an existing trigger key makes Quartz throw.
      scheduler.scheduleJob( quartzTrigger );
    }
    catch ( SchedulerException e )
    {
      throw newPlainException( e );
    }
  }

  public boolean updateTrigger( CompositeData compositeTrigger )
    throws Exception
  {
    try
    {
      QuartzTrigger trigger = TriggerMBeanTypeSupport.fromCompositeData( compositeTrigger, CommonConst.TIME_ZONE_UTC );

      Domain2QuartzTriggerConverter triggerConverter = new Domain2QuartzTriggerConverter( schedulerVersion );
      org.quartz.Trigger quartzTrigger = triggerConverter.convertTrigger( trigger );

      // Quartz returns null when no trigger with this key exists, so false means nothing was
      // replaced and nothing new was scheduled.
      return scheduler.rescheduleJob( quartzTrigger.getKey(), quartzTrigger ) != null;
    }
    catch ( SchedulerException e )
    {
      throw newPlainException( e );
    }
  }

  public CompositeData[] getAllTriggers( Locale locale )
    throws Exception
  {
    // A null locale falls back to the JVM default rather than reaching the converter.
    if ( locale == null )
    {
      locale = Locale.getDefault();
    }

    List<QuartzTrigger> triggers = new ArrayList<QuartzTrigger>();

    try
    {
      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter( schedulerVersion );

      // Triggers are gathered group by group; the cast lets the generic matcher be typed for
      // trigger keys.
      for ( String triggerGroupName : scheduler.getTriggerGroupNames() )
      {
        for ( TriggerKey triggerKey : scheduler.getTriggerKeys( ( GroupMatcher<TriggerKey> ) GroupMatcher.groupEquals( triggerGroupName ) ) )
        {
          org.quartz.Trigger quartzTrigger = scheduler.getTrigger( triggerKey );

          // A trigger removed after its key was listed gives null and is skipped.
          if ( quartzTrigger == null )
          {
            // A key whose trigger is gone by the time of the lookup is skipped, so the array can
            // be shorter than the number of listed keys.
            continue;
          }

          triggers.add( triggerConverter.convertTrigger( quartzTrigger, locale ) );
        }
      }

      return TriggerMBeanTypeSupport.toCompositeDataArray( triggers );
    }
    catch ( SchedulerException e )
    {
      throw newPlainException( e );
    }
  }

  public CompositeData getTrigger( String triggerName, String triggerGroupName, Locale locale )
    throws Exception
  {
    if ( locale == null )
    {
      locale = Locale.getDefault();
    }

    try
    {
      TriggerKey triggerKey = TriggerKey.triggerKey( triggerName, triggerGroupName );
      org.quartz.Trigger quartzTrigger = scheduler.getTrigger( triggerKey );

      if ( quartzTrigger == null )
      {
        // An unknown name or group gives null instead of an exception.
        return null;
      }

      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter( schedulerVersion );
      QuartzTrigger trigger = triggerConverter.convertTrigger( quartzTrigger, locale );

      return TriggerMBeanTypeSupport.toCompositeData( trigger );
    }
    catch ( SchedulerException e )
    {
      throw newPlainException( e );
    }
  }

  public CompositeData[] getTriggersOfJob( String jobName, String jobGroupName, Locale locale )
    throws Exception
  {
    if ( locale == null )
    {
      locale = Locale.getDefault();
    }

    List<QuartzTrigger> triggers = new ArrayList<QuartzTrigger>();

    try
    {
      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter( schedulerVersion );

      JobKey jobKey = JobKey.jobKey( jobName, jobGroupName );

      // Each trigger of the job is converted in the order Quartz returns them.
      for ( org.quartz.Trigger quartzTrigger : scheduler.getTriggersOfJob( jobKey ) )
      {
        triggers.add( triggerConverter.convertTrigger( quartzTrigger, locale ) );
      }

      return TriggerMBeanTypeSupport.toCompositeDataArray( triggers );
    }
    catch ( SchedulerException e )
    {
      throw newPlainException( e );
    }
  }

  /**
   * Only the message and stack trace of the source are kept; its Quartz exception type and its
   * cause are not passed on.
   */
  private Exception newPlainException( SchedulerException source )
  {
    Exception result = new Exception( source.getMessage() );
    result.setStackTrace( source.getStackTrace() );
    return result;
  }
}
