package com.selnotec.api.agent.scheduler.quartz.v2_0_x;

import com.selnotec.agent.Agent;
import com.selnotec.agent.IAgent;
import com.selnotec.agent.api.common.CommonConst;
import com.selnotec.agent.api.common.config.Configuration;

import ext.org.slf4j.Logger;
import ext.org.slf4j.LoggerFactory;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.simpl.SimpleInstanceIdGenerator;

/**
 * This class supports configuration of the standard Quartz scheduler factory.
 */
public class StdSchedulerFactoryExtensions
{
   private static final Logger log = LoggerFactory.getLogger( StdSchedulerFactoryExtensions.class );

   /**
    * <tt>org.quartz.jobStore.isClustered</tt> Quartz configuration property name.
    */
   private static final String PROP_JOB_STORE_IS_CLUSTERED = "org.quartz.jobStore.isClustered";

   private SchedulerFactory schedulerFactory;

   public StdSchedulerFactoryExtensions( StdSchedulerFactory schedulerFactory )
   {
      this.schedulerFactory = schedulerFactory;
   }

   /**
    * Dumps and validates the Quartz scheduler factory configuration properties. Also adjusts some of the properties
    * in a best-effort manner so that SelnoTec can work with the configured Quartz scheduler instances.
    *
    * @param props Quartz scheduler factory configuration properties.
    * @return a new set of properties that are to be used to configure the Quartz scheduler factory.
    */
   public Properties checkAndModifyConfigProperties( Properties props )
   {
      StringBuilder propsDump = new StringBuilder();

      // Copied into a TreeMap only to log the properties sorted by key. props itself is neither
      // reordered nor changed.
      Map<Object, Object> sortedProps = new TreeMap<Object, Object>( props );
      for ( Map.Entry<Object, Object> entry : sortedProps.entrySet() )
      {
         // mask password values so that they do not end up in the log
         Object value = String.valueOf( entry.getKey() ).toLowerCase().endsWith( "password" ) ? "******" : entry.getValue();
         propsDump.append( entry.getKey() ).append( '=' ).append( value ).append( CommonConst.NL );
      }

      // trim drops the line separator appended after the last property.
      log.info( "Initializing Quartz scheduler factory instance: {} with config properties: {}{}", new Object[] { schedulerFactory, CommonConst.NL, propsDump.toString().trim() } );

      // The checks only log warnings and never reject the configuration.
      checkConfigProperties( props );

      return modifyConfigProperties( props );
   }

   //
   // Private helper methods.
   //

   /**
    * Checks the Quartz scheduler factory configuration properties.
    *
    * @param props Quartz scheduler factory configuration properties.
    */
   private void checkConfigProperties( Properties props )
   {
      // When the JMX object name is set explicitly, the generator check below is skipped, because
      // the name then does not depend on the instance id.
      String jmxObjectName = props.getProperty( StdSchedulerFactory.PROP_SCHED_JMX_OBJECT_NAME );
      String instanceId = props.getProperty( StdSchedulerFactory.PROP_SCHED_INSTANCE_ID );
      String instanceIdGeneratorClass = props.getProperty( StdSchedulerFactory.PROP_SCHED_INSTANCE_ID_GENERATOR_CLASS );

      // A missing value means not clustered. parseBoolean yields true only for "true" in any
      // letter case, so a value such as "yes" also counts as not clustered.
      Boolean jobStoreIsClustered = false;

      String jobStoreIsClusteredStr = props.getProperty( PROP_JOB_STORE_IS_CLUSTERED );
      if ( jobStoreIsClusteredStr != null )
      {
         jobStoreIsClustered = Boolean.parseBoolean( jobStoreIsClusteredStr );
      }

      // when an explicit JMX object name is not specified AND the job store is clustered AND
      // instance id is not specified or is set to AUTO then inspect the instance ID generator
      if ( jmxObjectName == null && jobStoreIsClustered && ( instanceId == null || StdSchedulerFactory.AUTO_GENERATE_INSTANCE_ID.equals( instanceId ) ) )
      {
         // A custom generator class other than SimpleInstanceIdGenerator passes without a warning.
         if ( instanceIdGeneratorClass == null )
         {
            // if the instanceIdGeneratorClass is not specified then the default instance id generator is SimpleInstanceIdGenerator
            // and that simple instance id generator causes the JMX object name of the Quartz scheduler MBean to change upon every restart
            // of the scheduler

            log.warn( "Quartz scheduler factory {} is not configured to use particular ID generator and defaults to using {}. This default instance ID generator " +
                      "causes the Quartz scheduler JMX object name to change upon every Quartz scheduler restart. " +
                      "SelnoTec requires the Quartz scheduler JMX object name to remain constant over time. " +
                      "For details, please refer to https://www.vendor.example/support/faqs?tag=quartz-scheduler-mbean-name.",
                      schedulerFactory, SimpleInstanceIdGenerator.class.getName() );
         }
         else
         {
            if ( SimpleInstanceIdGenerator.class.getName().equals( instanceIdGeneratorClass ) )
            {
               log.warn( "Quartz scheduler factory {} is configured to use {}. This instance ID generator causes the Quartz scheduler JMX object name " +
                         "to change upon every Quartz scheduler restart. " +
                         "SelnoTec requires the Quartz scheduler JMX object name to remain constant over time. " +
                         "For details, please refer to https://www.vendor.example/support/faqs?tag=quartz-scheduler-mbean-name.",
                         schedulerFactory, SimpleInstanceIdGenerator.class.getName() );
            }
         }
      }
   }

   /**
    * Adjusts the Quartz scheduler factory configuration properties in a best-effort manner so that SelnoTec can work
    * with the configured Quartz scheduler instances.
    *
    * @param props Quartz scheduler factory configuration properties.
    * @return a new set of properties that are to be used to configure the Quartz scheduler factory.
    */
   private Properties modifyConfigProperties( Properties props )
   {
      // props becomes the defaults of newProps rather than copied entries. getProperty and
      // stringPropertyNames still see them, while get, keySet, entrySet and size see only values
      // set here. The caller's props is left unchanged.
      Properties newProps = new Properties( props );

      // if the JMX export property is not specified, enable it automatically
      // unless disabled by the agent configuration

      String jmxExportStr = props.getProperty( StdSchedulerFactory.PROP_SCHED_JMX_EXPORT );
      // Any explicit value, including "false", is kept as configured. Only an absent property is
      // filled in.
      if ( jmxExportStr == null )
      {
         IAgent agent = Agent.getInstance();
         Configuration config = agent.getConfiguration();
         if ( config.getBoolean( "quartz.scheduler.autoJmxExport" ) )
         {
            log.info( "Setting Quartz configuration property: {} to: {}", StdSchedulerFactory.PROP_SCHED_JMX_EXPORT, true );
            // Set on newProps only, where it shadows nothing because props has no value for this
            // key.
            newProps.setProperty( StdSchedulerFactory.PROP_SCHED_JMX_EXPORT, Boolean.TRUE.toString() );
         }
         else
         {
            log.info( "Skipped setting of Quartz configuration property: {} because {} SelnoTec JVM Agent config property is set to false.",
                      StdSchedulerFactory.PROP_SCHED_JMX_EXPORT, "quartz.scheduler.autoJmxExport" );
         }
      }
      else
      {
         log.debug( "Skipped setting of Quartz configuration property: {} because it is already set (value: {}).",
                    StdSchedulerFactory.PROP_SCHED_JMX_EXPORT, jmxExportStr );
      }

      return newProps;
   }
}
