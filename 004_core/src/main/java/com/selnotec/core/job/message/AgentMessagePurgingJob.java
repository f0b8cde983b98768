/*
 * A Quartz job that deletes old processed and failed messages for each configured scheduler,
 * whether it stands alone or is a member of a cluster. executeJob takes one start time, walks the
 * connections, and sends each scheduler to purgeOldMessages. That method runs the processed phase
 * and then the failed phase, each gated by per-connection settings, reachability and agent
 * readiness. Each phase deletes in batches until one batch removes nothing. Services are looked up
 * by the injected bean names on every use, and maybeInterrupt is called between connections,
 * between phases and before each batch so that a stop request is noticed early.
 */
package com.selnotec.core.job.message;

import com.selnotec.common.CommonConst;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.core.IAgentService;
import com.selnotec.core.connection.IConnectionConfigService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.job.InternalJob;
import com.selnotec.core.job.JobInterruptedException;
import com.selnotec.core.message.IMessageService;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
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
 * Implements a job for purging old, processed and failed messages.
 */
@DisallowConcurrentExecution
public class AgentMessagePurgingJob
    extends InternalJob {

  private static final Logger log = LoggerFactory.getLogger( AgentMessagePurgingJob.class );

  public static final String JOB_GROUP_NAME = "agent";
  /**
   * Resolves to the simple class name, "AgentMessagePurgingJob".
   */
  public static final String JOB_NAME = AgentMessagePurgingJob.class.getSimpleName();

  /**
   * These bean names are passed to getService each time a service getter runs, so the setters must
   * be called before the job executes.
   */
  private String agentServiceBeanName;
  private String commonSchedulerServiceBeanName;
  private String connectionConfigServiceBeanName;
  private String connectionManagementServiceBeanName;
  private String messageServiceBeanName;

  public void setAgentServiceBeanName( String agentServiceBeanName )
  {
    this.agentServiceBeanName = agentServiceBeanName;
  }

  public void setCommonSchedulerServiceBeanName( String commonSchedulerServiceBeanName )
  {
    this.commonSchedulerServiceBeanName = commonSchedulerServiceBeanName;
  }

  public void setConnectionConfigServiceBeanName( String connectionConfigServiceBeanName )
  {
    this.connectionConfigServiceBeanName = connectionConfigServiceBeanName;
  }

  public void setConnectionManagementServiceBeanName( String connectionManagementServiceBeanName )
  {
    this.connectionManagementServiceBeanName = connectionManagementServiceBeanName;
  }

  public void setMessageServiceBeanName( String messageServiceBeanName )
  {
    this.messageServiceBeanName = messageServiceBeanName;
  }

  @Override
  protected void executeJob( JobExecutionContext jobExecutionContext )
      throws JobExecutionException
  {
    // One timestamp is shared by every scheduler and both phases, so all cutoffs are measured from
    // the same instant rather than drifting while earlier schedulers are purged.
    Date jobStartedAt = new Date();

    List<Connection> connections = getAllConnections();

    for ( Connection connection : connections )
    {
      // Checked once per top-level connection; a cluster's members are not checked between each
      // other here, only inside purgeOldMessages.
      maybeInterrupt();

      if ( connection instanceof SchedulerConnection )
      {
        purgeOldMessages( ( SchedulerConnection )connection, jobStartedAt );
      }
      else if ( connection instanceof ClusterConnection )
      {
        ClusterConnection clusterConnection = ( ClusterConnection )connection;

        // Each member is purged on its own, with its own config lookups by member id, so cluster
        // members can have different retention settings.
        for ( SchedulerConnection member : clusterConnection.getMember() )
        {
          purgeOldMessages( member, jobStartedAt );
        }
      }
      else
      {
        // getAllConnections keeps only the two types handled above, so anything else is only
        // logged and skipped.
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
   * Keeps the connections that are SchedulerConnection or ClusterConnection, in the order the
   * management service returns them. The type parameter is only inferred from the caller, and
   * executeJob uses it as Connection.
   */
  private <T extends Connection> List<T> getAllConnections()
      throws JobExecutionException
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

  private IMessageService getMessageService()
      throws JobExecutionException
  {
    return getService( messageServiceBeanName, IMessageService.class );
  }

  /**
   * Runs the failed-message phase only when three gates pass in order: the per-connection enabled
   * flag, canConnect on the remote JMX service, and agent readiness. Each gate that fails produces
   * its own log line instead of an exception.
   */
  private void maybePurgeOldFailedMessages( SchedulerConnection connection,
                                            Date jobStartedAt )
      throws JobExecutionException
  {
    ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();
    IConnectionManagementService connectionManagementService = getConnectionManagementService();
    IConnectionConfigService connectionConfigService = getConnectionConfigService();

    Boolean enabled = connectionConfigService.getBoolean( "messages.failed.purge.enabled", connection.getId() );

    // The Boolean is unboxed here, so a null setting throws NullPointerException. purgeOldMessages
    // catches it and logs it as a warning for this scheduler.
    if ( enabled )
    {
      if ( connectionManagementService.canConnect( connection.getRemoteJmxService() ) )
      {
        // make sure the SelnoTec JVM Agent is available
        IAgentService agentService = getAgentService();

        // Checked only after canConnect succeeds, so the agent is never queried on a connection
        // that cannot be opened.
        if ( agentService.isAgentReady( connection.getRemoteJmxService() ) )
        {
          maybeInterrupt();

          Integer maxBatchSize = connectionConfigService.getInteger( "messages.failed.purge.maxBatchSize", connection.getId() );
          Integer keepDays = connectionConfigService.getInteger( "messages.failed.purge.keepDays", connection.getId() );

          // keepDays is subtracted from the job start. For example, keepDays 30 gives a cutoff 30
          // days before jobStartedAt, and keepDays 0 makes the cutoff the start instant itself.
          Date olderThanDate = DateUtils.addDays( jobStartedAt, -keepDays );

          Integer totalFailedMessagesPurged = purgeOldFailedMessages( connection,
                                                  olderThanDate,
                                                  maxBatchSize );

          log.info( "Successfully purged old failed messages created before: {} for scheduler: {} at JMX service URL: {}. Statistics:" + CommonConst.NL +
                    "Total purged messages: {}",
                    DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ),
                    connection.getSchedulerObjectName(),
                    commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ),
                    totalFailedMessagesPurged );
        }
        else
        {
          log.debug( "Skipped purging of old failed messages for scheduler: {} at JMX server URL: {} because the SelnoTec JVM Agent is not available or compatible.",
                     connection.getSchedulerObjectName(),
                     commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
        }
      }
      else
      {
        log.debug( "Skipped purging of old failed messages for scheduler: {} at JMX server URL: {} because connection cannot be opened.",
                   connection.getSchedulerObjectName(),
                   commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
      }
    }
    else
    {
      log.info( "Purging of old failed messages is disabled for scheduler: {} at JMX service URL: {}",
                connection.getSchedulerObjectName(),
                commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
    }
  }

  /**
   * Mirrors maybePurgeOldFailedMessages but reads the "messages.processed.purge" settings and
   * calls purgeOldProcessedMessages.
   */
  private void maybePurgeOldProcessedMessages( SchedulerConnection connection,
                                               Date jobStartedAt )
      throws JobExecutionException
  {
    ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();
    IConnectionManagementService connectionManagementService = getConnectionManagementService();
    IConnectionConfigService connectionConfigService = getConnectionConfigService();

    Boolean enabled = connectionConfigService.getBoolean( "messages.processed.purge.enabled", connection.getId() );

    if ( enabled )
    {
      if ( connectionManagementService.canConnect( connection.getRemoteJmxService() ) )
      {
        // make sure the SelnoTec JVM Agent is available
        IAgentService agentService = getAgentService();

        if ( agentService.isAgentReady( connection.getRemoteJmxService() ) )
        {
          maybeInterrupt();

          Integer maxBatchSize = connectionConfigService.getInteger( "messages.processed.purge.maxBatchSize", connection.getId() );
          Integer keepDays = connectionConfigService.getInteger( "messages.processed.purge.keepDays", connection.getId() );

          // Same cutoff rule as the failed phase. For example, keepDays 7 purges processed
          // messages created more than seven days before jobStartedAt.
          Date olderThanDate = DateUtils.addDays( jobStartedAt, -keepDays );

          Integer totalProcessedMessagesPurged = purgeOldProcessedMessages( connection,
                                                        olderThanDate,
                                                        maxBatchSize );

          log.info( "Successfully finished purging processed messages created before: {} for scheduler: {} at JMX service URL: {}. Statistics:" + CommonConst.NL +
                    "Total purged messages: {}",
                    DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ),
                    connection.getSchedulerObjectName(),
                    commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ),
                    totalProcessedMessagesPurged );
        }
        else
        {
          log.debug( "Skipped purging of old processed messages for scheduler: {} at JMX server URL: {} because the SelnoTec JVM Agent is not available or compatible.",
                     connection.getSchedulerObjectName(),
                     commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
        }
      }
      else
      {
        log.debug( "Skipped purging of old processed messages for scheduler: {} at JMX server URL: {} because connection cannot be opened.",
                   connection.getSchedulerObjectName(),
                   commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
      }
    }
    else
    {
      log.info( "Purging of old processed messages is disabled for scheduler: {} at JMX service URL: {}",
                connection.getSchedulerObjectName(),
                commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
    }
  }

  /**
   * Repeatedly asks the message service to delete up to maxBatchSize failed messages older than
   * olderThanDate and sums the counts. Only a batch that returns 0 ends the loop, so a short final
   * batch still triggers one more call.
   */
  private Integer purgeOldFailedMessages( SchedulerConnection connection,
                                          Date olderThanDate,
                                          Integer maxBatchSize )
      throws JobExecutionException
  {
    ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

    log.info( "Purging failed messages created before: {} for scheduler: {} at JMX service URL: {}.",
              DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ),
              connection.getSchedulerObjectName(),
              commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );

    IMessageService messageService = getMessageService();

    int totalPurgedMessageCount = 0;

    while ( true )
    {
      // Checked before every batch so that a long purge can be stopped between batches.
      maybeInterrupt();

      log.debug( "About to purge a batch of maximum {} failed messages created before {}",
                 maxBatchSize,
                 DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ) );

      Integer purgedMessageCount = messageService.purgeOldFailedMessages( connection, olderThanDate, maxBatchSize );

      // For example, with maxBatchSize 500 and 1200 old messages the batches return 500, 500, 200
      // and then 0. That is four calls and a total of 1200. A null count would fail on unboxing
      // here.
      if ( purgedMessageCount == 0 )
      {
        log.info( "Purged no messages." );
        break;
      }

      totalPurgedMessageCount += purgedMessageCount;

      log.info( "Purged {} messages.", purgedMessageCount );
    }

    return totalPurgedMessageCount;
  }

  /**
   * Handles one scheduler. Processed messages are purged before failed ones, so an exception in
   * the processed phase skips the failed phase for this scheduler only. The exception is logged,
   * and executeJob moves on to the next connection.
   */
  private void purgeOldMessages( SchedulerConnection connection,
                                 Date jobStartedAt )
  {
    try
    {
      maybePurgeOldProcessedMessages( connection, jobStartedAt );

      // check if job execution shall be interrupted
      maybeInterrupt();

      maybePurgeOldFailedMessages( connection, jobStartedAt );
    }
    catch ( JobInterruptedException je )
    {
      // Interruption is rethrown so that it escapes the generic catch below and stops the whole
      // run instead of being logged as a per-scheduler error.
      throw je;
    }
    catch ( Exception e )
    {
      // The warning needs the scheduler service to build the JMX URL. If that lookup itself fails,
      // the original error goes unlogged.
      try
      {
        ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

        log.warn( "Error purging old messages for scheduler: " + connection.getSchedulerObjectName() +
                  " at JMX server URL: " + commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ), e );
      }
      catch ( JobExecutionException e1 )
      {
        // ignore
      }
    }
  }

  /**
   * Same batching loop as purgeOldFailedMessages, ending on the first batch that purges 0. It logs
   * only the starting line, not per-batch counts, and the caller logs the returned total.
   */
  private Integer purgeOldProcessedMessages( SchedulerConnection connection,
                                             Date olderThanDate,
                                             Integer maxBatchSize )
      throws JobExecutionException
  {
    ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

    log.info( "Purging processed messages created before: {} for scheduler: {} at JMX service URL: {}.",
              DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ),
              connection.getSchedulerObjectName(),
              commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );

    IMessageService messageService = getMessageService();

    int totalPurgedMessageCount = 0;

    while ( true )
    {
      maybeInterrupt();

      log.debug( "About to purge a batch of maximum {} processed messages created before {}",
                 maxBatchSize,
                 DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ) );

      Integer purgedMessageCount = messageService.purgeOldProcessedMessages( connection, olderThanDate, maxBatchSize );

      // With maxBatchSize 100 and 250 old processed messages, the calls return 100, 100, 50 and
      // then 0, so the total is 250.
      if ( purgedMessageCount == 0 )
      {
        break;
      }

      totalPurgedMessageCount += purgedMessageCount;
    }

    return totalPurgedMessageCount;
  }
}
