package com.selnotec.api.agent.scheduler.quartz.v2_1_x.jmx;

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
import java.util.Set;

import javax.management.openmbean.CompositeData;

import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.quartz.core.QuartzScheduler;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Provides additional QuartzScheduler 2.1.x management methods related to the dynamic scheduling and querying
 * of triggers.
 */
@SuppressWarnings( "unused" )
public class QuartzSchedulerMBeanImplExtensions {

  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerMBeanImplExtensions.class );

  /**
   * The org.quartz.core.QuartzScheduler instance.
   */
  private QuartzScheduler scheduler;

  /**
   * The version of the Quartz scheduler.
   */
  private Version schedulerVersion;

  // -------------------------------------------------------------------------
  //                                P U B L I C
  // -------------------------------------------------------------------------

  /**
   * Creates an instance of this class.
   *
   * @param scheduler the org.quartz.core.QuartzScheduler instance.
   */
  public QuartzSchedulerMBeanImplExtensions( QuartzScheduler scheduler ) {
    // The version is read once here, so every converter built later by this instance uses the
    // version reported at construction.
    this.scheduler = scheduler;

    // convert the Quartz version to an instance of the domain Version object
    this.schedulerVersion = VersionConverter.INSTANCE.fromString( scheduler.getVersion() );
  }

  /**
   * Adds a new trigger to the scheduler.
   *
   * @param compositeTrigger the JMX CompositeData object representing the trigger.
   *
   * @throws Exception if an error occurs. The exception is not a SchedulerException.
   */
  public void addTrigger( CompositeData compositeTrigger ) throws Exception {
    try {
      // Date and time values in the composite data are decoded in the UTC time zone, so callers
      // must send them in UTC.
      QuartzTrigger trigger = TriggerMBeanTypeSupport.fromCompositeData( compositeTrigger, CommonConst.TIME_ZONE_UTC );

      // A new converter is built on each call from the stored scheduler version.
      Domain2QuartzTriggerConverter triggerConverter = new Domain2QuartzTriggerConverter( schedulerVersion );
      org.quartz.Trigger quartzTrigger = triggerConverter.convertTrigger( trigger );
      // Quartz rejects a trigger whose job is not already stored, or whose key is already in use,
      // with a SchedulerException. That exception is rethrown below as a plain Exception.
      scheduler.scheduleJob( quartzTrigger );
    }
    catch ( SchedulerException e ) {
      throw newPlainException( e );
    }
  }

  /**
   * Updates a trigger on the scheduler.
   *
   * @param compositeTrigger the JMX CompositeData object representing the trigger.
   *
   * @return boolean <b>true</b> if the trigger was successfully updated; otherwise <b>false</b>.
   *
   * @throws Exception if an error occurs. The exception is not a SchedulerException.
   */
  public boolean updateTrigger( CompositeData compositeTrigger ) throws Exception {
    try {
      QuartzTrigger trigger = TriggerMBeanTypeSupport.fromCompositeData( compositeTrigger, CommonConst.TIME_ZONE_UTC );

      Domain2QuartzTriggerConverter triggerConverter = new Domain2QuartzTriggerConverter( schedulerVersion );
      org.quartz.Trigger quartzTrigger = triggerConverter.convertTrigger( trigger );
      // Quartz returns null from rescheduleJob when no trigger with this key exists. In that case
      // nothing is scheduled and the method returns false rather than adding the trigger.
      return ( scheduler.rescheduleJob( quartzTrigger.getKey(), quartzTrigger ) != null );
    }
    catch ( SchedulerException e ) {
      throw newPlainException( e );
    }
  }


  /**
   * Returns an array of JMX CompositeData objects that represent all the triggers of
   * the scheduler in all groups.
   *
   * @param locale the Locale that should be used to initialize Domain Trigger objects.
   *
   * @return an array of JMX CompositeData objects that represent all the triggers of the scheduler
   *         in all groups.
   *
   * @throws Exception if an error occurs. The exception is not a SchedulerException.
   */
  public CompositeData[] getAllTriggers( Locale locale ) throws Exception {
    // A null locale falls back to the JVM default locale before any conversion.
    if ( locale == null ) {
      locale = Locale.getDefault();
    }

    List<QuartzTrigger> triggers = new ArrayList<QuartzTrigger>();

    try {
      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter( schedulerVersion );

      // Triggers are collected group by group. The result lists each group's triggers together, in
      // the iteration order of that group's key set.
      List<String> triggerGroupNames = scheduler.getTriggerGroupNames();
      for ( String triggerGroupName : triggerGroupNames ) {
        Set< TriggerKey> triggerKeys = scheduler.getTriggerKeys( GroupMatcher.groupEquals( triggerGroupName ) );
        for ( TriggerKey triggerKey : triggerKeys ) {
          org.quartz.Trigger quartzTrigger = scheduler.getTrigger( triggerKey );

          // A trigger removed after its key was listed gives null and is skipped.
          if ( quartzTrigger == null ) {
            continue;
          }

          triggers.add( triggerConverter.convertTrigger( quartzTrigger, locale ) );
        }
      }

      return TriggerMBeanTypeSupport.toCompositeDataArray( triggers );
    }
    catch ( SchedulerException e ) {
      throw newPlainException( e );
    }
  }

  /**
   * Returns the details of the Trigger identified by the name and group.
   *
   * @param triggerName      the name of the trigger for detail lookup.
   * @param triggerGroupName the group name of the desired trigger.
   * @param locale           the Locale that should be used to initialize the Domain trigger object.
   *
   * @return a JMX CompositeData object representing the details of the Trigger identified by the name and group name.
   *
   * @throws Exception if an error occurs. The exception is not a SchedulerException.
   */
  public CompositeData getTrigger( String triggerName, String triggerGroupName, Locale locale ) throws Exception {
    if ( locale == null ) {
      locale = Locale.getDefault();
    }

    try {
      TriggerKey triggerKey = TriggerKey.triggerKey( triggerName, triggerGroupName );
      org.quartz.Trigger quartzTrigger = scheduler.getTrigger( triggerKey );
      // An unknown name and group pair yields null instead of an exception.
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

  /**
   * Returns an array of JMX CompositeData objects that represent all the trigger of
   * the specified job.
   *
   * @param jobName      the job name.
   * @param jobGroupName the job group name.
   * @param locale       the Locale that should be used to initialize Domain Trigger objects.
   *
   * @return an array of JMX CompositeData objects that represent all the triggers of the specified job
   *
   * @throws Exception if an error occurs. The exception is not a SchedulerException.
   */
  public CompositeData[] getTriggersOfJob( String jobName, String jobGroupName, Locale locale ) throws Exception {
    if ( locale == null ) {
      locale = Locale.getDefault();
    }

    List<QuartzTrigger> triggers = new ArrayList<QuartzTrigger>();

    try {
      Quartz2DomainTriggerConverter triggerConverter = new Quartz2DomainTriggerConverter( schedulerVersion );

      JobKey jobKey = JobKey.jobKey( jobName, jobGroupName );
      // Only triggers attached to this job key are converted. Each one becomes one array element,
      // in the order Quartz returns them.
      List<? extends org.quartz.Trigger> quartzTriggers = scheduler.getTriggersOfJob( jobKey );
      for ( org.quartz.Trigger quartzTrigger : quartzTriggers ) {
        triggers.add( triggerConverter.convertTrigger( quartzTrigger, locale ) );
      }

      return TriggerMBeanTypeSupport.toCompositeDataArray( triggers );
    }
    catch ( SchedulerException e ) {
      throw newPlainException( e );
    }
  }

  // -------------------------------------------------------------------------
  //                                P R I V A T E
  // -------------------------------------------------------------------------

  /**
   * Creates a new "plain" exception instance (java.lang.Exception) with the
   * message and stack trace copied from the supplied SchedulerException.
   *
   * @param source the SchedulerException that serves as a prototype of the
   * 'plain' exception.
   *
   * @return a "plain" exception.
   */
  private Exception newPlainException( SchedulerException source ) {
    // JMX callers receive only java.lang.Exception, so a remote client needs no Quartz exception
    // class to deserialize it. The message and stack trace are kept, but the original exception
    // type and its cause chain are dropped.
    Exception result = new Exception( source.getMessage() );
    result.setStackTrace( source.getStackTrace() );
    return result;
  }
}
