package com.selnotec.api.agent.scheduler.quartz.v2_2_x;

import com.selnotec.agent.api.AgentException;
import com.selnotec.agent.api.domain.convert.VersionConverter;
import com.selnotec.agent.api.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.api.agent.scheduler.quartz.v2_2_x.listener.QuartzJobListener;
import com.selnotec.api.agent.scheduler.quartz.v2_2_x.listener.QuartzSchedulerListener;
import com.selnotec.api.agent.scheduler.quartz.v2_2_x.listener.QuartzTriggerListener;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.lang.reflect.Field;
import java.util.Collections;

import javax.management.ObjectName;

import org.quartz.CalendarIntervalTrigger;
import org.quartz.CronTrigger;
import org.quartz.DailyTimeIntervalTrigger;
import org.quartz.JobKey;
import org.quartz.ListenerManager;
import org.quartz.Matcher;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.core.QuartzScheduler;
import org.quartz.core.QuartzSchedulerResources;

/**
 * Static helpers for Quartz 2.2.x: listener registration, scheduler MBean name lookup, common
 * event fields and trigger type mapping.
 */
public final class QuartzApiUtils
{
  /** Class logger. */
  private static final Logger log = LoggerFactory.getLogger( QuartzApiUtils.class );


  private QuartzApiUtils()
  {
  }

  /**
   * Registers internal SelnoTec scheduler listeners to the specified Quartz scheduler.
   *
   * @param quartzScheduler the Quartz scheduler to add internal SelnoTec scheduler listeners to.
   */
  public static void registerInternalListeners( QuartzScheduler quartzScheduler )
  {
    // Resolving the name first makes registration fail with AgentException before any listener is
    // added, if the name cannot be obtained.
    ObjectName schedObjectName = getSchedulerObjectName( quartzScheduler );
    ListenerManager listenerManager = quartzScheduler.getListenerManager();

    QuartzSchedulerListener schedulerListener = new QuartzSchedulerListener( quartzScheduler );
    log.debug( "Adding SelnoTec scheduler listener: {} to Quartz scheduler: {}", schedulerListener, schedObjectName );
    listenerManager.addSchedulerListener( schedulerListener );

    QuartzJobListener jobListener = new QuartzJobListener( quartzScheduler );
    log.debug( "Adding SelnoTec job listener: {} to Quartz scheduler: {}", jobListener, schedObjectName );
    // With an empty matcher list, Quartz applies the listener to every job. The same holds for
    // every trigger below.
    listenerManager.addJobListener( jobListener, Collections.<Matcher<JobKey>>emptyList() );

    QuartzTriggerListener triggerListener = new QuartzTriggerListener( quartzScheduler );
    log.debug( "Adding SelnoTec trigger listener: {} to Quartz scheduler: {}", triggerListener, schedObjectName );
    listenerManager.addTriggerListener( triggerListener, Collections.<Matcher<TriggerKey>>emptyList() );
  }

  /**
   * Returns the object name of a managed scheduler.
   *
   * @param quartzScheduler the scheduler to obtain the object name for.
   * @return the object name of a managed scheduler.
   */
  public static ObjectName getSchedulerObjectName( QuartzScheduler quartzScheduler )
  {
    try
    {
      // Obtain JMX object name for given scheduler instance, we need to use a reflection
      // because QuartzScheduler doesn't have a method to obtain the scheduler job object
      // name. We obtain the name of the MBean wrapping Quartz scheduler instance from
      // the QuartzSchedulerResources object assigned to Quartz scheduler instance.

      Class<?> quartzSchedulerClass = quartzScheduler.getClass();
      // "resources" is looked up only on the runtime class of the scheduler. Any reflection
      // failure, including a missing field, ends in AgentException.
      Field resourcesField = quartzSchedulerClass.getDeclaredField( "resources" );
      resourcesField.setAccessible( true );
      QuartzSchedulerResources resources = ( QuartzSchedulerResources ) resourcesField.get( quartzScheduler );

      // A name that cannot be parsed into an ObjectName is also wrapped in AgentException.
      return new ObjectName( resources.getJMXObjectName() );
    }
    catch ( Exception e )
    {
      throw new AgentException( "Cannot obtain object name of the MBean wrapping Quartz scheduler instance: " + quartzScheduler, e );
    }
  }

  /**
   * Prepares a Quartz scheduler event. Sets some common attributes, like the scheduler object name and others.
   *
   * @param schedulerEventType the type of the Quartz scheduler event.
   * @param quartzScheduler    the scheduler associated with the event.
   * @param <T>                a type of the Quartz scheduler event.
   * @return the prepared scheduler event instance, never {@code null}.
   */
  public static <T extends QuartzEvent> T prepareEvent( Class<T> schedulerEventType, QuartzScheduler quartzScheduler )
  {
    try
    {
      // Event types need an accessible no-argument constructor. Any failure to create one is
      // wrapped in AgentException.
      T schedulerEvent = schedulerEventType.newInstance();

      schedulerEvent.setScheduler( quartzScheduler );

      // This repeats the reflective MBean name lookup on every call.
      schedulerEvent.setSchedulerObjectName( getSchedulerObjectName( quartzScheduler ) );
      schedulerEvent.setSchedulerVersion( VersionConverter.INSTANCE.fromString( quartzScheduler.getVersion() ) );
      schedulerEvent.setSchedulerName( quartzScheduler.getSchedulerName() );
      schedulerEvent.setSchedulerInstanceId( quartzScheduler.getSchedulerInstanceId() );

      return schedulerEvent;
    }
    catch ( Exception e )
    {
      throw new AgentException( "Error preparing Quartz scheduler event.", e );
    }
  }

  public static <T extends Trigger> QuartzTriggerType getTriggerType( T quartzTrigger )
  {
    // The first matching check wins. A trigger of any other kind raises AgentException.
    if ( quartzTrigger instanceof SimpleTrigger )
    {
      return QuartzTriggerType.SIMPLE;
    }
    else if ( quartzTrigger instanceof CronTrigger )
    {
      return QuartzTriggerType.CRON;
    }
    else if ( quartzTrigger instanceof CalendarIntervalTrigger )
    {
      return QuartzTriggerType.CALENDAR_INTERVAL;
    }
    else if ( quartzTrigger instanceof DailyTimeIntervalTrigger )
    {
      return QuartzTriggerType.DAILY_TIME_INTERVAL;
    }
    else
    {
      throw new AgentException( "Unrecognized trigger type: " + quartzTrigger );
    }
  }

}
