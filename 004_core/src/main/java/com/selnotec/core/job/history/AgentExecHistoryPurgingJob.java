package com.selnotec.core.job.history;

import com.selnotec.common.CommonConst;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.core.IAgentService;
import com.selnotec.core.connection.IConnectionConfigService;
import com.selnotec.core.connection.IConnectionService;
import com.selnotec.core.job.AbstractInterruptibleJob;
import com.selnotec.core.job.JobInterruptedException;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.core.scheduler.quartz.history.IQuartzExecHistoryService;
import com.selnotec.domain.model.connection.ClusterConnection;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.SchedulerConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * <p>
 * Job that purges old execution history records.
 * </p>
 *
 */
@DisallowConcurrentExecution
public class AgentExecHistoryPurgingJob
  extends AbstractInterruptibleJob
{
  private static final Logger log = LoggerFactory.getLogger( AgentExecHistoryPurgingJob.class );

  /**
   * The Spring bean name of the {@link IAgentService} implementation.
   */
  private String agentServiceBeanName;

  /**
   * The Spring bean name of the {@link ICommonSchedulerService} implementation.
   */
  private String commonSchedulerServiceBeanName;

  /**
   * The Spring bean name of the {@link IConnectionService} implementation.
   */
  private String connectionServiceBeanName;

  /**
   * The Spring bean name of the {@link IConnectionConfigService} implementation.
   */
  private String connectionConfigServiceBeanName;

  /**
   * The Spring bean name of the {@link IQuartzExecHistoryService} implementation.
   */
  private String quartzExecHistoryServiceBeanName;

  @Required
  public void setAgentServiceBeanName( String agentServiceBeanName )
  {
    this.agentServiceBeanName = agentServiceBeanName;
  }

  @Required
  public void setCommonSchedulerServiceBeanName( String commonSchedulerServiceBeanName )
  {
    this.commonSchedulerServiceBeanName = commonSchedulerServiceBeanName;
  }

  @Required
  public void setConnectionServiceBeanName( String connectionServiceBeanName )
  {
    this.connectionServiceBeanName = connectionServiceBeanName;
  }

  @Required
  public void setConnectionConfigServiceBeanName( String connectionConfigServiceBeanName )
  {
    this.connectionConfigServiceBeanName = connectionConfigServiceBeanName;
  }

  @Required
  public void setQuartzExecHistoryServiceBeanName( String quartzExecHistoryServiceBeanName )
  {
    this.quartzExecHistoryServiceBeanName = quartzExecHistoryServiceBeanName;
  }

  @Override
  protected void executeJob( JobExecutionContext context )
    throws JobExecutionException
  {
    // Captured once, so every scheduler in this run shares the same cutoff regardless of how long
    // earlier purges take.
    java.util.Date jobStartedAt = new java.util.Date();

    List<? extends Connection> connections = getAllConnections();
    for ( Connection connection : connections )
    {
      // This is checked per top-level connection only. Cluster members are interruptible inside
      // purgeOldExecHistory once its skip checks pass.
      maybeInterrupt();

      if ( connection instanceof SchedulerConnection )
      {
        purgeOldExecHistory( (SchedulerConnection) connection, jobStartedAt );
      }
      else if ( connection instanceof ClusterConnection )
      {
        ClusterConnection clusterConnection = (ClusterConnection) connection;

        // Each member gets its own config lookup by member id and its own error handling.
        for ( SchedulerConnection memberConnection : clusterConnection.getMember() )
        {
          purgeOldExecHistory( memberConnection, jobStartedAt );
        }
      }
      else
      {
        // getAllConnections filters out every other type, so this branch runs only if that filter
        // changes.
        log.error( "Unsupported connection type: " + connection.getClass().getName() );
      }
    }
  }

  /**
   * Purges old execution history records of the given scheduler.
   *
   * @param connection the scheduler connection.
   * @param jobStartedAt the timestamp this job started at.
   */
  private void purgeOldExecHistory( SchedulerConnection connection, java.util.Date jobStartedAt )
  {
    // An interrupt escapes this method. Any other exception is logged, and the loop continues with
    // the next connection.
    try
    {
      IConnectionService connectionService = getConnectionService();
      IConnectionConfigService connectionConfigService = getConnectionConfigService();
      ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

      // The checks are ordered so the cheap config flag comes before the JMX probe and the agent
      // check. Any failed check skips this scheduler silently apart from the log.
      if ( !connectionConfigService.getConfigBoolean( "quartz.execHistory.purge.enabled", connection.getId() ) )
      {
        log.info( "Purging of execution history is disabled for scheduler: " +
            "{} at JMX service URL: {}",
            connection.getSchedulerObjectName(),
            commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ) );
        return;
      }

      if ( !connectionService.canConnect( connection.getRemoteJmxService() ) )
      {
        log.debug( "Skipped purging execution history records for scheduler: {} at JMX server URL: {} because " +
            "connection cannot be opened.", connection.getSchedulerObjectName(),
            commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ) );
        return;
      }

      IAgentService agentService = getAgentService();
      if ( !agentService.isAgentAvailableAndCompatible( connection.getRemoteJmxService() ) )
      {
        log.debug( "Skipped purging execution history records for scheduler: {} at JMX server URL: {} because " +
            "the SelnoTec JVM Agent is not available or compatible.",
            connection.getSchedulerObjectName(),
            commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ) );
        return;
      }

      maybeInterrupt();

      Integer maxBatchSize = connectionConfigService.getConfigInteger( "quartz.execHistory.purge.maxBatchSize", connection.getId() );
      // A null keepDays throws NullPointerException on negation, and the generic catch below
      // reports it as a purge error.
      Integer keepDays = connectionConfigService.getConfigInteger( "quartz.execHistory.purge.keepDays", connection.getId() );
      // For example, a job started at 03:00 with keepDays 7 purges records created before 03:00
      // seven days earlier.
      Date olderThanDate = DateUtils.addDays( jobStartedAt, -keepDays );

      log.info( "Purging execution history records created before: {} for scheduler: {} at JMX service URL: {}.",
          DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime() ),
          connection.getSchedulerObjectName(),
          commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ) );

      IQuartzExecHistoryService quartzExecHistoryService = getQuartzExecHistoryService();

      int totalRowCount = 0;

      // The loop repeats batches of at most maxBatchSize until one removes zero records. Only that
      // empty batch, an interrupt or an exception ends it.
      while ( true )
      {
        // This runs before every batch, so a stop request takes effect between batches.
        maybeInterrupt();

        log.debug( "About to purge a batch of maximum {} execution history records created before {}",
            maxBatchSize,
            DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime() ) );

        // The Integer is unboxed for the comparison, so a null result throws NullPointerException
        // and is handled by the generic catch.
        Integer purgedRowCount = quartzExecHistoryService.purgeOldHistory( connection, olderThanDate, maxBatchSize );
        if ( purgedRowCount == 0 )
        {
          // no more records to purge
          log.info( "Purged no execution history records." );
          break;
        }

        totalRowCount += purgedRowCount;

        log.info( "Purged {} execution history records.", purgedRowCount );
      }

      log.info( "Successfully finished purging execution history records created before: {} for scheduler: {} at JMX service URL: {}. " +
          "Statistics:" + CommonConst.NL +
          "Total purged records: {}",
          DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime() ),
          connection.getSchedulerObjectName(),
          commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ),
          totalRowCount );
    }
    catch ( JobInterruptedException e )
    {
      // The interrupt is rethrown so it stops the whole job instead of being logged per scheduler.
      // This catch must precede the generic catch.
      throw e;
    }
    catch ( Exception e )
    {
      // The service lookup can fail again here. That failure is ignored so the remaining
      // connections are still processed, though no warning is logged.
      try
      {
        ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

        log.warn( "Error purging execution history records for scheduler: " +
            connection.getSchedulerObjectName() + " at JMX server URL: " +
            commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ), e );
      }
      catch ( JobExecutionException jee )
      {
        // ignored
      }
    }
  }

  /**
   * Returns all Quartz scheduler and cluster connections.
   *
   * @param <T> the actual type parameter.
   * @return a collection of all Quartz scheduler and cluster connections.
   * @throws org.quartz.JobExecutionException if the job cannot be executed.
   */
  private <T extends Connection> List<T> getAllConnections()
    throws JobExecutionException
  {
    // Only scheduler and cluster connections are returned, in the order the service supplies them.
    IConnectionService connectionService = getConnectionService();

    List<T> result = new ArrayList<>();
    for ( T connection : connectionService.<T>getAllConnections() )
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

  /**
   * Returns the {@link IAgentService} instance.
   *
   * @return the {@link IAgentService} instance.
   * @throws org.quartz.JobExecutionException if the job cannot be executed.
   */
  private IAgentService getAgentService()
    throws JobExecutionException
  {
    // The service is looked up by bean name on each call. A failed lookup is reported as
    // JobExecutionException.
    return getService( agentServiceBeanName, IAgentService.class );
  }

  /**
   * Returns the {@link ICommonSchedulerService} instance.
   *
   * @return the {@link ICommonSchedulerService} instance.
   * @throws org.quartz.JobExecutionException if the job cannot be executed.
   */
  private ICommonSchedulerService getCommonSchedulerService()
    throws JobExecutionException
  {
    return getService( commonSchedulerServiceBeanName, ICommonSchedulerService.class );
  }

  /**
   * Returns the {@link IConnectionService} instance.
   *
   * @return the {@link IConnectionService} instance.
   * @throws org.quartz.JobExecutionException if the job cannot be executed.
   */
  private IConnectionService getConnectionService()
    throws JobExecutionException
  {
    return getService( connectionServiceBeanName, IConnectionService.class );
  }

  /**
   * Returns the {@link IConnectionConfigService} instance.
   *
   * @return the {@link IConnectionConfigService} instance.
   * @throws org.quartz.JobExecutionException if the job cannot be executed.
   */
  private IConnectionConfigService getConnectionConfigService()
    throws JobExecutionException
  {
    return getService( connectionConfigServiceBeanName, IConnectionConfigService.class );
  }

  /**
   * Returns the {@link IQuartzExecHistoryService} instance.
   *
   * @return the {@link IQuartzExecHistoryService} instance.
   * @throws org.quartz.JobExecutionException if the job cannot be executed.
   */
  private IQuartzExecHistoryService getQuartzExecHistoryService()
    throws JobExecutionException
  {
    return getService( quartzExecHistoryServiceBeanName, IQuartzExecHistoryService.class );
  }
}
