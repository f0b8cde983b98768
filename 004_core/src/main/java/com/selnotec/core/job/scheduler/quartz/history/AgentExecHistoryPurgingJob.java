/*
 * Deletes old Quartz execution history records, counted only by rows, for every known scheduler,
 * in batches, one scheduler at a time. executeJob takes one start time and walks the scheduler and
 * cluster connections from getAllConnections. It passes each scheduler, or each cluster member, to
 * purgeOldExecHistory. That method reads the quartz.execHistory.purge settings, separate from the
 * log purge settings, checks connectivity and agent readiness, and purges batches older than
 * keepDays until one removes nothing. Per-scheduler failures are logged and skipped, while an
 * interruption aborts the run.
 */
package com.selnotec.core.job.scheduler.quartz.history;

import com.selnotec.common.CommonConst;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.core.IAgentService;
import com.selnotec.core.connection.IConnectionConfigService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.job.InternalJob;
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

/**
 * A system job that purges old Quartz job execution history records.
 *
 */
@DisallowConcurrentExecution
public class AgentExecHistoryPurgingJob
  extends InternalJob
{
  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger( AgentExecHistoryPurgingJob.class );

  /**
   * Same group as the log purging job; the job name follows the simple class name, so a class
   * rename changes the job key.
   */
  public static final String JOB_GROUP_NAME = "agent";
  public static final String JOB_NAME = AgentExecHistoryPurgingJob.class.getSimpleName();

  /**
   * Service bean names used by the private getters for lookup on each call; the setters must run
   * before the job executes.
   */
  private String agentServiceBeanName;
  private String commonSchedulerServiceBeanName;
  private String connectionConfigServiceBeanName;
  private String connectionManagementServiceBeanName;
  private String quartzExecHistoryServiceBeanName;

  /**
   * Sets the {@link com.selnotec.core.IAgentService} bean name.
   *
   * @param agentServiceBeanName the bean name.
   */
  public void setAgentServiceBeanName( String agentServiceBeanName )
  {
    this.agentServiceBeanName = agentServiceBeanName;
  }

  /**
   * Sets the {@link com.selnotec.core.scheduler.common.ICommonSchedulerService} bean name.
   *
   * @param commonSchedulerServiceBeanName the bean name.
   */
  public void setCommonSchedulerServiceBeanName( String commonSchedulerServiceBeanName )
  {
    this.commonSchedulerServiceBeanName = commonSchedulerServiceBeanName;
  }

  /**
   * Sets the {@link com.selnotec.core.connection.IConnectionConfigService} bean name.
   *
   * @param connectionConfigServiceBeanName the bean name.
   */
  public void setConnectionConfigServiceBeanName( String connectionConfigServiceBeanName )
  {
    this.connectionConfigServiceBeanName = connectionConfigServiceBeanName;
  }

  /**
   * Sets the {@link com.selnotec.core.connection.IConnectionManagementService} bean name.
   *
   * @param connectionManagementServiceBeanName the bean name.
   */
  public void setConnectionManagementServiceBeanName( String connectionManagementServiceBeanName )
  {
    this.connectionManagementServiceBeanName = connectionManagementServiceBeanName;
  }

  /**
   * Sets the {@link IQuartzExecHistoryService} bean name.
   *
   * @param quartzExecHistoryServiceBeanName the bean name.
   */
  public void setQuartzExecHistoryServiceBeanName( String quartzExecHistoryServiceBeanName )
  {
    this.quartzExecHistoryServiceBeanName = quartzExecHistoryServiceBeanName;
  }

  /**
   * The shared start time keeps every scheduler's cutoff consistent within one run. Interruption
   * is checked per top-level connection here and again inside purgeOldExecHistory, not between
   * cluster members.
   */
  @Override
  protected void executeJob( JobExecutionContext context )
    throws JobExecutionException
  {
    Date jobStartedAt = new Date();

    for ( Connection connection : getAllConnections() )
    {
      maybeInterrupt();

      if ( connection instanceof SchedulerConnection )
      {
        purgeOldExecHistory( (SchedulerConnection )connection, jobStartedAt );
      }
      else if ( connection instanceof ClusterConnection )
      {
        ClusterConnection clusterConnection = (ClusterConnection )connection;

        // Each cluster member is purged on its own, with its own enable flag, connection check and
        // agent check.
        for ( SchedulerConnection memberConnection : clusterConnection.getMember() )
        {
          purgeOldExecHistory( memberConnection, jobStartedAt );
        }
      }
      else
      {
        log.error( "Unsupported connection type: " + connection.getClass().getName() );
      }
    }
  }

  private IAgentService getAgentService()
    throws JobExecutionException
  {
    return getService( agentServiceBeanName, IAgentService.class );
  }

  /**
   * Filters the management service's connections down to scheduler and cluster types. The casts to
   * T are unchecked because T is erased; at the only call site T is Connection.
   */
  private <T extends Connection> List<T> getAllConnections()
    throws JobExecutionException
  {
    IConnectionManagementService connectionManagementService = getConnectionManagementService();

    List<T> result = new ArrayList<T>();

    List<Connection> allConnections = connectionManagementService.getAllConnections();

    for ( Connection connection : allConnections )
    {
      if ( connection instanceof SchedulerConnection  )
      {
        @SuppressWarnings( "unchecked" )
        T c = (T )connection;
        result.add( c );
      }
      else if ( connection instanceof ClusterConnection )
      {
        @SuppressWarnings( "unchecked" )
        T c = (T )connection;
        result.add( c );
      }
    }

    return result;
  }

  private ICommonSchedulerService getCommonSchedulerService()
    throws JobExecutionException
  {
    return getService( commonSchedulerServiceBeanName, ICommonSchedulerService.class );
  }

  private IConnectionConfigService getConnectionConfigService()
    throws JobExecutionException
  {
    return getService( connectionConfigServiceBeanName, IConnectionConfigService.class );
  }

  private IConnectionManagementService getConnectionManagementService()
    throws JobExecutionException
  {
    return getService( connectionManagementServiceBeanName, IConnectionManagementService.class );
  }

  private IQuartzExecHistoryService getQuartzExecHistoryService()
    throws JobExecutionException
  {
    return getService( quartzExecHistoryServiceBeanName, IQuartzExecHistoryService.class );
  }

  /**
   * The enable flag is checked first, so a disabled scheduler is never probed for connectivity.
   * The agent must be ready before any history service call.
   */
  private void purgeOldExecHistory( SchedulerConnection connection,
                                    Date jobStartedAt )
  {
    try
    {
      IConnectionManagementService connectionManagementService = getConnectionManagementService();
      IConnectionConfigService connectionConfigService = getConnectionConfigService();
      ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

      if ( !connectionConfigService.getBoolean( "quartz.execHistory.purge.enabled", connection.getId() ) )
      {
        log.info( "Purging of execution history is disabled for scheduler: {} " +
                  "at JMX service URL: {}",
                  connection.getSchedulerObjectName(),
                  commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );

        return;
      }

      // If the connection cannot be opened or the agent is not ready, the scheduler is skipped
      // with only a debug message.
      if ( connectionManagementService.canConnect( connection.getRemoteJmxService() ) )
      {
        IAgentService agentService = getAgentService();

        if ( agentService.isAgentReady( connection.getRemoteJmxService() ) )
        {
          maybeInterrupt();

          // Values are per connection id; if keepDays is null, unboxing it for the negation
          // throws, and the generic catch reports this as a purge error.
          Integer maxBatchSize = connectionConfigService.getInteger( "quartz.execHistory.purge.maxBatchSize",
                                                                     connection.getId() );
          Integer keepDays = connectionConfigService.getInteger( "quartz.execHistory.purge.keepDays",
                                                                 connection.getId() );

          // For example, keepDays 7 moves the cutoff seven days back from the job's start; records
          // before that instant are purge candidates.
          Date olderThanDate = DateUtils.addDays( jobStartedAt, -keepDays );

          log.info( "Purging execution history records created before: {} for scheduler: {} " +
                    "at JMX service URL: {}.",
                    DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ),
                    connection.getSchedulerObjectName(),
                    commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );

          IQuartzExecHistoryService quartzExecHistoryService = getQuartzExecHistoryService();

          int totalRowCount = 0;
          // The loop ends only on a batch reporting zero records, so every normal finish makes one
          // final empty call. For example, returns of 200, 200, 50 and 0 give a total of 450 over
          // four calls. The interrupt check at the top of each pass allows stopping between
          // batches.
          while ( true )
          {
            maybeInterrupt();

            log.debug( "About to purge a batch of maximum {} execution history records created before {}",
                       maxBatchSize,
                       DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ) );

            // The purge call returns an Integer that is unboxed for the comparison, so a null
            // count throws and is handled by the generic catch below.
            Integer purgedRowCount = quartzExecHistoryService.purgeOldHistory( connection, olderThanDate, maxBatchSize );
            if ( purgedRowCount == 0 )
            {
              // we've purged all items
              log.info( "Purged no execution history records." );
              break;
            }
            else
            {
              totalRowCount += purgedRowCount;

              log.info( "Purged {} execution history records.", purgedRowCount );
            }
          }

          // Only a record count is reported here, since this purge returns no data size, unlike
          // the log purge.
          log.info( "Successfully finished purging execution history records created before: {} for scheduler: {} " +
                    "at JMX service URL: {}. Statistics:" + CommonConst.NL +
                    "Total purged records: {}",
                    DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ),
                    connection.getSchedulerObjectName(),
                    commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ),
                    totalRowCount );
        }
        else
        {
          log.debug( "Skipped purging execution history records for scheduler: {} "+
                     "at JMX server URL: {} because the SelnoTec JVM Agent is not available or compatible.",
                     connection.getSchedulerObjectName(),
                     commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
        }
      }
      else
      {
        log.debug( "Skipped purging execution history records for scheduler: {} " +
                   "at JMX server URL: {} because connection cannot be opened.",
                   connection.getSchedulerObjectName(),
                   commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
      }
    }
    catch ( JobInterruptedException e )
    {
      // Rethrown so the interruption escapes executeJob and the remaining schedulers are not
      // processed.
      throw e;
    }
    catch ( Exception e )
    {
      // catch anything that may happen and let the scheduler carry on
      try
      {
        ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

        log.warn( "Error purging execution history records for scheduler: " + connection.getSchedulerObjectName() +
                  " at JMX server URL: " +
                  commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ),
                  e );
      }
      catch ( JobExecutionException ignored )
      {
      }
    }
  }
}
