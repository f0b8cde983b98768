/*
 * Processes messages posted by agents for every scheduler reachable through the registered
 * connections, expanding each cluster into its member schedulers. executeJob fixes one start time
 * and passes it down, so every query in the run uses the same reference instant. For each
 * scheduler, processMessages checks connectivity and agent readiness, then runs
 * processPendingMessages followed by processTempFailedMessages and logs the counts from both
 * ProcessingStatistics objects. A failure for one scheduler is logged and the run continues with
 * the next, while a JobInterruptedException ends the run. Services are resolved by bean name
 * through getService on each use.
 */
package com.selnotec.core.job.message;

import com.selnotec.common.CommonConst;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.core.IAgentService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.job.InternalJob;
import com.selnotec.core.job.JobInfo;
import com.selnotec.core.job.JobInterruptedException;
import com.selnotec.core.message.IMessageService;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.domain.model.connection.ClusterConnection;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodic job that processes messages posted from SelnoTec agents.
 * The messages of each scheduler are processed in two steps:
 * <ol>
 *   <li>All pending messages are processed first.</li>
 *   <li>Temporarily failed messages are re-processed. The error count of a message determines how long after its
 *       last error the processing is re-attempted; the delay doubles with each further error.</li>
 * </ol>
 */
@DisallowConcurrentExecution
public class AgentMessageProcessingJob extends InternalJob
{
  private static final Logger log = LoggerFactory.getLogger( AgentMessageProcessingJob.class );

  public static final String JOB_GROUP_NAME = "agent";
  public static final String JOB_NAME = AgentMessageProcessingJob.class.getSimpleName();

  /**
   * These bean names are set through the setters and resolved by the get...Service methods; each
   * must be set before the job executes.
   */
  private String agentServiceBeanName;

  private String commonSchedulerServiceBeanName;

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

  public void setConnectionManagementServiceBeanName( String connectionManagementServiceBeanName )
  {
    this.connectionManagementServiceBeanName = connectionManagementServiceBeanName;
  }

  public void setMessageServiceBeanName( String messageServiceBeanName )
  {
    this.messageServiceBeanName = messageServiceBeanName;
  }

  @Override
  protected void executeJob( JobExecutionContext context ) throws JobExecutionException
  {
    // Captured once. Pending-message selection and the retry cutoffs of the temporarily-failed
    // pass are all measured from this instant, not from the current time.
    Date jobStartedAt = new Date();

    // The explicit type argument fixes T to Connection for the generic helper.
    for ( Connection connection : this.<Connection>getAllConnections() )
    {
      maybeInterrupt();

      if ( connection instanceof SchedulerConnection )
      {
        processMessages( (SchedulerConnection) connection, jobStartedAt );
      }
      else if ( connection instanceof ClusterConnection )
      {
        ClusterConnection clusterConnection = (ClusterConnection) connection;

        // Each cluster member is processed as its own scheduler. The interruption check above runs
        // once per top-level connection, while processMessages checks again for each member.
        for ( SchedulerConnection memberConnection : clusterConnection.getMember() )
        {
          processMessages( memberConnection, jobStartedAt );
        }
      }
      else
      {
        log.error( "Unsupported connection type: " + connection.getClass().getName() );
      }
    }
  }

  private IAgentService getAgentService() throws JobExecutionException
  {
    return getService( agentServiceBeanName, IAgentService.class );
  }

  /**
   * Keeps only scheduler and cluster connections, in the service's order, so the loop in
   * executeJob sees only these two types.
   */
  private <T extends Connection> List<T> getAllConnections() throws JobExecutionException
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

  private ICommonSchedulerService getCommonSchedulerService() throws JobExecutionException
  {
    return getService( commonSchedulerServiceBeanName, ICommonSchedulerService.class );
  }

  private IConnectionManagementService getConnectionManagementService() throws JobExecutionException
  {
    return getService( connectionManagementServiceBeanName, IConnectionManagementService.class );
  }

  private IMessageService getMessageService() throws JobExecutionException
  {
    return getService( messageServiceBeanName, IMessageService.class );
  }

  /**
   * Handles one scheduler. It is skipped with a debug log if its JMX service cannot be connected
   * to or its agent is not ready; otherwise pending messages are processed before temporarily
   * failed ones.
   */
  private void processMessages( SchedulerConnection connection, Date jobStartedAt )
  {
    try
    {
      ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

      IConnectionManagementService connectionManagementService = getConnectionManagementService();

      if ( connectionManagementService.canConnect( connection.getRemoteJmxService() ) )
      {
        IAgentService agentService = getAgentService();

        if ( agentService.isAgentReady( connection.getRemoteJmxService() ) )
        {
          maybeInterrupt();

          log.info( "Processing messages for scheduler: {} at JMX service URL: {}.",
                    connection.getSchedulerObjectName(),
                    commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );

          // Each pass returns its own counts, and the pending pass always runs before the
          // temporarily-failed pass.
          ProcessingStatistics pendingStatistics = processPendingMessages( connection, jobStartedAt );

          ProcessingStatistics tempFailedStatistics = processTempFailedMessages( connection, jobStartedAt );

          log.info( "Successfully finished processing messages for scheduler: {} at JMX service URL: {}. " +
                    "Statistics:" + CommonConst.NL +
                    "Pending messages processed: {}" + CommonConst.NL +
                    "Pending messages failed: {}" + CommonConst.NL +
                    "Temporarily failed messages processed: {}" + CommonConst.NL +
                    "Temporarily failed messages failed: {}",
                    connection.getSchedulerObjectName(),
                    commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ),
                    pendingStatistics.successfulCount,
                    pendingStatistics.failedCount,
                    tempFailedStatistics.successfulCount,
                    tempFailedStatistics.failedCount );
        }
        else
        {
          log.debug( "Skipped processing messages for scheduler: {} at JMX server URL: {} " +
                     "because the SelnoTec JVM Agent is not available or compatible.",
                     connection.getSchedulerObjectName(), commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
        }
      }
      else
      {
        log.debug( "Skipped processing messages for scheduler: {} at JMX server URL: {} " +
                   "because connection cannot be opened.",
                   connection.getSchedulerObjectName(), commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
      }
    }
    catch ( JobInterruptedException e )
    {
      throw e; // re-throw
    }
    catch ( Exception e )
    {
      // The scheduler service is looked up again only to add the URL to the warning; if that
      // lookup fails, nothing is logged for this error.
      try
      {
        ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();
        log.warn( "Error processing messages for scheduler: " + connection.getSchedulerObjectName() +
                  " at JMX server URL: " + commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ), e );
      }
      catch ( JobExecutionException ee )
      {
        // ignored
      }
    }
  }

  /**
   * Fetches pending messages for the scheduler in batches and processes each one with the job's
   * full name, counting successes and failures. The loop ends only when
   * getPendingMessagesToProcess returns an empty list, so fetched messages must stop appearing in
   * later results for the loop to stop.
   */
  private ProcessingStatistics processPendingMessages( SchedulerConnection connection, Date jobStartedAt ) throws JobExecutionException
  {
    log.debug( "About to process all pending messages." );

    IMessageService messageService = getMessageService();

    JobInfo jobInfo = getJobInfo();

    ProcessingStatistics statistics = new ProcessingStatistics();

    while ( true )
    {
      // Interruption is checked before each fetch and before each message, so a large batch can be
      // abandoned part way.
      maybeInterrupt();

      List<Message> messages = messageService.getPendingMessagesToProcess( connection, jobStartedAt );

      if ( messages.isEmpty() )
      {
        log.debug( "No pending messages to process." );
        break;
      }
      else
      {
        log.info( "About to process a batch of {} pending messages.", messages.size() );

        for ( Message message : messages )
        {
          maybeInterrupt();

          boolean successfullyProcessed = messageService.processMessage( connection, message, jobInfo.getJobFullName() );
          if ( successfullyProcessed )
          {
            statistics.successfulCount++;
          }
          else
          {
            statistics.failedCount++;
          }
        }
      }
    }

    return statistics;
  }

  /**
   * Works through error counts in ascending order, because the TreeMap sorts its keys. For each
   * count, it repeatedly fetches messages with that error count whose last error is older than the
   * job start minus that count's delay, until a fetch comes back empty.
   */
  private ProcessingStatistics processTempFailedMessages( SchedulerConnection connection, Date jobStartedAt ) throws JobExecutionException
  {
    log.debug( "About to process all temporarily failed messages." );

    IMessageService messageService = getMessageService();

    // Built afresh on each call from the message service's settings. With an initial delay of 60
    // and a maximum error count of 4, it holds {0=0, 1=60, 2=120, 3=240, 4=480}, in seconds.
    Map<Integer,Integer> errorCountTimeouts = new TreeMap<Integer,Integer>();

    int retryDelay = messageService.getInitialReprocessDelay();
    // With no delay, the cutoff for error count 0 equals the job start time.
    errorCountTimeouts.put( 0, 0 ); // 0 retries mapped to 0 seconds

    // If getMaxErrorCount returns less than 1, only the entry for 0 exists.
    for ( int errorCount = 1; errorCount <= messageService.getMaxErrorCount(); errorCount++ )
    {
      errorCountTimeouts.put( errorCount, retryDelay );
      retryDelay <<= 1; // double the delay after each re-try
    }

    log.debug( "Re-process timeout map [error count->retry delay (s)]: {}", errorCountTimeouts );

    JobInfo jobInfo = getJobInfo();

    ProcessingStatistics statistics = new ProcessingStatistics();

    for ( Map.Entry<Integer,Integer> errorCountEntry : errorCountTimeouts.entrySet() )
    {
      maybeInterrupt();

      while ( true )
      {
        Integer errorCount = errorCountEntry.getKey();
        Integer errorCountTimeout = errorCountEntry.getValue();

        // The cutoff is jobStartedAt moved back by the delay. For example, at error count 2 with a
        // 120-second delay, a message qualifies only if its last error is more than 120 seconds
        // before the job started.
        Date maxLastErrorAt = DateTimeUtils.addSeconds( jobStartedAt, -errorCountTimeout );
        List<Message> messages = messageService.getTempFailedMessagesToProcess( connection, errorCount, maxLastErrorAt );

        if ( messages.isEmpty() )
        {
          log.debug( "No temporarily failed messages with retry count: {} and last-error-at timestamp before: {}", errorCount, maxLastErrorAt );
          break;
        }
        else
        {
          log.info( "About to process batch of {} temporarily failed message(s) with retry count: {} and last-error-at timestamp before: {}",
                    messages.size(), errorCount, maxLastErrorAt );

          for ( Message message : messages )
          {
            maybeInterrupt();

            // Same processing call as in the pending pass; here the result only updates the
            // counters.
            boolean successfullyProcessed = messageService.processMessage( connection, message, jobInfo.getJobFullName() );

            if ( successfullyProcessed )
            {
              statistics.successfulCount++;
            }
            else
            {
              statistics.failedCount++;
            }
          }
        }
      }
    }

    return statistics;
  }

  /**
   * Contains message processing statistics used for diagnostic log messages.
   */
  private static class ProcessingStatistics
  {
    /**
     * Both counters start at zero and are incremented directly by the outer class, once per
     * processed message; each pass creates a fresh instance.
     */
    private int failedCount;

    private int successfulCount;
  }
}
