/*
 * Purges old misfired trigger records from every configured scheduler, including each member of a
 * cluster connection. executeJob takes a single start time, walks the connections from
 * getAllConnections and sends each scheduler to purgeOldMisfiredTriggers. For each scheduler, that
 * method checks the per-connection enable flag, then the JMX connection, then agent readiness,
 * before deleting records older than keepDays in batches. Services are looked up by Spring bean
 * name through getService on each use. An error on one scheduler is logged and does not stop the
 * others, but a JobInterruptedException ends the whole run.
 */
package com.selnotec.core.job.scheduler.quartz.misfire;

import com.selnotec.common.CommonConst;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.core.IAgentService;
import com.selnotec.core.connection.IConnectionConfigService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.job.InternalJob;
import com.selnotec.core.job.JobInterruptedException;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.core.scheduler.quartz.misfire.IQuartzMisfiredTriggerService;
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
 * SelnoTec Agent internal job that purges old misfired trigger records.
 *
 */
@DisallowConcurrentExecution
public class AgentMisfiredTriggerPurgingJob
  extends InternalJob
{
  private static final Logger log = LoggerFactory.getLogger( AgentMisfiredTriggerPurgingJob.class );

  /**
   * The job is registered under the group "agent" with its simple class name as the job name.
   */
  public static final String JOB_GROUP_NAME = "agent";
  public static final String JOB_NAME = AgentMisfiredTriggerPurgingJob.class.getSimpleName();

  /** Name of the Spring bean for the IAgentService. */
  private String agentServiceBeanName;

  /** Name of the Spring bean for the ICommonSchedulerService. */
  private String commonSchedulerServiceBeanName;

  /** Name of the Spring bean for the IConnectionConfigService. */
  private String connectionConfigServiceBeanName;

  /** Name of the Spring bean for the IConnectionManagementService. */
  private String connectionManagementServiceBeanName;

  /** Name of the Spring bean for the IQuartzMisfiredTriggerService. */
  private String quartzMisfiredTriggerServiceBeanName;


  /**
   * The bean-name setters only store names; the matching get*Service helper passes the name to
   * getService each time that service is needed.
   */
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

  public void setQuartzMisfiredTriggerServiceBeanName( String quartzMisfiredTriggerServiceBeanName )
  {
    this.quartzMisfiredTriggerServiceBeanName = quartzMisfiredTriggerServiceBeanName;
  }


  @Override
  protected void executeJob( JobExecutionContext context )
    throws JobExecutionException
  {
    // Taken once, so every scheduler in this run measures its keepDays cutoff from the same
    // instant, however long earlier schedulers take.
    Date jobStartedAt = new Date();

    for ( Connection connection : getAllConnections() )
    {
      // Checked once per top-level connection; members of a cluster get their only check inside
      // purgeOldMisfiredTriggers, and only once agent readiness has been confirmed.
      maybeInterrupt();

      if ( connection instanceof SchedulerConnection )
      {
        purgeOldMisfiredTriggers( ( SchedulerConnection ) connection, jobStartedAt );
      }
      else if ( connection instanceof ClusterConnection )
      {
        ClusterConnection clusterConnection = ( ClusterConnection ) connection;

        // Each member is purged on its own, with its own config id and JMX service, so one
        // member's failure is caught per member and the rest still run.
        for ( SchedulerConnection memberConnection : clusterConnection.getMember() )
        {
          purgeOldMisfiredTriggers( memberConnection, jobStartedAt );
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
   * Keeps only scheduler and cluster connections, in the order the management service returns
   * them, and drops every other type before executeJob sees it.
   */
  private <T extends Connection> List<T> getAllConnections()
    throws JobExecutionException
  {
    IConnectionManagementService connectionManagementService = getConnectionManagementService();

    List<T> result = new ArrayList<T>();

    for ( Connection connection : connectionManagementService.getAllConnections() )
    {
      if ( connection instanceof SchedulerConnection )
      {
        result.add( ( T ) connection );
      }
      else if ( connection instanceof ClusterConnection )
      {
        result.add( ( T ) connection );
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

  private IQuartzMisfiredTriggerService getQuartzMisfiredTriggerService()
    throws JobExecutionException
  {
    return getService( quartzMisfiredTriggerServiceBeanName, IQuartzMisfiredTriggerService.class );
  }

  /**
   * Any failure other than an interrupt is turned into a warning, so the caller's loop moves on to
   * the next scheduler.
   */
  private void purgeOldMisfiredTriggers( SchedulerConnection connection, Date jobStartedAt )
  {
    // wrap the following in a try/catch block to prevent any exception in misfired trigger purging to halt the
    // entire job
    try
    {
      IConnectionManagementService connectionManagementService = getConnectionManagementService();
      IConnectionConfigService connectionConfigService = getConnectionConfigService();
      ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

      // The enable flag is read before any connection attempt, so a disabled scheduler is skipped
      // without touching its JMX service.
      if ( !connectionConfigService.getBoolean( "quartz.misfiredTriggers.purge.enabled", connection.getId() ) )
      {
        log.info( "Purging of misfired triggers is disabled for scheduler: {} at JMX service URL: {}",
          connection.getSchedulerObjectName(),
          commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
        return;
      }

      if ( connectionManagementService.canConnect( connection.getRemoteJmxService() ) )
      {
        IAgentService agentService = getAgentService();

        // A reachable JMX service is not enough; the agent must also report ready before any purge
        // call is made.
        if ( agentService.isAgentReady( connection.getRemoteJmxService() ) )
        {
          maybeInterrupt();

          // Both settings are read per connection id; if either comes back null, unboxing (the
          // negation or the batch-size call) throws a NullPointerException, which the generic
          // catch logs as a warning.
          Integer maxBatchSize = connectionConfigService.getInteger( "quartz.misfiredTriggers.purge.maxBatchSize", connection.getId() );
          Integer keepDays = connectionConfigService.getInteger( "quartz.misfiredTriggers.purge.keepDays", connection.getId() );
          // The cutoff is keepDays before the job start, e.g. keepDays 30 and a start of 10:00
          // give 10:00 thirty days earlier.
          Date olderThanDate = DateUtils.addDays( jobStartedAt, -keepDays );

          log.info( "Purging misfired trigger records created before: {} for scheduler: {} at JMX service URL: {}.",
            DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ),
            connection.getSchedulerObjectName(),
            commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );

          IQuartzMisfiredTriggerService quartzMisfiredTriggerService = getQuartzMisfiredTriggerService();

          // Sum of all batch counts, reported once in the final statistics message.
          int totalRowCount = 0;

          // keep purging in batches until a batch purges no records
          while ( true )
          {
            // Checking before every batch lets an interrupt stop a long purge between batches
            // rather than only between schedulers.
            maybeInterrupt();

            log.debug( "About to purge a batch of maximum {} misfired trigger records created before {}",
              maxBatchSize, DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ) );

            // Only a zero count ends the loop; a null return would throw on unboxing in the
            // comparison below. If each call purges at most maxBatchSize rows, 2500 old rows and a
            // batch size of 1000 mean four calls: 1000, 1000, 500, then 0.
            Integer purgedRowCount = quartzMisfiredTriggerService.purgeOldMisfiredTriggers( connection, olderThanDate, maxBatchSize );

            if ( purgedRowCount == 0 )
            {
              log.info( "Purged no misfired trigger records." );
              break;
            }

            totalRowCount += purgedRowCount;

            log.info( "Purged {} misfired trigger records.", purgedRowCount );
          }

          log.info( "Successfully finished purging misfired trigger records created before: {} for scheduler: {} at JMX service URL: {}. Statistics:" + CommonConst.NL +
            "Total purged records: {}",
            DateTimeUtils.formatTimestampIso8601( olderThanDate.getTime(), true ),
            connection.getSchedulerObjectName(),
            commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ),
            totalRowCount );
        }
        else
        {
          log.debug( "Skipped purging misfired trigger records for scheduler: {} at JMX server URL: {} because " +
            "the SelnoTec JVM Agent is not available or compatible.",
            connection.getSchedulerObjectName(),
            commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
        }
      }
      else
      {
        log.debug( "Skipped purging misfired trigger records for scheduler: {} at JMX server URL: {} because " +
          "connection cannot be opened.",
          connection.getSchedulerObjectName(),
          commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
      }
    }
    catch ( JobInterruptedException e )
    {
      // Must stay ahead of catch (Exception); it compiles without a throws clause only because the
      // exception is unchecked, and rethrowing it lets the interrupt reach executeJob.
      throw e;
    }
    catch ( Exception e )
    {
      // swallow the exception to prevent halting the whole internal job
      try
      {
        // The service is resolved again because the one in the try block is out of scope here and
        // may never have been obtained; if it cannot be resolved, the warning is dropped entirely.
        ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

        log.warn( "Error purging misfired trigger records for scheduler: " + connection.getSchedulerObjectName() +
          " at JMX server URL: " +
          commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ), e );
      }
      catch ( JobExecutionException e1 )
      {
        // ignored - the scheduler service needed to resolve the JMX service URL is not available
      }
    }
  }
}
