package com.selnotec.api.agent.scheduler.quartz.v2_1_x;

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
 * <p>
 * Extends Quartz standard scheduler factory by methods supplementing the standard scheduler factory.
 * </p>
 *
 * @see StdSchedulerFactory
 * @see SchedulerFactory
 */
public class StdSchedulerFactoryExtensions
{
  private static final Logger log = LoggerFactory.getLogger( StdSchedulerFactoryExtensions.class );

  /**
   * Quartz configuration property: {@value}.
   */
  private static final String PROP_JOB_STORE_IS_CLUSTERED = "org.quartz.jobStore.isClustered";


  /**
   * The Quartz scheduler factory this object instance extends.
   */
  private SchedulerFactory schedulerFactory;

  /**
   * Constructor.
   *
   * @param schedulerFactory scheduler factory to decorate.
   */
  public StdSchedulerFactoryExtensions( StdSchedulerFactory schedulerFactory )
  {
    this.schedulerFactory = schedulerFactory;
  }

  /**
   * Checks Quartz config properties valid for Quartz scheduler to be used by SelnoTec. This method may emit warnings
   * if Quartz scheduler config properties not compatible with SelnoTec are detected.
   *
   * @param props Quartz scheduler config properties to check and optionally modify.
   * @return the modified scheduler config properties.
   */
  public Properties checkAndModifyConfigProperties( Properties props )
  {
    StringBuilder propsDump = new StringBuilder();

    // TreeMap sorts keys so the dump is ordered and readable. Keys must be mutually comparable,
    // and only direct entries of props are copied, not its defaults.
    Map<Object, Object> sortedProps = new TreeMap<>( props );
    for ( Map.Entry<Object, Object> entry : sortedProps.entrySet() )
    {
      // mask password values so that they do not end up in the log
      Object value = String.valueOf( entry.getKey() ).toLowerCase().endsWith( "password" ) ? "******" : entry.getValue();
      propsDump.append( entry.getKey() ).append( '=' ).append( value ).append( CommonConst.NL );
    }

    log.info( "Initializing Quartz scheduler factory instance: {} with config properties: {}{}",
            schedulerFactory, CommonConst.NL, propsDump.toString().trim() );

    // The check reads the caller's props. The modification builds a new object, so callers must
    // use the returned value.
    checkConfigProperties( props );
    return modifyConfigProperties( props );
  }

  /**
   * Checks Quartz config properties valid for Quartz scheduler to be used by SelnoTec and logs warnings
   * for detected incompatibilities.
   *
   * @param props Quartz scheduler config properties to check.
   */
  private void checkConfigProperties( Properties props )
  {
    String jmxObjectName = props.getProperty( StdSchedulerFactory.PROP_SCHED_JMX_OBJECT_NAME );
    String instanceId = props.getProperty( StdSchedulerFactory.PROP_SCHED_INSTANCE_ID );
    String instanceIdGeneratorClass = props.getProperty( StdSchedulerFactory.PROP_SCHED_INSTANCE_ID_GENERATOR_CLASS );

    Boolean jobStoreIsClustered = Boolean.FALSE;
    String jobStoreIsClusteredStr = props.getProperty( PROP_JOB_STORE_IS_CLUSTERED );

    if ( jobStoreIsClusteredStr != null )
    {
      // Only "true" in any letter case gives true; values such as "yes" or " true" with spaces
      // give false.
      jobStoreIsClustered = Boolean.parseBoolean( jobStoreIsClusteredStr );
    }

    // Only clustered schedulers without an explicit JMX object name whose instance ID is unset or 'AUTO' are checked.
    if ( jmxObjectName == null && jobStoreIsClustered &&
            ( instanceId == null || "AUTO".equals( instanceId ) ) )
    {
      // Reached only for clustered schedulers with no JMX name and an unset or AUTO instance ID.
      // An unset generator class and an explicit SimpleInstanceIdGenerator both warn; any other
      // generator class passes silently.
      if ( instanceIdGeneratorClass == null )
      {
        log.warn( "Quartz scheduler factory {} is not configured to use particular ID generator " +
                "and defaults to using {}. This default instance ID generator causes the Quartz scheduler JMX object " +
                "name to change upon every Quartz scheduler restart. " +
                "SelnoTec requires the Quartz scheduler JMX object name to remain constant over time. " +
                "For details, please refer to https://www.vendor.example/support/faqs?tag=quartz-scheduler-mbean-name.",
            schedulerFactory, SimpleInstanceIdGenerator.class.getName() );
      }
      else
      {
        if ( SimpleInstanceIdGenerator.class.getName().equals( instanceIdGeneratorClass ) )
        {
          log.warn( "Quartz scheduler factory {} is configured to use {}. This instance ID generator causes the " +
                  "Quartz scheduler JMX object name to change upon every Quartz scheduler restart. " +
                  "SelnoTec requires the Quartz scheduler JMX object name to remain constant over time. " +
                  "For details, please refer to https://www.vendor.example/support/faqs?tag=quartz-scheduler-mbean-name.",
              schedulerFactory, SimpleInstanceIdGenerator.class.getName() );
        }
      }
    }
  }

  /**
   * Automatically modifies certain Quartz scheduler config properties to enhance the integration between
   * Quartz and SelnoTec.
   *
   * @param props Quartz scheduler config properties to modify.
   * @return the modified scheduler config properties.
   */
  private Properties modifyConfigProperties( Properties props )
  {
    // props becomes the defaults of newProps and is never changed. getProperty on newProps falls
    // back to props, but size() and entrySet() see only the entries set here.
    Properties newProps = new Properties( props );

    String jmxExportStr = props.getProperty( StdSchedulerFactory.PROP_SCHED_JMX_EXPORT );

    // Only an absent export flag is auto-set; an explicit value, even "false", is kept.
    if ( jmxExportStr == null )
    {
      IAgent agent = Agent.getInstance();
      Configuration config = agent.getConfiguration();

      // Auto-export depends on the agent setting, so the flag stays unset when that setting is
      // false.
      if ( config.getBoolean( "quartz.scheduler.autoJmxExport" ) )
      {
        log.info( "Setting Quartz configuration property: {} to: {}",
            StdSchedulerFactory.PROP_SCHED_JMX_EXPORT, true );

        newProps.setProperty( StdSchedulerFactory.PROP_SCHED_JMX_EXPORT, Boolean.TRUE.toString() );
      }
      else
      {
        log.info( "Skipped setting of Quartz configuration property: {} " +
                "because {} SelnoTec JVM Agent config property is set to false.",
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
