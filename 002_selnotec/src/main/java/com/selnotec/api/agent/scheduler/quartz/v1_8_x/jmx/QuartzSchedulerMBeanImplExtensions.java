/*
 * Exposes trigger operations of a Quartz 1.8 scheduler in JMX open types, for a given scheduler
 * instance id. Writes read CompositeData into a domain QuartzTrigger in UTC, then pass it through
 * Domain2QuartzTriggerConverter to a Quartz trigger that is scheduled or rescheduled. Reads go the
 * other way, from Quartz triggers through Quartz2DomainTriggerConverter to CompositeData. Each
 * call builds its own SchedulingContext and converter, and only the scheduler and its version,
 * parsed once in the constructor, are shared. SchedulerExceptions are replaced by plain
 * Exceptions, while RuntimeExceptions from conversion pass through unchanged.
 */
package com.selnotec.api.agent.scheduler.quartz.v1_8_x.jmx;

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

import org.quartz.SchedulerException;
import org.quartz.core.QuartzScheduler;
import org.quartz.core.SchedulingContext;

public class QuartzSchedulerMBeanImplExtensions {

  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerMBeanImplExtensions.class );

  private QuartzScheduler scheduler;

  private Version schedulerVersion;

  public QuartzSchedulerMBeanImplExtensions( QuartzScheduler scheduler ) {
    this.scheduler = scheduler;
    // The version string is parsed once here and handed to every converter built later.
    this.schedulerVersion = VersionConverter.INSTANCE.fromString( scheduler.getVersion() );
  }

  public void addTrigger( String instanceId, CompositeData compositeTrigger ) throws Exception {
    try {
      SchedulingContext ctx = new SchedulingContext( instanceId );

      QuartzTrigger trigger = TriggerMBeanTypeSupport.fromCompositeData( compositeTrigger, CommonConst.TIME_ZONE_UTC );
      Domain2QuartzTriggerConverter triggerConverter = new Domain2QuartzTriggerConverter( schedulerVersion );
      org.quartz.Trigger quartzTrigger = triggerConverter.convertTrigger( trigger );

      scheduler.scheduleJob( ctx, quartzTrigger );
    }
    catch ( SchedulerException e ) {
      throw newPlainException( e );
    }
  }

  public boolean updateTrigger( String instanceId, CompositeData compositeTrigger ) throws Exception {
    try {
      SchedulingContext ctx = new SchedulingContext( instanceId );

      QuartzTrigger trigger = TriggerMBeanTypeSupport.fromCompositeData( compositeTrigger, CommonConst.TIME_ZONE_UTC );
      Domain2QuartzTriggerConverter triggerConverter = new Domain2QuartzTriggerConverter( schedulerVersion );
      org.quartz.Trigger quartzTrigger = triggerConverter.convertTrigger( trigger );

      // The trigger to replace is looked up by the name and group carried in the new trigger
      // itself, so this call can't rename a trigger. A null result from rescheduleJob, which
      // Quartz gives when no such trigger is found, becomes false.
      return ( scheduler.rescheduleJob( ctx, quartzTrigger.getName(), quartzTrigger.getGroup(), quartzTrigger ) != null );
    }
    catch ( SchedulerException e ) {
      throw newPlainException( e );
    }
  }

  public CompositeData[] getAllTriggers( String instanceId, Locale locale ) throws Exception {
    // A null locale falls back to the JVM default, which the converter uses only for time zone
    // display names.
    if ( locale == null ) {
      locale = Locale.getDefault();
    }

    List<QuartzTrigger> triggers = new ArrayList<QuartzTrigger>();

    try {
      SchedulingContext ctx = new SchedulingContext( instanceId );
      // One converter serves the whole listing, since it keeps no per-trigger state.
      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter( schedulerVersion );

      for ( String triggerGroupName : scheduler.getTriggerGroupNames( ctx ) ) {
        for ( String triggerName : scheduler.getTriggerNames( ctx, triggerGroupName ) ) {
          org.quartz.Trigger quartzTrigger = scheduler.getTrigger( ctx, triggerName, triggerGroupName );
          // A trigger removed after its name was listed gives null and is skipped.
          if ( quartzTrigger == null ) {
            continue;
          }
          // A trigger of an unexpected class makes the converter throw a RuntimeException, which
          // isn't caught here and ends the whole listing.
          triggers.add( triggerConverter.convertTrigger( quartzTrigger, locale ) );
        }
      }

      return TriggerMBeanTypeSupport.toCompositeDataArray( triggers );
    }
    catch ( SchedulerException e ) {
      throw newPlainException( e );
    }
  }

  public CompositeData getTrigger( String instanceId, String triggerName, String triggerGroupName, Locale locale ) throws Exception {
    if ( locale == null ) {
      locale = Locale.getDefault();
    }

    try {
      SchedulingContext ctx = new SchedulingContext( instanceId );

      org.quartz.Trigger quartzTrigger = scheduler.getTrigger( ctx, triggerName, triggerGroupName );

      // A missing trigger yields null rather than an exception.
      if ( quartzTrigger == null ) {
        return null;
      }

      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter( schedulerVersion );
      QuartzTrigger trigger = triggerConverter.convertTrigger( quartzTrigger, locale );

      return TriggerMBeanTypeSupport.toCompositeData( trigger );
    }
    catch ( SchedulerException e ) {
      throw newPlainException( e );
    }
  }

  public CompositeData[] getTriggersOfJob( String instanceId, String jobName, String jobGroupName, Locale locale ) throws Exception {
    if ( locale == null ) {
      locale = Locale.getDefault();
    }

    List<QuartzTrigger> triggers = new ArrayList<QuartzTrigger>();

    try {
      SchedulingContext ctx = new SchedulingContext( instanceId );
      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter( schedulerVersion );

      // Triggers are converted in the order Quartz returns them, and a job with none gives an
      // empty list to toCompositeDataArray.
      for ( org.quartz.Trigger quartzTrigger : scheduler.getTriggersOfJob( ctx, jobName, jobGroupName ) ) {
        triggers.add( triggerConverter.convertTrigger( quartzTrigger, locale ) );
      }

      return TriggerMBeanTypeSupport.toCompositeDataArray( triggers );
    }
    catch ( SchedulerException e ) {
      throw newPlainException( e );
    }
  }

  //----------------------------------------------------------------------------------------------------------------
  // Private methods
  //----------------------------------------------------------------------------------------------------------------

  /**
   * Converts a given {@link SchedulerException} exception into a regular {@link Exception}.
   *
   * @param source Quartz {@link SchedulerException} instance.
   *
   * @return a plain {@link Exception} instance whose message and stack trace are equal to the source exception.
   */
  private Exception newPlainException( SchedulerException source ) {
    // No cause is attached, so neither the Quartz exception class nor any nested cause reaches the
    // caller.
    Exception result = new Exception( source.getMessage() );
    result.setStackTrace( source.getStackTrace() );
    return result;
  }
}
