package com.selnotec.jmx_connector.scheduler.quartz;

import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.core.scheduler.quartz.facade.v1.QuartzSchedulerFacadeV1;
import com.selnotec.core.scheduler.quartz.facade.v2.QuartzSchedulerFacadeV2;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.JmxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out the connectors (the version-specific facades) to the Quartz schedulers of a remote
 * JMX service: {@link QuartzSchedulerFacadeV1} for Quartz 1.x scheduler MBeans,
 * {@link QuartzSchedulerFacadeV2} for 2.x. Every connector holds a JMX connection of its own,
 * which its {@link IQuartzSchedulerConnector#release()} closes.
 */
public final class QuartzSchedulerConnectorFactory
{
  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerConnectorFactory.class );

  private static final String SCHEDULER_MBEAN_CLASS_NAME = "org.quartz.core.QuartzSchedulerMBeanImpl";

  private QuartzSchedulerConnectorFactory()
  {
  }

  /**
   * @return the connector to the scheduler of the connection, or null if the service has no Quartz
   *         scheduler MBean of a supported version under that object name.
   * @throws JmxException if the service cannot be reached.
   */
  public static IQuartzSchedulerConnector createConnector( SchedulerConnection connection, long jmxConnectTimeout )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );
    IQuartzSchedulerConnector connector = null;
    try
    {
      connector = createConnector( jmxConnection, JmxUtils.createObjectName( connection.getSchedulerObjectName() ) );
      return connector;
    }
    finally
    {
      if ( connector == null )
      {
        jmxConnection.close();
      }
    }
  }

  /**
   * @return a connector to each Quartz scheduler MBean of a supported version in the service.
   * @throws JmxException if the service cannot be reached.
   */
  public static Collection<IQuartzSchedulerConnector> createConnectors( RemoteJmxService remoteJmxService, long jmxConnectTimeout )
  {
    List<ObjectName> schedulerMBeanNames = new ArrayList<ObjectName>();
    JmxConnection jmxConnection = JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );
    try
    {
      for ( ObjectInstance instance : jmxConnection.getConnection().queryMBeans( null, null ) )
      {
        if ( SCHEDULER_MBEAN_CLASS_NAME.equals( instance.getClassName() ) )
        {
          schedulerMBeanNames.add( instance.getObjectName() );
        }
      }
    }
    catch ( IOException e )
    {
      throw new JmxException( "Error querying for MBeans.", e );
    }
    finally
    {
      jmxConnection.close();
    }

    List<IQuartzSchedulerConnector> connectors = new ArrayList<IQuartzSchedulerConnector>( schedulerMBeanNames.size() );
    for ( ObjectName schedulerMBeanName : schedulerMBeanNames )
    {
      JmxConnection connectorJmxConnection = JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );
      IQuartzSchedulerConnector connector = createConnector( connectorJmxConnection, schedulerMBeanName );
      if ( connector == null )
      {
        connectorJmxConnection.close();
      }
      else
      {
        connectors.add( connector );
      }
    }
    return connectors;
  }

  private static IQuartzSchedulerConnector createConnector( JmxConnection jmxConnection, ObjectName schedulerMBeanName )
  {
    String version = getSchedulerVersion( jmxConnection.getConnection(), schedulerMBeanName );
    if ( version == null )
    {
      log.info( "No Quartz scheduler: {} found.", schedulerMBeanName );
      return null;
    }

    // "1.8.6" gives V1, "2.2.3" V2; "10.0" neither.
    if ( version.startsWith( "1." ) )
    {
      return new QuartzSchedulerFacadeV1( jmxConnection, schedulerMBeanName );
    }
    if ( version.startsWith( "2." ) )
    {
      return new QuartzSchedulerFacadeV2( jmxConnection, schedulerMBeanName );
    }

    log.warn( "Found Quartz scheduler: {} with unsupported version: {}. Scheduler ignored as it may have incompatible API.",
              schedulerMBeanName, version );
    return null;
  }

  private static String getSchedulerVersion( MBeanServerConnection connection, ObjectName schedulerMBeanName )
  {
    try
    {
      return (String) connection.getAttribute( schedulerMBeanName, "Version" );
    }
    catch ( JMException e )
    {
      // not a scheduler MBean
      return null;
    }
    catch ( IOException e )
    {
      throw new JmxException( "Error reading the version of: " + schedulerMBeanName, e );
    }
  }
}
