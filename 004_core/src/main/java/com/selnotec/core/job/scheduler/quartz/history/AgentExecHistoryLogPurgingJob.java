/*
 * Deletes old Quartz execution history log data for every known scheduler, in batches, one
 * scheduler at a time. executeJob fixes one start time and walks the scheduler and cluster
 * connections from getAllConnections. It hands each scheduler, or each member of a cluster, to
 * purgeOldExecHistoryLogs. That method checks the per-connection enable flag, connectivity and
 * agent readiness, then asks the history service to purge logs older than keepDays until a batch
 * removes nothing, and logs row and byte totals. A failure for one scheduler is logged and the run
 * goes on, while an interruption ends the whole run.
 */
package com.selnotec.core.job.scheduler.quartz.history;

import com.selnotec.common.CommonConst;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.i18n.I18n;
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
import com.selnotec.domain.model.system.LobPurgeResult;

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

/**
 * A system job that purges old Quartz job execution history logs.
 *
 */
@DisallowConcurrentExecution
public class AgentExecHistoryLogPurgingJob
  extends InternalJob
{
  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger( AgentExecHistoryLogPurgingJob.class );

  /**
   * The group is shared with AgentExecHistoryPurgingJob and the name is the simple class name, so
   * renaming the class changes this job's key.
   */
  public static final String JOB_GROUP_NAME = "agent";
  public static final String JOB_NAME = AgentExecHistoryLogPurgingJob.class.getSimpleName();

  /**
   * Bean names of the services used; each private getter resolves its service by one of these, so
   * all five must be set before the job runs.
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
   * One start time is taken before the loop so every scheduler's cutoff counts back from the same
   * instant, however long earlier purges take. The interrupt check runs once per top-level
   * connection, not between cluster members; members only hit the checks inside
   * purgeOldExecHistoryLogs.
   */
  @Override
  protected void executeJob( JobExecutionContext context )
    throws JobExecutionException
  {
    Date jobStartedAt = new Date();

    for ( Connection connection : getAllConnections() )
    {
      maybeInterrupt();

      // A cluster is purged member by member, so a cluster of three schedulers gives three
      // separate purge runs, each with its own config, connectivity and agent checks.
      if ( connection instanceof SchedulerConnection )
      {
        purgeOldExecHistoryLogs( (SchedulerConnection )connection, jobStartedAt );
      }
      else if ( connection instanceof ClusterConnection )
      {
        ClusterConnection clusterConnection = (ClusterConnection )connection;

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
   * The bean is looked up on each call; nothing is cached in this class.
   */
  private IAgentService getAgentService()
    throws JobExecutionException
  {
    return getService( agentServiceBeanName, IAgentService.class );
  }

  /**
   * Keeps only scheduler and cluster connections from the management service and drops every other
   * type. T is inferred from the caller, here Connection, and erased at run time, so the unchecked
   * casts do no checking. An empty connection list makes executeJob do nothing.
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
   * Order matters: the enable flag is read first, so a disabled scheduler is skipped before any
   * connectivity or agent check, and the agent must report ready before the history service is
   * called.
   */
  private void purgeOldExecHistoryLogs( SchedulerConnection connection,
                                        Date jobStartedAt )
  {
    try
    {
      IConnectionManagementService connectionManagementService = getConnectionManagementService();
      IConnectionConfigService connectionConfigService = getConnectionConfigService();
      ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

      if ( !connectionConfigService.getBoolean( "quartz.execHistory.log.purge.enabled", connection.getId() ) )
      {
        log.info( "Purging of old execution history log data is disabled for scheduler: {} " +
                  "at JMX service URL: {}",
                  connection.getSchedulerObjectName(),
                  commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );

        return;
      }

      // An unreachable JMX service or an agent that is not ready only produces a debug message,
      // unlike the info messages for disabled and purged schedulers.
      if ( connectionManagementService.canConnect( connection.getRemoteJmxService() ) )
      {
        IAgentService agentService = getAgentService();

        if ( agentService.isAgentReady( connection.getRemoteJmxService() ) )
        {
          maybeInterrupt();

          // Both values are read per connection id and unboxed below; a null keepDays makes the
          // negation throw a NullPointerException, which the generic catch logs as a purge error
          // for this scheduler.
          Integer maxBatchSize = connectionConfigService.getInteger( "quartz.execHistory.log.purge.maxBatchSize",
                                                                     connection.getId() );
          Integer keepDays = connectionConfigService.getInteger( "quartz.execHistory.log.purge.keepDays",
                                                                 connection.getId() );

          // For example, keepDays 30 puts the cutoff 30 days before the job started, and keepDays
          // 0 makes the cutoff the start time itself.
          Date olderThanDate = DateUtils.addDays( jobStartedAt, -keepDays );

          log.info( "Purging execution history logs created before: {} for scheduler: {} " +
                    "at JMX service URL: {}.",
                    DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ),
                    connection.getSchedulerObjectName(),
                    commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );

          IQuartzExecHistoryService quartzExecHistoryService = getQuartzExecHistoryService();

          int totalRowCount = 0;
          // The byte total is a long, since summed LOB sizes can pass the int range.
          long totalDataSize = 0L;
          // Batches repeat until a call reports zero rows, so a normal finish always ends on an
          // empty call. For example, batches of 1000, 1000, 500 and then 0 rows leave
          // totalRowCount at 2500 after four calls. The interrupt check at the top lets a long
          // purge stop between batches.
          while ( true )
          {
            maybeInterrupt();

            log.debug( "About to purge a batch of maximum {} execution history logs created before {}",
                       maxBatchSize,
                       DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ) );

            // The result carries both the purged row count and the purged byte size, but only the
            // row count decides whether to continue.
            LobPurgeResult purgeResult = quartzExecHistoryService.purgeOldLogs( connection, olderThanDate, maxBatchSize );
            if ( purgeResult.getPurgedRowCount() == 0 )
            {
              // we've purged all items
              log.info( "Purged no execution history logs." );
              break;
            }
            else
            {
              totalRowCount += purgeResult.getPurgedRowCount();
              totalDataSize += purgeResult.getPurgedDataSize();

              log.info( "Purged {} execution history logs with data size (bytes): {}",
                        purgeResult.getPurgedRowCount(), purgeResult.getPurgedDataSize() );
            }
          }

          // The MB figure divides the byte total by 1024 twice, so 5242880 bytes becomes 5.0
          // before formatNumber renders it with two as its second argument through a US-locale
          // I18n.
          I18n i18n = new I18n( Locale.US );

          log.info( "Successfully finished purging execution history logs created before: {} for scheduler: {} " +
                    "at JMX service URL: {}. Statistics:" + CommonConst.NL +
                    "Total purged logs: {}" + CommonConst.NL +
                    "Total purged bytes: {} ({} MB)",
                    DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ),
                    connection.getSchedulerObjectName(),
                    commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ),
                    totalRowCount,
                    totalDataSize,
                    i18n.formatNumber( totalDataSize / 1024.0 / 1024.0, 2 ) );
        }
        else
        {
          log.debug( "Skipped purging execution history logs for scheduler: {} " +
                     "at JMX server URL: {} because the SelnoTec JVM Agent is not available or compatible.",
                     connection.getSchedulerObjectName(),
                     commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
        }
      }
      else
      {
        log.debug( "Skipped purging execution history logs for scheduler: {} " +
                   "at JMX server URL: {} because connection cannot be opened.",
                   connection.getSchedulerObjectName(),
                   commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
      }
    }
    catch ( JobInterruptedException e )
    {
      // Interruption is rethrown, so it leaves executeJob and stops the remaining schedulers
      // instead of being logged like an ordinary error.
      throw e;
    }
    catch ( Exception e )
    {
      // catch anything that may happen and let the scheduler carry on
      try
      {
        ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

        log.warn( "Error purging execution history logs for scheduler: " + connection.getSchedulerObjectName() +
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
