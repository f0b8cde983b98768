/*
 * Generates Quartz trigger, job and scheduler execution statistics for each configured scheduler,
 * including every member of a cluster connection. executeJob takes a single start time and hands
 * each scheduler to generateStatistics. That method requires an open JMX connection, a ready agent
 * and the Quartz scheduler type, and then runs the three generation steps in a fixed order,
 * logging the time each one takes. Services are looked up by Spring bean name through getService
 * on each use. An error on one scheduler is logged as a warning and does not stop the others,
 * while a JobInterruptedException ends the run.
 */
package com.selnotec.core.job.scheduler.quartz.stats;

import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.debug.StopWatch;
import com.selnotec.core.IAgentService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.job.InternalJob;
import com.selnotec.core.job.JobInterruptedException;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.core.scheduler.quartz.stats.IQuartzExecStatisticsService;
import com.selnotec.domain.model.connection.ClusterConnection;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SelnoTec Agent internal job that generates trigger, job and scheduler execution statistics for Quartz
 * schedulers.
 *
 */
@DisallowConcurrentExecution
public class AgentExecStatisticsJob
  extends InternalJob
{
  private static final Logger log = LoggerFactory.getLogger( AgentExecStatisticsJob.class );

  /**
   * The job runs in the shared "agent" group and is named after its simple class name.
   */
  public static final String JOB_GROUP_NAME = "agent";
  public static final String JOB_NAME = AgentExecStatisticsJob.class.getSimpleName();

  /** Name of the Spring bean for the IAgentService. */
  private String agentServiceBeanName;

  /** Name of the Spring bean for the ICommonSchedulerService. */
  private String commonSchedulerServiceBeanName;

  /** Name of the Spring bean for the IConnectionManagementService. */
  private String connectionManagementServiceBeanName;

  /** Name of the Spring bean for the IQuartzExecStatisticsService. */
  private String quartzExecStatisticsServiceBeanName;


  /**
   * The setters only record bean names; each is turned into a service by getService only when the
   * matching helper is called.
   */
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

  public void setQuartzExecStatisticsServiceBeanName( String quartzExecStatisticsServiceBeanName )
  {
    this.quartzExecStatisticsServiceBeanName = quartzExecStatisticsServiceBeanName;
  }


  @Override
  protected void executeJob( JobExecutionContext context )
    throws JobExecutionException
  {
    // Passed to all three generation calls as the statistics time, so every scheduler and every
    // statistics kind in one run share the same timestamp.
    Date jobStartedAt = new Date();

    for ( Connection connection : getAllConnections() )
    {
      // The interrupt check runs per top-level connection; cluster members are checked inside
      // generateStatistics just before each phase.
      maybeInterrupt();

      if ( connection instanceof SchedulerConnection )
      {
        generateStatistics( ( SchedulerConnection ) connection, jobStartedAt );
      }
      else if ( connection instanceof ClusterConnection )
      {
        ClusterConnection clusterConnection = ( ClusterConnection ) connection;

        // Members are handled one at a time, and each call catches its own errors, so a failing
        // member does not skip its siblings.
        for ( SchedulerConnection memberConnection : clusterConnection.getMember() )
        {
          generateStatistics( memberConnection, jobStartedAt );
        }
      }
      else
      {
        log.error( "Skipping unsupported connection type: " + connection.getClass().getName() );
      }
    }
  }

  /**
   * Reasons for skipping are logged at info level, errors at warn, and only an interrupt escapes
   * to the caller.
   */
  private void generateStatistics( SchedulerConnection connection, Date jobStartedAt )
  {
    // wrap the following in a try/catch block to prevent any exception in execution statistics generation
    // to halt this entire job
    try
    {
      ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();
      IConnectionManagementService connectionManagementService = getConnectionManagementService();

      // Reachability is probed before the agent service is even resolved, so an unreachable
      // scheduler never triggers that lookup.
      if ( connectionManagementService.canConnect( connection.getRemoteJmxService() ) )
      {
        IAgentService agentService = getAgentService();

        if ( agentService.isAgentReady( connection.getRemoteJmxService() ) )
        {
          // The type is checked only after the connection and agent checks pass, so non-Quartz
          // schedulers are still probed before being skipped with an error.
          if ( connection.getSchedulerType() == SchedulerType.QUARTZ )
          {
            IQuartzExecStatisticsService statisticsService = getQuartzExecStatisticsService();

            // An interrupt check runs before each of the three phases, so a stop request can end
            // the run between phases but not during one.
            maybeInterrupt();

            // The same StopWatch is restarted before each phase; stop() sits inside the log
            // arguments, which Java evaluates before log.info runs, so it is called even when info
            // logging is off.
            StopWatch sw = new StopWatch().start();
            statisticsService.generateTriggerStatistics( connection, jobStartedAt );

            log.info( "Successfully generated trigger execution statistics for scheduler: {} " +
              "and time: {} at JMX service URL: {}. Time taken: {}",
              connection.getSchedulerObjectName(),
              DateTimeUtils.formatTimestamp( jobStartedAt.getTime() ),
              commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ),
              sw.stop().getFormattedElapsedTime() );

            maybeInterrupt();

            sw.start();
            // Job statistics follow trigger statistics, and scheduler statistics come last; all
            // three use the same connection and time.
            statisticsService.generateJobStatistics( connection, jobStartedAt );

            log.info( "Successfully generated job execution statistics for scheduler: {} " +
              "and time: {} at JMX service URL: {}. Time taken: {}",
              connection.getSchedulerObjectName(),
              DateTimeUtils.formatTimestamp( jobStartedAt.getTime() ),
              commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ),
              sw.stop().getFormattedElapsedTime() );

            maybeInterrupt();

            sw.start();
            statisticsService.generateSchedulerStatistics( connection, jobStartedAt );

            log.info( "Successfully generated scheduler execution statistics for scheduler: {} " +
              "and time: {} at JMX service URL: {}. Time taken: {}",
              connection.getSchedulerObjectName(),
              DateTimeUtils.formatTimestamp( jobStartedAt.getTime() ),
              commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ),
              sw.stop().getFormattedElapsedTime() );
          }
          else
          {
            log.error( "Skipping unsupported scheduler type: " + connection.getSchedulerType() );
          }
        }
        else
        {
          log.info( "Skipped generating of execution statistics for scheduler: {} at JMX service URL: {} " +
            "because the SelnoTec JVM Agent is not available or compatible.",
            connection.getSchedulerObjectName(),
            commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
        }
      }
      else
      {
        log.info( "Skipped generation of execution statistics for scheduler: {} at JMX service URL: {} " +
          "because connection cannot be opened.",
          connection.getSchedulerObjectName(),
          commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ) );
      }
    }
    catch ( JobInterruptedException e )
    {
      // Rethrown ahead of the generic catch so the interrupt is not treated as a per-scheduler
      // error; it needs no throws clause because it is unchecked.
      throw e;
    }
    catch ( Exception e )
    {
      // swallow the exception to prevent halting the whole internal job
      try
      {
        // The service is looked up again because the try-block variable is out of scope and may
        // never have been set; if it cannot be resolved, the failure goes unlogged.
        ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

        log.warn( "Error generating statistics for scheduler: " + connection.getSchedulerObjectName() + " at JMX service URL: " +
          commonSchedulerService.getJmxServiceUrl( connection.getRemoteJmxService() ), e );
      }
      catch ( JobExecutionException e1 )
      {
        // ignored - the scheduler service needed to resolve the JMX service URL is not available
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
   * them; any other connection type is dropped here.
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

  private IConnectionManagementService getConnectionManagementService()
    throws JobExecutionException
  {
    return getService( connectionManagementServiceBeanName, IConnectionManagementService.class );
  }

  private IQuartzExecStatisticsService getQuartzExecStatisticsService()
    throws JobExecutionException
  {
    return getService( quartzExecStatisticsServiceBeanName, IQuartzExecStatisticsService.class );
  }
}
