/*
 * Inspects and adjusts the properties a Quartz StdSchedulerFactory is configured with.
 * checkAndModifyConfigProperties logs a sorted dump with password values masked. It then warns
 * about settings under which the scheduler's JMX object name would change between restarts.
 * Finally it returns a derived Properties object that may switch on JMX export. The caller's
 * Properties object is never changed, because additions go into a new layer that falls back to it.
 */
package com.selnotec.api.agent.scheduler.quartz.v2_2_x;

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

public class StdSchedulerFactoryExtensions
{
  /** Class logger. */
  private static final Logger log = LoggerFactory.getLogger( StdSchedulerFactoryExtensions.class );

  private static final String PROP_JOB_STORE_IS_CLUSTERED = "org.quartz.jobStore.isClustered";

  /**
   * Used only to identify the factory in log messages.
   */
  private SchedulerFactory schedulerFactory;

  public StdSchedulerFactoryExtensions( StdSchedulerFactory schedulerFactory )
  {
    this.schedulerFactory = schedulerFactory;
  }

  public Properties checkAndModifyConfigProperties( Properties props )
  {
    StringBuilder propsDump = new StringBuilder();
    // The TreeMap sorts the entries by key, so the dump comes out in a stable order.
    Map<Object, Object> sortedProps = new TreeMap<Object, Object>( props );
    for ( Map.Entry<Object, Object> entry : sortedProps.entrySet() )
    {
      // mask password values so that they do not end up in the log
      Object value = String.valueOf( entry.getKey() ).toLowerCase().endsWith( "password" ) ? "******" : entry.getValue();
      // The match is case-insensitive on the end of the key. For example, a key ending in PASSWORD
      // prints as ******, while a key ending in passwordFile is shown in full.
      propsDump.append( entry.getKey() ).append( '=' ).append( value ).append( CommonConst.NL );
    }

    // trim drops the trailing line separator added after the last entry.
    log.info( "Initializing Quartz scheduler factory instance: {} with config properties: {}{}",
              schedulerFactory, CommonConst.NL, propsDump.toString().trim() );

    // The checks only log warnings; they never reject or alter the properties.
    checkConfigProperties( props );

    return modifyConfigProperties( props );
  }

  private void checkConfigProperties( Properties props )
  {
    // check the config. parameters and warn about settings that require fixes

    String jmxObjectName = props.getProperty( StdSchedulerFactory.PROP_SCHED_JMX_OBJECT_NAME );
    String instanceId = props.getProperty( StdSchedulerFactory.PROP_SCHED_INSTANCE_ID );
    String instanceIdGeneratorClass = props.getProperty( StdSchedulerFactory.PROP_SCHED_INSTANCE_ID_GENERATOR_CLASS );

    // A missing property counts as not clustered. parseBoolean treats any text other than true, in
    // any case, as false, so yes gives false.
    Boolean jobStoreIsClustered = false;
    String jobStoreIsClusteredStr = props.getProperty( PROP_JOB_STORE_IS_CLUSTERED );
    if ( jobStoreIsClusteredStr != null )
    {
      jobStoreIsClustered = Boolean.parseBoolean( jobStoreIsClusteredStr );
    }

    // Warnings apply only when no JMX object name is set, the job store is clustered, and the
    // instance ID is absent or AUTO. For example, isClustered=true with instanceId=AUTO and no
    // generator class leads to the first warning.
    if ( jmxObjectName == null && jobStoreIsClustered && ( instanceId == null || "AUTO".equals( instanceId ) ) )
    {
      if ( instanceIdGeneratorClass == null )
      {
        log.warn( "Quartz scheduler factory {} is not configured to use particular ID generator and defaults to " +
                  "using {}. This default instance ID generator causes the Quartz scheduler JMX object name to " +
                  "change upon every Quartz scheduler restart. SelnoTec requires the Quartz scheduler JMX " +
                  "object name to remain constant over time. For details, please refer to " +
                  "https://www.scheduler-agent.example/support/faqs?tag=quartz-scheduler-mbean-name.",
          schedulerFactory, SimpleInstanceIdGenerator.class.getName() );
      }
      else if ( SimpleInstanceIdGenerator.class.getName().equals( instanceIdGeneratorClass ) )
      {
        // An explicitly configured SimpleInstanceIdGenerator gets the same warning. Any other
        // generator class passes without one.
        log.warn( "Quartz scheduler factory {} is configured to use {}. This instance ID generator causes " +
                  "the Quartz scheduler JMX object name to change upon every Quartz scheduler restart. SelnoTec requires " +
                  "the Quartz scheduler JMX object name to remain constant over time. For details, " +
                  "please refer to https://www.scheduler-agent.example/support/faqs?tag=quartz-scheduler-mbean-name.",
                  schedulerFactory, SimpleInstanceIdGenerator.class.getName() );
      }
    }
  }

  private Properties modifyConfigProperties( Properties props )
  {
    // create new props with the original props as defaults so that the original props are not modified
    Properties newProps = new Properties( props );

    // Read from the original properties. Any existing value, even false, is kept, and auto-export
    // is skipped.
    String jmxExportStr = props.getProperty( StdSchedulerFactory.PROP_SCHED_JMX_EXPORT );
    if ( jmxExportStr == null )
    {
      IAgent agent = Agent.getInstance();
      Configuration config = agent.getConfiguration();
      // Whether export is switched on when the property is unset depends on the agent
      // configuration flag quartz.scheduler.autoJmxExport.
      if ( config.getBoolean( "quartz.scheduler.autoJmxExport" ) )
      {
        log.info( "Setting Quartz configuration property: {} to: {}", StdSchedulerFactory.PROP_SCHED_JMX_EXPORT, true );
        // Set only on newProps, so the caller's props object keeps its original contents.
        newProps.setProperty( StdSchedulerFactory.PROP_SCHED_JMX_EXPORT, Boolean.TRUE.toString() );
      }
      else
      {
        log.info( "Skipped setting of Quartz configuration property: {} because {} " +
                  "SelnoTec JVM Agent config property is set to false.",
          StdSchedulerFactory.PROP_SCHED_JMX_EXPORT, "quartz.scheduler.autoJmxExport" );
      }
    }
    else
    {
      log.debug( "Skipped setting of Quartz configuration property: {} because it is already set (value: {}).",
        StdSchedulerFactory.PROP_SCHED_JMX_EXPORT, jmxExportStr );
    }

    // Keys from props stay reachable through getProperty and stringPropertyNames on the result,
    // but not through its map view, which holds only the keys set here.
    return newProps;
  }

}
