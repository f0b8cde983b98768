/*
 * A Quartz job, kept from running concurrently with itself, deletes execution history log data
 * older than a per-scheduler number of days. executeJob gathers scheduler and cluster connections,
 * expands each cluster into its member schedulers, and passes every scheduler to
 * purgeOldExecHistoryLogs with one shared start timestamp. For each scheduler, the purge runs only
 * if its enabled flag is set, the connection can be opened and the agent is usable; it then
 * deletes in batches until a batch removes nothing. Services are looked up by bean name on each
 * use, so the five bean-name setters must be applied before the job runs.
 */
package com.selnotec.core.job.history;

import com.selnotec.common.CommonConst;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.i18n.I18n;
import com.selnotec.core.IAgentService;
import com.selnotec.core.connection.IConnectionConfigService;
import com.selnotec.core.connection.IConnectionService;
import com.selnotec.core.job.AbstractInterruptibleJob;
import com.selnotec.core.job.JobInterruptedException;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.core.scheduler.quartz.history.IQuartzExecHistoryService;
import com.selnotec.domain.model.common.system.LobPurgeResult;
import com.selnotec.domain.model.connection.ClusterConnection;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.SchedulerConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * <p>
 * Job that purges old execution history logs.
 * </p>
 *
 * @see com.selnotec.core.scheduler.quartz.history.IQuartzExecHistoryService#purgeOldLogs
 *
 */
@DisallowConcurrentExecution
public class AgentExecHistoryLogPurgingJob
  extends AbstractInterruptibleJob
{
  private static final Logger log = LoggerFactory.getLogger( AgentExecHistoryLogPurgingJob.class );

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
    // Taken once, so every scheduler in this run computes its cutoff from the same instant,
    // however long earlier schedulers take to purge.
    java.util.Date jobStartedAt = new java.util.Date();

    List<? extends Connection> connections = getAllConnections();
    for ( Connection connection : connections )
    {
      // Checked once per top-level connection; cluster members are not checked here, but
      // purgeOldExecHistoryLogs checks again before it purges.
      maybeInterrupt();

      if ( connection instanceof SchedulerConnection )
      {
        purgeOldExecHistoryLogs( (SchedulerConnection) connection, jobStartedAt );
      }
      else if ( connection instanceof ClusterConnection )
      {
        ClusterConnection clusterConnection = (ClusterConnection) connection;

        // Each member is purged on its own, and failures other than interruption are caught inside
        // purgeOldExecHistoryLogs, so one bad member does not stop the rest.
        for ( SchedulerConnection memberConnection : clusterConnection.getMember() )
        {
          purgeOldExecHistoryLogs( memberConnection, jobStartedAt );
        }
      }
      else
      {
        log.error( "Unsupported connection type: " + connection.getClass().getName() );
      }
    }
  }

  /**
   * Purges old execution history logs of the given scheduler.
   *
   * @param connection the scheduler connection.
   * @param jobStartedAt the timestamp this job started at.
   */
  private void purgeOldExecHistoryLogs( SchedulerConnection connection, java.util.Date jobStartedAt )
  {
    try
    {
      IConnectionService connectionService = getConnectionService();
      IConnectionConfigService connectionConfigService = getConnectionConfigService();
      ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

      // The flag is read per connection id, so purging can be turned off for single schedulers; a
      // disabled scheduler is logged at info level before any connection attempt.
      if ( !connectionConfigService.getConfigBoolean( "quartz.execHistory.log.purge.enabled", connection.getId() ) )
      {
        log.info( "Purging of old execution history log data is disabled for scheduler: " +
            "{} at JMX service URL: {}",
            connection.getSchedulerObjectName(),
            commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ) );
        return;
      }

      // Unreachable schedulers are skipped at debug level and are not treated as errors; this
      // check runs before the agent check.
      if ( !connectionService.canConnect( connection.getRemoteJmxService() ) )
      {
        log.debug( "Skipped purging execution history logs for scheduler: {} at JMX server URL: {} because " +
            "connection cannot be opened.",
            connection.getSchedulerObjectName(),
            commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ) );
        return;
      }

      IAgentService agentService = getAgentService();
      if ( !agentService.isAgentAvailableAndCompatible( connection.getRemoteJmxService() ) )
      {
        log.debug( "Skipped purging execution history logs for scheduler: {} at JMX server URL: {} because " +
            "the SelnoTec JVM Agent is not available or compatible.",
            connection.getSchedulerObjectName(),
            commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ) );
        return;
      }

      // Placed after the checks that may contact the remote server, so an interrupt requested
      // during them stops the job before any data is deleted.
      maybeInterrupt();

      Integer maxBatchSize = connectionConfigService.getConfigInteger( "quartz.execHistory.log.purge.maxBatchSize", connection.getId() );
      Integer keepDays = connectionConfigService.getConfigInteger( "quartz.execHistory.log.purge.keepDays", connection.getId() );
      // DateUtils.addDays keeps the time of day; with keepDays 30, the cutoff is exactly 30 days
      // before jobStartedAt. A null keepDays fails on unboxing, and the resulting exception is
      // logged by the generic catch below.
      Date olderThanDate = DateUtils.addDays( jobStartedAt, -keepDays );

      log.info( "Purging execution history logs created before: {} for scheduler: {} at JMX service URL: {}.",
          DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime() ),
          connection.getSchedulerObjectName(),
          commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ) );

      IQuartzExecHistoryService quartzExecHistoryService = getQuartzExecHistoryService();

      int totalRowCount = 0;
      long totalDataSize = 0L;

      // Each pass deletes at most maxBatchSize entries; the loop ends only when purgeOldLogs
      // reports zero purged rows, or when an interrupt or exception leaves it.
      while ( true )
      {
        // Checked between batches, so a stop request takes effect after the current batch
        // completes, and the batches already purged stay purged.
        maybeInterrupt();

        log.debug( "About to purge a batch of maximum {} execution history logs created before {}",
            maxBatchSize,
            DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime() ) );

        LobPurgeResult purgeResult = quartzExecHistoryService.purgeOldLogs( connection, olderThanDate, maxBatchSize );
        // A zero count ends the loop, so "Purged no execution history logs." is also logged after
        // earlier batches did remove data.
        if ( purgeResult.getPurgedRowCount() == 0 )
        {
          //  no more records to purge
          log.info( "Purged no execution history logs." );
          break;
        }

        totalRowCount += purgeResult.getPurgedRowCount();
        // Byte sizes are summed in a long, while the row count is kept in an int.
        totalDataSize += purgeResult.getPurgedDataSize();

        log.info( "Purged {} execution history logs with data size (bytes): {}",
            purgeResult.getPurgedRowCount(),
            purgeResult.getPurgedDataSize() );
      }

      // A fixed US locale keeps the megabyte figure in the log formatted the same way on every
      // host.
      I18n i18n = new I18n( Locale.US );

      // The megabyte value divides bytes by 1024 twice; 5242880 bytes gives 5.0, which is passed
      // to i18n.formatNumber with 2 as its second argument.
      log.info( "Successfully finished purging execution history logs created before: {} for scheduler: {} at JMX service URL: {}. " +
          "Statistics:" + CommonConst.NL +
          "Total purged logs: {}" + CommonConst.NL +
          "Total purged bytes: {} ({} MB)",
          DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime() ),
          connection.getSchedulerObjectName(),
          commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ),
          totalRowCount, totalDataSize, i18n.formatNumber( totalDataSize / 1024.0 / 1024.0, 2 ) );
    }
    catch ( JobInterruptedException e )
    {
      // Rethrown so the catch of Exception below does not swallow an interrupt; the interrupt then
      // ends executeJob and skips all remaining schedulers.
      throw e;
    }
    catch ( Exception e )
    {
      // The warning needs the scheduler service again to build the URL; if that lookup itself
      // fails, the original error goes unlogged and the next scheduler is still processed.
      try
      {
        ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

        log.warn( "Error purging execution history logs for scheduler: " +
            connection.getSchedulerObjectName() + " at JMX server URL: " +
            commonSchedulerService.getSchedulerJmxServiceUrl( connection.getRemoteJmxService() ),
            e );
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
    // Uses the same bean-name lookup as the purge, so a missing connection service fails the whole
    // run with JobExecutionException before any scheduler is touched.
    IConnectionService connectionService = getConnectionService();

    List<T> result = new ArrayList<>();
    // T is chosen by the caller and not checked against what the service returns; executeJob reads
    // the result as a list of plain Connection.
    for ( T connection : connectionService.<T>getAllConnections() )
    {
      // Only scheduler and cluster connections are kept; any other connection type is dropped
      // here, before executeJob's type dispatch.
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
    // getService is inherited and is called with the bean name on every use; these accessors keep
    // no reference to the service between calls.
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
