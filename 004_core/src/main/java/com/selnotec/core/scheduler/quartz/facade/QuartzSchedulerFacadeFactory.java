package com.selnotec.core.scheduler.quartz.facade;

import com.selnotec.core.scheduler.quartz.facade.v1.QuartzSchedulerFacadeV1;
import com.selnotec.core.scheduler.quartz.facade.v2.QuartzSchedulerFacadeV2;
import com.selnotec.core.util.JmxUtils;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.scheduler.quartz.IQuartzSchedulerConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Chooses the facade class from each scheduler MBean's Version attribute: "1." prefix gives V1,
 * "2." gives V2, and any other version is ignored.
 */
public class QuartzSchedulerFacadeFactory
{
  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerFacadeFactory.class );

  private long jmxConnectTimeout;


  public long getJmxConnectTimeout()
  {
    return jmxConnectTimeout;
  }

  /**
   * Required by Spring, so a context that does not set it fails at startup. It is passed unchanged
   * to JmxUtils.createJmxConnection.
   */
  @Required
  public void setJmxConnectTimeout( long jmxConnectTimeout )
  {
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  /**
   * Creates a list of all Quartz scheduler facades exposed by this JMX service.
   *
   * @param remoteJmxService remote JMX service.
   * @return list of all Quartz scheduler facades exposed by this JMX service.
   */
  public Collection<IQuartzSchedulerConnector> createSchedulerFacades( RemoteJmxService remoteJmxService )
  {
    // This connection only lists the scheduler MBeans and is closed here. Every facade created here
    // holds a connection of its own, which its release() closes.
    JmxConnection jmxConnection = JmxUtils.createJmxConnection( remoteJmxService, jmxConnectTimeout );
    QuartzSchedulerJmxHelper jmxHelper = new QuartzSchedulerJmxHelper( jmxConnection );

    Set<ObjectName> schedObjectNames;
    try
    {
      schedObjectNames = jmxHelper.getSchedulerMBeanNames();
    }
    finally
    {
      jmxConnection.close();
    }
    if ( schedObjectNames.isEmpty() )
    {
      if ( log.isInfoEnabled() )
      {
        log.info( "No Quartz scheduler MBeans found." );
      }

      return Collections.emptyList();
    }

    List<IQuartzSchedulerConnector> schedulerFacades = new ArrayList<IQuartzSchedulerConnector>( schedObjectNames.size() );

    for ( ObjectName schedObjectName : schedObjectNames )
    {
      jmxHelper = new QuartzSchedulerJmxHelper( JmxUtils.createJmxConnection( remoteJmxService, jmxConnectTimeout ) );
      IQuartzSchedulerFacade schedulerFacade = createSchedulerFacade( jmxHelper, schedObjectName );
      // A null facade means an unreadable or unsupported version. Such MBeans are skipped, so the
      // list can be shorter than the set of names.
      if ( schedulerFacade != null )
      {
        schedulerFacades.add( schedulerFacade );
      }
      else
      {
        jmxHelper.getJmxConnection().close();
      }
    }

    return schedulerFacades;
  }

  /**
   * Creates a Quartz scheduler facade for the scheduler at the specified JMX connection.
   *
   * @param connection scheduler JMX connection.
   * @return a Quartz scheduler facade for the scheduler at the specified JMX connection.
   */
  public IQuartzSchedulerConnector createSchedulerFacade( SchedulerConnection connection )
  {
    JmxConnection jmxConnection = JmxUtils.createJmxConnection( connection.getRemoteJmxService(), jmxConnectTimeout );
    QuartzSchedulerJmxHelper jmxHelper = new QuartzSchedulerJmxHelper( jmxConnection );

    IQuartzSchedulerFacade schedulerFacade = null;
    try
    {
      ObjectName schedulerObjectName = new ObjectName( connection.getSchedulerObjectName() );
      // Can return null when the version cannot be read or is unsupported.
      schedulerFacade = createSchedulerFacade( jmxHelper, schedulerObjectName );
      return schedulerFacade;
    }
    catch ( MalformedObjectNameException e )
    {
      throw new QuartzSchedulerFacadeException( "Invalid scheduler object name: " +
        connection.getSchedulerObjectName(), e );
    }
    finally
    {
      // The facade keeps the connection until its release(); without a facade it is closed here.
      if ( schedulerFacade == null )
      {
        jmxConnection.close();
      }
    }
  }

  private IQuartzSchedulerFacade createSchedulerFacade( QuartzSchedulerJmxHelper jmxHelper, ObjectName schedObjectName )
  {
    String schedulerVersion = jmxHelper.getSchedulerVersion( schedObjectName );

    if ( schedulerVersion == null )
    {
      // no readable scheduler version, so not a usable scheduler MBean

      if ( log.isInfoEnabled() )
      {
        log.info( "No Quartz scheduler: {} found using JMX connection: {}", schedObjectName, jmxHelper.getJmxConnection() );
      }

      return null;
    }

    IQuartzSchedulerFacade schedulerFacade = null;
    // The prefix includes the dot, so "1.8.6" gives V1 but "10.0" matches neither branch.
    if ( schedulerVersion.startsWith( "1." ) )
    {
      schedulerFacade =
        new QuartzSchedulerFacadeV1( jmxHelper.getJmxConnection(), schedObjectName );
    }
    else if ( schedulerVersion.startsWith( "2." ) )
    {
      schedulerFacade =
        new QuartzSchedulerFacadeV2( jmxHelper.getJmxConnection(), schedObjectName );
    }
    else
    {
      if ( log.isWarnEnabled() )
      {
        log.warn(
          "Found Quartz scheduler: {} with unsupported version: {}. Scheduler ignored as it may have incompatible API.",
          schedObjectName, schedulerVersion );
      }
    }

    if ( schedulerFacade != null )
    {
      if ( log.isDebugEnabled() )
      {
        log.debug(
          "Found Quartz scheduler: {} with supported version: {}. Created scheduler facade: {}",
          new Object[] { schedObjectName, schedulerVersion, schedulerFacade } );
      }
    }

    return schedulerFacade;
  }
}
