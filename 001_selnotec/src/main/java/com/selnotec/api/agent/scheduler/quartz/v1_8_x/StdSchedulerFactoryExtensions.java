/*
 * Logs the Quartz configuration with password values masked, warns when a clustered setup may give
 * the scheduler a JMX object name that changes on each restart, and returns properties in which
 * the JMX export flag may be filled in from the agent configuration.
 * checkAndModifyConfigProperties is the only public entry point; it logs the dump, runs the check,
 * then the modification, in that order. The check only logs and never alters the properties.
 */
package com.selnotec.api.agent.scheduler.quartz.v1_8_x;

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
 * Assists with the enhanced configuration of {@link StdSchedulerFactory} instances.
 */
public class StdSchedulerFactoryExtensions
{
  private static final Logger log = LoggerFactory.getLogger( StdSchedulerFactoryExtensions.class );

  private static final String PROP_JOB_STORE_IS_CLUSTERED = "org.quartz.jobStore.isClustered";

  /**
   * Held as the general SchedulerFactory type and used here only to identify the factory in log
   * messages.
   */
  private SchedulerFactory schedulerFactory;


  public StdSchedulerFactoryExtensions( StdSchedulerFactory schedulerFactory )
  {
    this.schedulerFactory = schedulerFactory;
  }

  /**
   * Checks configuration properties to confirm that all required properties are configured.
   * Optionally modifies the properties to ensure they match Agent's configuration.
   *
   * @param props configuration properties.
   * @return Checked configuration properties.
   */
  public Properties checkAndModifyConfigProperties( Properties props )
  {
    StringBuilder propsDump = new StringBuilder();

    // Sorting the keys gives a stable, readable dump; the TreeMap needs mutually comparable keys,
    // normally all Strings, or its constructor throws ClassCastException.
    Map<Object, Object> sortedProps = new TreeMap<Object, Object>( props );
    for ( Map.Entry<Object, Object> entry : sortedProps.entrySet() )
    {
      // mask password values so that they do not end up in the log
      Object value = String.valueOf( entry.getKey() ).toLowerCase().endsWith( "password" ) ? "******" : entry.getValue();
      // The match ignores case, so a key ending in "PASSWORD" or "Password" is masked too.
      propsDump.append( entry.getKey() ).append( '=' ).append( value ).append( CommonConst.NL );
    }

    // The three placeholder values go in an Object array; the NL puts the dump on its own line and
    // trim drops the trailing separator.
    log.info( "Initializing Quartz scheduler factory instance: {} with config properties: {}{}",
            new Object[] { schedulerFactory, CommonConst.NL, propsDump.toString().trim() } );

    checkConfigProperties( props );

    return modifyConfigProperties( props );
  }

  /**
   * Checks Quartz configuration properties for potential issues.
   *
   * @param props Quartz configuration properties.
   */
  private void checkConfigProperties( Properties props )
  {
    String jmxObjectName = props.getProperty( "org.quartz.scheduler.jmx.objectName" );
    String instanceId = props.getProperty( "org.quartz.scheduler.instanceId" );
    String instanceIdGeneratorClass = props.getProperty( "org.quartz.scheduler.instanceIdGenerator.class" );

    // An absent property means not clustered; parseBoolean accepts only "true" in any case, so a
    // value such as "yes" also gives false.
    Boolean jobStoreIsClustered = false;
    String jobStoreIsClusteredStr = props.getProperty( PROP_JOB_STORE_IS_CLUSTERED );
    if ( jobStoreIsClusteredStr != null )
    {
      jobStoreIsClustered = Boolean.parseBoolean( jobStoreIsClusteredStr );
    }

    // All three conditions must hold: no explicit JMX object name, a clustered job store, and an
    // instance ID that is absent or exactly "AUTO" (case-sensitive). Example: isClustered=true,
    // instanceId=AUTO, no objectName and no generator class gives the first warning.
    if ( jmxObjectName == null && jobStoreIsClustered && ( instanceId == null || "AUTO".equals( instanceId ) ) )
    {
      // A configured generator class other than SimpleInstanceIdGenerator produces no warning at
      // all.
      if ( instanceIdGeneratorClass == null )
      {
        log.warn( "Quartz scheduler factory {} is not configured to use particular ID generator and defaults to using {}." +
                " This default instance ID generator causes the Quartz scheduler JMX object name to change upon" +
                " every Quartz scheduler restart. SelnoTec requires the Quartz scheduler JMX object name to remain" +
                " constant over time. For details, please refer to" +
                " https://vendor.example/support/faqs?tag=quartz-scheduler-mbean-name.",
                schedulerFactory, SimpleInstanceIdGenerator.class.getName() );
      }
      else if ( SimpleInstanceIdGenerator.class.getName().equals( instanceIdGeneratorClass ) )
      {
        log.warn( "Quartz scheduler factory {} is configured to use {}." +
                " This instance ID generator causes the Quartz scheduler JMX object name to change upon" +
                " every Quartz scheduler restart. SelnoTec requires the Quartz scheduler JMX object name to remain" +
                " constant over time. For details, please refer to" +
                " https://vendor.example/support/faqs?tag=quartz-scheduler-mbean-name.",
                schedulerFactory, SimpleInstanceIdGenerator.class.getName() );
      }
    }
  }

  /**
   * Modifies values of particular Quartz configuration properties to match SelnoTec JVM Agent configuration.
   *
   * @param props Quartz configuration properties.
   * @return Modified Quartz configuration properties.
   */
  private Properties modifyConfigProperties( Properties props )
  {
    // The original properties become defaults of the new object rather than being copied, so
    // getProperty still finds every original value while only the override is stored directly.
    Properties newProps = new Properties( props );

    // if JMX export is not set, set it to whatever is specified in the Agent config
    String jmxExportStr = props.getProperty( "org.quartz.scheduler.jmx.export" );
    // Only a missing key triggers the default; an empty string counts as already set.
    if ( jmxExportStr == null )
    {
      IAgent agent = Agent.getInstance();
      Configuration config = agent.getConfiguration();

      if ( config.getBoolean( "quartz.scheduler.autoJmxExport" ) )
      {
        log.info( "Setting Quartz configuration property: {} to: {}", "org.quartz.scheduler.jmx.export", true );
        newProps.setProperty( "org.quartz.scheduler.jmx.export", Boolean.TRUE.toString() );
      }
      else
      {
        log.info( "Skipped setting of Quartz configuration property: {} because {} SelnoTec JVM Agent config property is set to false.",
                "org.quartz.scheduler.jmx.export", "quartz.scheduler.autoJmxExport" );
      }
    }
    else
    {
      log.debug( "Skipped setting of Quartz configuration property: {} because it is already set (value: {}).",
              "org.quartz.scheduler.jmx.export", jmxExportStr );
    }

    // The layered object is returned even when nothing was overridden.
    return newProps;
  }
}
