package com.selnotec.api.agent.scheduler.quartz.v2_0_x;

import com.selnotec.agent.api.AgentException;
import com.selnotec.agent.api.domain.convert.VersionConverter;
import com.selnotec.agent.api.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.agent.api.scheduler.quartz.QuartzEvent;
import com.selnotec.api.agent.scheduler.quartz.v2_0_x.listener.QuartzJobListener;
import com.selnotec.api.agent.scheduler.quartz.v2_0_x.listener.QuartzSchedulerListener;
import com.selnotec.api.agent.scheduler.quartz.v2_0_x.listener.QuartzTriggerListener;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.management.ObjectName;

import org.quartz.CalendarIntervalTrigger;
import org.quartz.CronTrigger;
import org.quartz.ListenerManager;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.core.QuartzScheduler;
import org.quartz.core.QuartzSchedulerResources;

/**
 * Utility class that helps to register SelnoTec-specific listeners with the Quartz Scheduler
 * and to obtain additional Quartz Scheduler properties that are not available via QuartzScheduler class.
 */
public final class QuartzApiUtils
{
   private static final Logger log = LoggerFactory.getLogger( QuartzApiUtils.class );

   // prevents instantiation
   private QuartzApiUtils()
   {
   }

   /**
    * Registers the following SelnoTec-specific listeners with the supplied Quartz Scheduler instance:
    * <p/>
    * <ul>
    * <li>An instance of the <code>QuartzSchedulerListener</code> class.</li>
    * <li>An instance of the <code>QuartzJobListener</code> class.</li>
    * <li>An instance of the <code>QuartzTriggerListener</code> class.</li>
    * </ul>
    *
    * @param quartzScheduler Quartz Scheduler with which SelnoTec-specific listeners will be registered.
    */
   public static void registerInternalListeners( QuartzScheduler quartzScheduler )
   {
      // Resolved up front for the log messages. If this fails, nothing has been registered yet.
      ObjectName schedObjectName = getSchedulerObjectName( quartzScheduler );
      ListenerManager listenerManager = quartzScheduler.getListenerManager();

      // register scheduler listener
      QuartzSchedulerListener schedulerListener = new QuartzSchedulerListener( quartzScheduler );
      log.debug( "Adding SelnoTec scheduler listener: {} to Quartz scheduler: {}", schedulerListener, schedObjectName );
      listenerManager.addSchedulerListener( schedulerListener );

      // register job listener
      QuartzJobListener jobListener = new QuartzJobListener( quartzScheduler );
      log.debug( "Adding SelnoTec job listener: {} to Quartz scheduler: {}", jobListener, schedObjectName );
      // With an empty matcher list, Quartz applies its match-everything matcher, so this listener
      // receives events for all jobs.
      listenerManager.addJobListener( jobListener, new ArrayList<>() );

      // register trigger listener
      QuartzTriggerListener triggerListener = new QuartzTriggerListener( quartzScheduler );
      log.debug( "Adding SelnoTec trigger listener: {} to Quartz scheduler: {}", triggerListener, schedObjectName );
      // The same applies to triggers: an empty matcher list covers every trigger.
      listenerManager.addTriggerListener( triggerListener, new ArrayList<>() );
   }

   /**
    * Returns the object name under which the supplied Quartz Scheduler instance is registered with the MBean server.
    *
    * @param quartzScheduler Quartz Scheduler instance.
    * @return a Quartz Scheduler object name.
    */
   public static ObjectName getSchedulerObjectName( QuartzScheduler quartzScheduler )
   {
      // QuartzScheduler does not expose its resources, so the private field is read reflectively.
      // getDeclaredField searches only the runtime class itself, so an instance of a
      // QuartzScheduler subclass fails the lookup. Any failure, including a malformed JMX name,
      // ends in AgentException.
      try
      {
         // 1. Obtain the Class instance for the Quartz scheduler's class.
         Class<?> quartzSchedulerClass = quartzScheduler.getClass();

         // 2. Obtain reference to the resources field declared in the Quartz scheduler class (QuartzScheduler in this case).
         Field resourcesField = quartzSchedulerClass.getDeclaredField( "resources" );

         // 3. Set the resources field to be accessible.
         resourcesField.setAccessible( true );

         // 4. Get the value of the resources field for the provided QuartzScheduler object.
         QuartzSchedulerResources resources = ( QuartzSchedulerResources ) resourcesField.get( quartzScheduler );

         // 5. Create the JMX ObjectName object.
         return new ObjectName( resources.getJMXObjectName() );
      }
      catch ( Exception e )
      {
         throw new AgentException( "Cannot obtain object name of the MBean wrapping Quartz scheduler instance: " + quartzScheduler, e );
      }
   }

   /**
    * Creates and initializes a new Quartz scheduler event instance of the specified sub-type for the supplied Quartz Scheduler instance.
    *
    * @param schedulerEventType sub-class of QuartzEvent to create.
    * @param quartzScheduler    parent Quartz Scheduler instance.
    * @param <T>                sub-class of the QuartzEvent class.
    * @return a new initialized Quartz scheduler event instance.
    */
   public static <T extends QuartzEvent> T prepareEvent( Class<T> schedulerEventType,
                                                         QuartzScheduler quartzScheduler )
   {
      try
      {
         // Class.newInstance needs an accessible no-argument constructor on the event type.
         // Reflection failures and a failing object name lookup are all rethrown as one
         // AgentException.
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
    * Returns the trigger type for the supplied Quartz Trigger instance.
    *
    * @param quartzTrigger Quartz Trigger instance.
    * @param <T>           sub-class of the Quartz Trigger class.
    * @return trigger type.
    */
   public static <T extends Trigger> QuartzTriggerType getTriggerType( T quartzTrigger )
   {
      // Only these three trigger kinds are mapped. Any other Trigger implementation, and null, end
      // in AgentException.
      if ( quartzTrigger instanceof SimpleTrigger )
      {
         return QuartzTriggerType.SIMPLE;
      }

      if ( quartzTrigger instanceof CronTrigger )
      {
         return QuartzTriggerType.CRON;
      }

      if ( quartzTrigger instanceof CalendarIntervalTrigger )
      {
         return QuartzTriggerType.CALENDAR_INTERVAL;
      }

      throw new AgentException( "Unrecognized trigger type: " + quartzTrigger );
   }
}
