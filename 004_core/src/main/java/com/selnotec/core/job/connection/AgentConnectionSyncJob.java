/*
 * Pushes the registered scheduler and cluster connections to every registered remote JMX service
 * that can be reached and whose agent reports ready. executeJob loads the filtered connection list
 * once and the JMX services once, then hands the same list to synchronizeConnections for each
 * service in turn. Each service is handled on its own: a failure with one is logged and the loop
 * moves on to the next, while a JobInterruptedException stops the whole run. The three services
 * are looked up by bean name through getService on every use.
 */
package com.selnotec.core.job.connection;

import com.selnotec.common.CommonConst;
import com.selnotec.core.IAgentService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.job.InternalJob;
import com.selnotec.core.job.JobInterruptedException;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.domain.model.connection.ClusterConnection;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.system.DataSynchronizationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SelnoTec Agent job that synchronizes the registered scheduler and cluster connections with each registered
 * remote JMX service whose SelnoTec JVM Agent is ready.
 */
@DisallowConcurrentExecution
public class AgentConnectionSyncJob extends InternalJob
{
  private static final Logger log = LoggerFactory.getLogger( AgentConnectionSyncJob.class );

  public static final String JOB_GROUP_NAME = "agent";
  public static final String JOB_NAME = AgentConnectionSyncJob.class.getSimpleName();

  /**
   * These three bean names are injected through the setters and resolved by the matching
   * get...Service methods; all must be set before executeJob runs.
   */
  private String agentServiceBeanName;

  private String commonSchedulerServiceBeanName;

  private String connectionManagementServiceBeanName;

  public void setAgentServiceBeanName( String agentServiceBeanName )
  {
    this.agentServiceBeanName = agentServiceBeanName;
  }

  public void setCommonSchedulerServiceBeanName( String commonSchedulerServiceBeanName )
  {
    this.commonSchedulerServiceBeanName = commonSchedulerServiceBeanName;
  }

  public void setConnectionManagementServiceBeanName( String connectionManagementServiceBeanName )
  {
    this.connectionManagementServiceBeanName = connectionManagementServiceBeanName;
  }

  @Override
  protected void executeJob( JobExecutionContext context ) throws JobExecutionException
  {
    // get the list of all registered connections
    List<Connection> connections = getRegisteredConnections();

    // get all registered remote JMX services
    Collection<RemoteJmxService> jmxServices = getRegisteredRemoteJmxServices();

    // synchronize the connections with each remote JMX service
    for ( RemoteJmxService remoteJmxService : jmxServices )
    {
      // Checked between services, so an interruption request is honoured before work on the next
      // service begins.
      maybeInterrupt();

      synchronizeConnections( remoteJmxService, connections );
    }
  }

  private IAgentService getAgentService() throws JobExecutionException
  {
    return getService( agentServiceBeanName, IAgentService.class );
  }

  private ICommonSchedulerService getCommonSchedulerService() throws JobExecutionException
  {
    return getService( commonSchedulerServiceBeanName, ICommonSchedulerService.class );
  }

  private IConnectionManagementService getConnectionManagementService() throws JobExecutionException
  {
    return getService( connectionManagementServiceBeanName, IConnectionManagementService.class );
  }

  /**
   * Keeps only SchedulerConnection and ClusterConnection instances, in the order the service
   * returns them, and drops any other type. The type argument T is not checked at run time, so the
   * instanceof tests are the only filter. An empty result still leads to a sync call with an empty
   * list for each ready service.
   */
  private <T extends Connection> List<T> getRegisteredConnections() throws JobExecutionException
  {
    IConnectionManagementService connectionManagementService = getConnectionManagementService();

    List<T> result = new ArrayList<T>();

    for ( T connection : connectionManagementService.<T>getAllConnections() )
    {
      if ( connection instanceof SchedulerConnection )
      {
        result.add( connection );
      }
      else if ( connection instanceof ClusterConnection )
      {
        result.add( connection );
      }
    }

    return result;
  }

  private Collection<RemoteJmxService> getRegisteredRemoteJmxServices() throws JobExecutionException
  {
    IConnectionManagementService connectionManagementService = getConnectionManagementService();
    return connectionManagementService.getAllRemoteJmxServices();
  }

  /**
   * Syncs one service only after two gates pass: canConnect, then isAgentReady. A failed gate logs
   * at debug level and returns without synchronizing that service.
   */
  private <T extends Connection> void synchronizeConnections( RemoteJmxService remoteJmxService,
                                                             List<T> connections )
  {
    try
    {
      ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

      IConnectionManagementService connectionManagementService = getConnectionManagementService();

      if ( connectionManagementService.canConnect( remoteJmxService ) )
      {
        IAgentService agentService = getAgentService();

        if ( agentService.isAgentReady( remoteJmxService ) )
        {
          // Last interruption check before the synchronization call, which is the step that
          // inserts, updates or deletes connections.
          maybeInterrupt();

          log.info( "Synchronizing connections with JMX service: {}",
                    commonSchedulerService.getJmxServiceUrl( remoteJmxService ) );

          // The result carries the inserted, updated and deleted counts for this service, which
          // are logged next.
          DataSynchronizationResult result = connectionManagementService.synchronizeConnections( remoteJmxService, connections );

          log.info( "Successfully finished synchronizing connections with JMX service: {}. " +
                    "Statistics:" + CommonConst.NL +
                    "New connections: {}" + CommonConst.NL +
                    "Updated connections: {}" + CommonConst.NL +
                    "Removed connections: {}",
                    commonSchedulerService.getJmxServiceUrl( remoteJmxService ),
                    result.getInsertedRecords(),
                    result.getUpdatedRecords(),
                    result.getDeletedRecords() );
        }
        else
        {
          log.debug( "Skipped synchronizing connections with JMX service at: {} " +
                     "because the SelnoTec JVM Agent is not available or compatible.",
                     commonSchedulerService.getJmxServiceUrl( remoteJmxService ) );
        }
      }
      else
      {
        log.debug( "Skipped synchronizing connection with JMX service at: {} " +
                   "because the service cannot be connected to.",
                   commonSchedulerService.getJmxServiceUrl( remoteJmxService ) );
      }
    }
    catch ( JobInterruptedException e )
    {
      // Rethrown so an interruption ends executeJob's loop over services; the generic catch below
      // would otherwise swallow it.
      throw e; // re-throw
    }
    catch ( Exception e )
    {
      // The scheduler service is looked up again only to build the URL for the warning. If that
      // lookup throws JobExecutionException, the error goes unlogged and the loop continues with
      // the next service.
      try
      {
        ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();
        log.warn( "Error synchronizing connections with JMX service at: " + commonSchedulerService.getJmxServiceUrl( remoteJmxService ), e );
      }
      catch ( JobExecutionException ee )
      {
        // ignored
      }
    }
  }
}
