/*
 * Lists and controls schedulers reached over remote JMX, currently only Quartz ones.
 * Single-scheduler operations branch on the connection's scheduler type. For Quartz they build a
 * fresh connector through the connector factory with the injected connect timeout, make one call,
 * and release the connector in a finally block. Other types are only logged, and getScheduler then
 * returns null. Schedulers that are read get a monitoring URL expanded from a template with the
 * connection id. Passwords are masked on a copy of the JMX service before it is logged or put into
 * an exception message, and the setters marked required are injected before any of this runs.
 */
package com.selnotec.core.scheduler.common;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.text.MacroExpander;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.IAgentService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.Authentication;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.Scheduler;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzScheduler;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.JmxException;
import com.selnotec.jmx_connector.JmxServiceUrlUtils;
import com.selnotec.jmx_connector.scheduler.quartz.IQuartzSchedulerConnector;
import com.selnotec.jmx_connector.scheduler.quartz.QuartzSchedulerConnectorFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * <p>Implementation of the {@link com.selnotec.core.scheduler.common.ICommonSchedulerService ICommonSchedulerService} interface.</p>
 *
 */
public class CommonSchedulerService
  extends AbstractService
  implements ICommonSchedulerService
{
  private static final Logger log = LoggerFactory.getLogger( CommonSchedulerService.class );

  /**
   * Timeout handed to the connector factory, both when one connector is created for a connection
   * and when connectors are created for every scheduler of a service.
   */
  private long jmxConnectTimeout;

  /**
   * Expanded by getMonitoringUrlForScheduler with a MacroExpander built on '%' and a single macro,
   * connectionId.
   */
  private String quartzSchedulerMonitoringUrlTemplate;

  /**
   * Not read by any method here; it is protected and injected through its required setter.
   */
  protected IAuditTrailService auditTrailService;

  /**
   * Used by isPublicApiReady to look up the agent's registration of a scheduler.
   */
  protected IAgentService agentService;

  @Required
  public void setAuditTrailService( IAuditTrailService auditTrailService )
  {
    this.auditTrailService = auditTrailService;
  }

  @Required
  public void setAgentService( IAgentService agentService )
  {
    this.agentService = agentService;
  }

  public long getJmxConnectTimeout()
  {
    return jmxConnectTimeout;
  }

  @Required
  public void setJmxConnectTimeout( long jmxConnectTimeout )
  {
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  public String getQuartzSchedulerMonitoringUrlTemplate()
  {
    return quartzSchedulerMonitoringUrlTemplate;
  }

  @Required
  public void setQuartzSchedulerMonitoringUrlTemplate( String quartzSchedulerMonitoringUrlTemplate )
  {
    this.quartzSchedulerMonitoringUrlTemplate = quartzSchedulerMonitoringUrlTemplate;
  }

  @Override
  public boolean canConnect( RemoteJmxService remoteJmxService, long timeout )
  {
    // Uses the caller's timeout, not jmxConnectTimeout; a JmxException means false, and the
    // finally block closes the connection on both outcomes.
    JmxConnection jmxConnection = JmxConnection.forRemoteService( remoteJmxService, timeout );
    try
    {
      jmxConnection.getConnection();
      return true;
    }
    catch ( JmxException e )
    {
      return false;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public RemoteJmxService blankAuthPassword( RemoteJmxService remoteJmxService )
  {
    // Masks the result of copyTo into a new RemoteJmxService, and that result is what is returned
    // and logged.
    RemoteJmxService copy = (RemoteJmxService)remoteJmxService.copyTo( new RemoteJmxService() );
    if ( copy.getAuthentication() != null )
    {
      Authentication auth = copy.getAuthentication();
      // Masked when either credential is present: username "admin" with a blank password becomes
      // "<hidden>", while an authentication with both blank keeps its password value.
      if ( StringUtils.isNotBlank( auth.getUsername() ) || StringUtils.isNotBlank( auth.getPassword() ) )
      {
        auth.setPassword( "<hidden>" );
      }
    }
    return copy;
  }

  @Override
  public boolean schedulerExists( SchedulerConnection connection )
  {
    try
    {
      // A ServiceException, such as the one raised when the factory finds no connector, counts as
      // absent like a JmxException. An unsupported type returns null without throwing, so it
      // yields true.
      getScheduler( connection );
    }
    catch ( JmxException je )
    {
      return false;
    }
    catch ( ServiceException se )
    {
      return false;
    }

    return true;
  }

  @Override
  public List<? extends Scheduler> getSchedulers( SchedulerType schedulerType, RemoteJmxService remoteJmxService )
  {
    List<Scheduler> schedulers = new ArrayList<Scheduler>();

    // Any other type throws before sorting or logging.
    if ( schedulerType == SchedulerType.QUARTZ )
    {
      schedulers.addAll( getQuartzSchedulers( remoteJmxService ) );
    }
    else
    {
      throw new ServiceException( "Unexpected scheduler type: " + schedulerType );
    }

    // Sorting happens after collection, so the caller always gets the list ordered by object name.
    sortSchedulers( schedulers );

    if ( log.isDebugEnabled() )
    {
      // The masked copy is only built when debug logging is on.
      log.debug( "Returning {} schedulers for JMX service: {}", schedulers.size(), blankAuthPassword( remoteJmxService ) );
    }

    return schedulers;
  }

  @Override
  public <T extends Scheduler> T getScheduler( SchedulerConnection connection )
  {
    if ( connection.getSchedulerType() == SchedulerType.QUARTZ )
    {
      // A new connector per call; the finally block releases it even when getScheduler or
      // setMonitoringUrl throws.
      IQuartzSchedulerConnector connector = createQuartzSchedulerConnector( connection );
      try
      {
        // Unchecked cast to the caller's T, so a mismatched T fails with a ClassCastException
        // where the caller uses the result.
        T scheduler = (T)connector.getScheduler();
        // This is null for connections without an id, and the exception from an unexpected type
        // cannot occur on this Quartz branch.
        scheduler.setMonitoringUrl( getMonitoringUrlForScheduler( connection ) );
        return scheduler;
      }
      finally
      {
        connector.release();
      }
    }
    else
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Scheduler: {} at JMX service URL: {} is of unsupported type: {}",
          connection.getSchedulerObjectName(),
          getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ),
          connection.getSchedulerType() );
      }
    }

    // Reached only when the type is not QUARTZ.
    return null;
  }

  @Override
  public void startScheduler( SchedulerConnection connection )
  {
    if ( connection.getSchedulerType() == SchedulerType.QUARTZ )
    {
      IQuartzSchedulerConnector connector = createQuartzSchedulerConnector( connection );
      try
      {
        // One call per connector; the release below still runs if start throws.
        connector.start();
      }
      finally
      {
        connector.release();
      }
    }
    else
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Scheduler: {} at JMX service URL: {} is of unsupported type: {}",
                    connection.getSchedulerObjectName(),
                    getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ),
                    connection.getSchedulerType() );
      }
    }
  }

  @Override
  public void pauseScheduler( SchedulerConnection connection )
  {
    if ( connection.getSchedulerType() == SchedulerType.QUARTZ )
    {
      IQuartzSchedulerConnector connector = createQuartzSchedulerConnector( connection );
      try
      {
        // Same create, call and release sequence as startScheduler.
        connector.pause();
      }
      finally
      {
        connector.release();
      }
    }
    else
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Scheduler: {} at JMX service URL: {} is of unsupported type: {}",
                    connection.getSchedulerObjectName(),
                    getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ),
                    connection.getSchedulerType() );
      }
    }
  }

  @Override
  public void stopScheduler( SchedulerConnection connection )
  {
    if ( connection.getSchedulerType() == SchedulerType.QUARTZ )
    {
      IQuartzSchedulerConnector connector = createQuartzSchedulerConnector( connection );
      try
      {
        // Same create, call and release sequence as startScheduler.
        connector.stop();
      }
      finally
      {
        connector.release();
      }
    }
    else
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Scheduler: {} at JMX service URL: {} is of unsupported type: {}",
                    connection.getSchedulerObjectName(),
                    getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ),
                    connection.getSchedulerType() );
      }
    }
  }

  @Override
  public String getSchedulerHost( RemoteJmxService remoteJmxService )
  {
    // The explicit host wins; only when it is null is the host parsed out of the service URL.
    return remoteJmxService.getHost() == null ? JmxServiceUrlUtils.getHostFromServiceUrl( remoteJmxService.getServiceUrl() ) : remoteJmxService.getHost();
  }

  @Override
  public Integer getSchedulerPort( RemoteJmxService remoteJmxService )
  {
    // Same precedence as getSchedulerHost: the explicit port first, else the port parsed from the
    // service URL.
    return remoteJmxService.getPort() == null ? JmxServiceUrlUtils.getPortFromServiceUrl( remoteJmxService.getServiceUrl() ) : remoteJmxService.getPort();
  }

  @Override
  public String getSchedulerJmxServiceUrl( RemoteJmxService remoteJmxService )
  {
    // Opposite precedence to host and port: an explicit service URL is returned as is, otherwise
    // one is built from protocol, host and port.
    return remoteJmxService.getServiceUrl() == null ?
        JmxServiceUrlUtils.createServiceUrl( remoteJmxService.getProtocol(), remoteJmxService.getHost(), remoteJmxService.getPort() ).toString() : remoteJmxService.getServiceUrl();
  }

  @Override
  public String getJmxServiceUrl( RemoteJmxService remoteJmxService )
  {
    // Same value as getSchedulerJmxServiceUrl.
    return getSchedulerJmxServiceUrl( remoteJmxService );
  }

  /**
   * Returns true if the scheduler of the connection is registered with the agent of its JVM, so
   * that the agent's public API (e.g. runs by one-off platform triggers) serves it.
   *
   * @param connection connection to a scheduler
   * @return true if the agent's public API is ready for the scheduler
   */
  protected boolean isPublicApiReady( SchedulerConnection connection )
  {
    // Keyed by JMX service, scheduler type and object name; any non-null info counts as
    // registered.
    return agentService.getRegisteredSchedulerInfo( connection.getRemoteJmxService(), connection.getSchedulerType(),
                                                    connection.getSchedulerObjectName() ) != null;
  }

  /**
   * Returns a new {@code IQuartzSchedulerConnector} instance for the specified JMX service and scheduler object name.
   *
   * @param connection connection instance
   * @return the {@link IQuartzSchedulerConnector} instance
   */
  protected IQuartzSchedulerConnector createQuartzSchedulerConnector( SchedulerConnection connection )
  {
    // Uses the injected jmxConnectTimeout rather than a per-call timeout.
    IQuartzSchedulerConnector connector = QuartzSchedulerConnectorFactory.createConnector(
        connection,
        jmxConnectTimeout );

    RemoteJmxService remoteJmxService = connection.getRemoteJmxService();

    if ( connector == null )
    {
      // A null connector becomes a ServiceException, which schedulerExists turns into false; the
      // message shows the masked JMX service.
      throw new ServiceException( "No Quartz scheduler with object name: " + connection.getSchedulerObjectName() + " found in JMX service: " + blankAuthPassword( remoteJmxService ) );
    }

    if ( log.isDebugEnabled() )
    {
      log.debug( "Returning Quartz scheduler connector: {} for JMX service: {} and object name: {}",
          connector, blankAuthPassword( remoteJmxService ), connection.getSchedulerObjectName() );
    }

    return connector;
  }

  /**
   * Null-safely sorts the schedulers by name.
   *
   * @param schedulers list of schedulers to sort
   */
  protected void sortSchedulers( List<Scheduler> schedulers )
  {
    // Sorts the given list in place by object name, comparing with the US locale; nulls are left
    // to CommonUtils.safeCompare.
    Collections.sort( schedulers, new Comparator<Scheduler>()
    {
      @Override
      public int compare( Scheduler o1, Scheduler o2 )
      {
        return CommonUtils.safeCompare( o1.getObjectName(), o2.getObjectName(), Locale.US );
      }
    } );
  }

  /**
   * Null-safely sorts the specified job data map by names of the entries in descending order.
   *
   * @param jobDataMap job data map to sort
   */
  protected void sortJobDataMap( QuartzJobDataMap jobDataMap )
  {
    Collections.sort( jobDataMap.getEntry(), new Comparator<QuartzJobDataMapEntry>()
    {
      @Override
      public int compare( QuartzJobDataMapEntry entry1, QuartzJobDataMapEntry entry2 )
      {
        // Negating the ascending comparison gives descending order, for example names "a" and "b"
        // end up as "b" then "a". No locale is passed here, unlike sortSchedulers.
        return -CommonUtils.safeCompare( entry1.getName(), entry2.getName() );
      }
    } );
  }

  /**
   * Returns the monitoring URL for the specified scheduler connection.
   *
   * @param connection the scheduler connection
   * @return the monitoring URL for the specified scheduler connection or {@code null} when this is a transient connection
   * @throws ServiceException when an error occurs generating the URL
   */
  protected String getMonitoringUrlForScheduler( SchedulerConnection connection )
  {
    if ( connection.getId() == null )
    {
      // Monitoring URL is only available for persistent connections.
      return null;
    }

    SchedulerType schedulerType = connection.getSchedulerType();

    switch ( schedulerType )
    {
      case QUARTZ:
      {
        // The injected template; only Quartz connections have one.
        String monitoringUrlTemplate = quartzSchedulerMonitoringUrlTemplate;

        MacroExpander expander = new MacroExpander( '%' );
        Map<String, Object> macros = new HashMap<String, Object>();

        try
        {
          // The id is URL-encoded as UTF-8 so characters such as spaces or '&' cannot break the
          // URL; an id of 42 simply becomes "42".
          macros.put( "connectionId", URLEncoder.encode( connection.getId().toString(), "UTF-8" ) );
          return expander.expandMacros( monitoringUrlTemplate, macros );
        }
        catch ( UnsupportedEncodingException e )
        {
          // This should never happen.
          throw new ServiceException( "Error URL encoding scheduler monitoring URL parameters.", e );
        }
      }

      // Reached for any type other than QUARTZ, even after the id check passed.
      default:
      {
        throw new ServiceException( "Unexpected scheduler type: " + schedulerType );
      }
    }
  }

  /**
   * Returns all Quartz schedulers available via the specified remote JMX service.
   *
   * @param remoteJmxService remote JMX service
   * @return all Quartz schedulers available via the specified remote JMX service
   */
  private List<QuartzScheduler> getQuartzSchedulers( RemoteJmxService remoteJmxService )
  {
    List<QuartzScheduler> schedulers = new ArrayList<QuartzScheduler>();
    // Each connector returned here yields one scheduler in the loop below.
    Collection<IQuartzSchedulerConnector> connectors = QuartzSchedulerConnectorFactory.createConnectors(
      remoteJmxService,
      jmxConnectTimeout );

    // Every connector is released in a finally block once the schedulers have been read, even when
    // reading one fails. The list is not sorted here; getSchedulers sorts it.
    try
    {
      // If reading one scheduler throws, the exception propagates after the release loop and no
      // partial list is returned.
      for ( IQuartzSchedulerConnector connector : connectors )
      {
        QuartzScheduler scheduler = connector.getScheduler();
        schedulers.add( scheduler );
      }
    }
    finally
    {
      for ( IQuartzSchedulerConnector connector : connectors )
      {
        connector.release();
      }
    }

    return schedulers;
  }

}
