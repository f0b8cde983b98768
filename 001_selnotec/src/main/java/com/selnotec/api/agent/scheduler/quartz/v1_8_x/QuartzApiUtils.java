package com.selnotec.api.agent.scheduler.quartz.v1_8_x;

import com.selnotec.agent.api.AgentException;
import com.selnotec.agent.api.domain.convert.VersionConverter;
import com.selnotec.agent.api.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.api.agent.scheduler.quartz.v1_8_x.listener.QuartzJobListener;
import com.selnotec.api.agent.scheduler.quartz.v1_8_x.listener.QuartzSchedulerListener;
import com.selnotec.api.agent.scheduler.quartz.v1_8_x.listener.QuartzTriggerListener;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.lang.reflect.Field;

import javax.management.ObjectName;

import org.quartz.CronTrigger;
import org.quartz.DateIntervalTrigger;
import org.quartz.NthIncludedDayTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.core.QuartzScheduler;
import org.quartz.core.QuartzSchedulerResources;

/**
 * Utility class with common features common to various SelnoTec support classes for Quartz scheduler.
 */
public final class QuartzApiUtils
{
  private static final Logger log = LoggerFactory.getLogger( QuartzApiUtils.class );


  private QuartzApiUtils() { }

  /**
   * Registers SelnoTec global internal scheduler, job and trigger listeners with the specified Quartz scheduler.
   * These listeners generate Quartz lifecycle events.
   *
   * @param quartzScheduler Quartz scheduler.
   */
  @SuppressWarnings( { "deprecation" } )
  public static void registerInternalListeners( QuartzScheduler quartzScheduler )
  {
    // The name is resolved before any listener is added, so if the lookup fails, none of the three
    // listeners is registered.
    ObjectName schedObjectName = getSchedulerObjectName( quartzScheduler );

    QuartzSchedulerListener schedulerListener = new QuartzSchedulerListener( quartzScheduler );
    log.debug( "Adding SelnoTec scheduler listener: {} to Quartz scheduler: {}", schedulerListener, schedObjectName );

    quartzScheduler.addSchedulerListener( schedulerListener );

    QuartzJobListener jobListener = new QuartzJobListener( quartzScheduler );
    log.debug( "Adding SelnoTec job listener: {} to Quartz scheduler: {}", jobListener, schedObjectName );

    quartzScheduler.addGlobalJobListener( jobListener );

    QuartzTriggerListener triggerListener = new QuartzTriggerListener( quartzScheduler );
    log.debug( "Adding SelnoTec trigger listener: {} to Quartz scheduler: {}", triggerListener, schedObjectName );

    quartzScheduler.addGlobalTriggerListener( triggerListener );
  }

  /**
   * Returns the object name of the MBean wrapping the specified Quartz scheduler instance.
   *
   * @param quartzScheduler Quartz scheduler instance.
   * @return Object name of the MBean wrapping the specified Quartz scheduler instance.
   */
  public static ObjectName getSchedulerObjectName( QuartzScheduler quartzScheduler )
  {
    try
    {
      // get a private field with the scheduler resources
      Class<?> quartzSchedulerClass = quartzScheduler.getClass();

      // getDeclaredField searches only the exact runtime class. For a QuartzScheduler subclass the
      // field is not found, and the NoSuchFieldException surfaces as an AgentException.
      Field resourcesField = quartzSchedulerClass.getDeclaredField( "resources" );
      // The field is private, so access must be forced. Any failure here, including a security
      // check, is wrapped in the AgentException below.
      resourcesField.setAccessible( true );

      QuartzSchedulerResources resources = ( QuartzSchedulerResources ) resourcesField.get( quartzScheduler );

      // A null or malformed JMX name string also ends in the catch block below, never in a null
      // return.
      return new ObjectName( resources.getJMXObjectName() );
    }
    catch ( Exception e )
    {
      throw new AgentException( "Cannot obtain object name of the MBean wrapping Quartz scheduler instance: " + quartzScheduler, e );
    }
  }

  /**
   * Creates a new instance of scheduler event of the specified type and sets its properties.
   *
   * @param schedulerEventType  scheduler event type.
   * @param quartzScheduler Quartz scheduler.
   * @return A new instance of scheduler event of the specified type.
   */
  public static <T extends QuartzEvent> T prepareEvent( Class<T> schedulerEventType, QuartzScheduler quartzScheduler )
  {
    try
    {
      // The event type needs an accessible no-arg constructor. Any failure in this block,
      // including the reflective name lookup, is rethrown as an AgentException.
      T schedulerEvent = schedulerEventType.newInstance();
      schedulerEvent.setScheduler( quartzScheduler );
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
   * Returns the Quartz trigger type of the specified Quartz trigger.
   *
   * @param quartzTrigger Quartz trigger.
   * @return The Quartz trigger type of the specified Quartz trigger.
   */
  public static <T extends Trigger> QuartzTriggerType getTriggerType( T quartzTrigger )
  {
    // The first matching instanceof wins, so a subclass of one of these trigger classes is
    // reported as that class's type.
    if ( quartzTrigger instanceof SimpleTrigger )
    {
      return QuartzTriggerType.SIMPLE;
    }
    else if ( quartzTrigger instanceof CronTrigger )
    {
      return QuartzTriggerType.CRON;
    }
    else if ( quartzTrigger instanceof DateIntervalTrigger )
    {
      return QuartzTriggerType.DATE_INTERVAL;
    }
    else if ( quartzTrigger instanceof NthIncludedDayTrigger )
    {
      return QuartzTriggerType.NTH_INCLUDED_DAY;
    }
    else
    {
      // must not happen
      throw new AgentException( "Unrecognized trigger type: " + quartzTrigger );
    }
  }
}
