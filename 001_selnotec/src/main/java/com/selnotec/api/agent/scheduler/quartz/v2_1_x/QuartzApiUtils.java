package com.selnotec.api.agent.scheduler.quartz.v2_1_x;

import com.selnotec.agent.api.AgentException;
import com.selnotec.agent.api.domain.convert.VersionConverter;
import com.selnotec.agent.api.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.api.agent.scheduler.quartz.v2_1_x.listener.QuartzJobListener;
import com.selnotec.api.agent.scheduler.quartz.v2_1_x.listener.QuartzSchedulerListener;
import com.selnotec.api.agent.scheduler.quartz.v2_1_x.listener.QuartzTriggerListener;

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
 * <p>
 * Contains utility methods the SelnoTec agent uses for Quartz 2.1.x API-related functionality.
 * </p>
 */
public final class QuartzApiUtils
{
  private static final Logger log = LoggerFactory.getLogger( QuartzApiUtils.class );

  /**
   * Constructor.
   */
  private QuartzApiUtils()
  {
  }

  /**
   * Registers SelnoTec-specific scheduler, job and trigger Quartz listeners with the passed Quartz scheduler instance.
   *
   * @param quartzScheduler Quartz scheduler instance to register internal listeners with.
   */
  public static void registerInternalListeners( QuartzScheduler quartzScheduler )
  {
    ObjectName schedObjectName = getSchedulerObjectName( quartzScheduler );
    ListenerManager listenerManager = quartzScheduler.getListenerManager();

    QuartzSchedulerListener schedulerListener = new QuartzSchedulerListener( quartzScheduler );
    log.debug( "Adding SelnoTec scheduler listener: {} to Quartz scheduler: {}", schedulerListener, schedObjectName );
    listenerManager.addSchedulerListener( schedulerListener );

    QuartzJobListener jobListener = new QuartzJobListener( quartzScheduler );
    log.debug( "Adding SelnoTec job listener: {} to Quartz scheduler: {}", jobListener, schedObjectName );
    // An empty matcher list makes Quartz match every job, so this listener sees all job
    // executions. The same applies to triggers below.
    listenerManager.addJobListener( jobListener, Collections.<Matcher<JobKey>>emptyList() );

    QuartzTriggerListener triggerListener = new QuartzTriggerListener( quartzScheduler );
    log.debug( "Adding SelnoTec trigger listener: {} to Quartz scheduler: {}", triggerListener, schedObjectName );
    listenerManager.addTriggerListener( triggerListener, Collections.<Matcher<TriggerKey>>emptyList() );
  }

  /**
   * Returns the MBean name of the MBean wrapping the specified Quartz scheduler instance.
   *
   * @param quartzScheduler Quartz scheduler instance to obtain its owning MBean name of.
   * @return the MBean name of the MBean wrapping the specified Quartz scheduler instance.
   */
  public static ObjectName getSchedulerObjectName( QuartzScheduler quartzScheduler )
  {
    try
    {
      Class<?> quartzSchedulerClass = quartzScheduler.getClass();
      // Reads the private resources field by reflection. The field is looked up on the runtime
      // class itself. Any failure, such as a missing field, denied access or a malformed name,
      // surfaces as AgentException.
      Field resourcesField = quartzSchedulerClass.getDeclaredField( "resources" );
      resourcesField.setAccessible( true );
      QuartzSchedulerResources resources = (QuartzSchedulerResources) resourcesField.get( quartzScheduler );

      // A null or malformed JMX name throws here and is wrapped by the catch below.
      return new ObjectName( resources.getJMXObjectName() );
    }
    catch ( Exception e )
    {
      throw new AgentException( "Cannot obtain object name of the MBean wrapping Quartz scheduler instance: " +
          quartzScheduler, e );
    }
  }

  /**
   * Prepares a scheduler event of the given type for the specified Quartz scheduler. The event is filled in with
   * {@code scheduler}, {@code schedulerObjectName}, {@code schedulerVersion}, {@code schedulerName} and
   * {@code schedulerInstanceId} event fields.
   *
   * @param schedulerEventType event type to construct.
   * @param quartzScheduler Quartz scheduler to prepare the event for.
   * @return the prepared scheduler event.
   */
  public static <T extends QuartzEvent> T prepareEvent( Class<T> schedulerEventType,
                                                        QuartzScheduler quartzScheduler )
  {
    try
    {
      // The event type needs an accessible no-arg constructor. Instantiation failures are wrapped
      // in AgentException.
      T schedulerEvent = schedulerEventType.newInstance();

      schedulerEvent.setScheduler( quartzScheduler );
      // The object name is resolved by reflection again for every event prepared.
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

  /**
   * Returns the {@link QuartzTriggerType} matching the specified instance of {@link Trigger}.
   *
   * @param quartzTrigger Quartz trigger to return the matching trigger type for.
   * @return the {@link QuartzTriggerType} matching the specified instance of {@link Trigger}.
   * @throws AgentException if the specified Quartz trigger is of unknown type.
   */
  public static <T extends Trigger> QuartzTriggerType getTriggerType( T quartzTrigger )
  {
    // Checks run in order and the first match wins. A trigger implementing none of these four
    // interfaces causes an exception.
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

    throw new AgentException( "Unrecognized trigger type: " + quartzTrigger );
  }
}
