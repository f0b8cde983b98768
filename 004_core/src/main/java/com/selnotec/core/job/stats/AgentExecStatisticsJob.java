/*
 * Generates trigger, job and scheduler execution statistics for every scheduler reachable through
 * the configured connections, as a Quartz job that never overlaps with itself because of
 * @DisallowConcurrentExecution. executeJob takes one timestamp, fetches the scheduler and cluster
 * connections, and passes each standalone scheduler and each cluster member to generateStatistics
 * with that timestamp. The four services it uses are not injected directly: only their bean names
 * are stored, and each service is looked up on demand through the inherited getService. Failures
 * for a single scheduler are logged and skipped, while an interruption stops the whole run.
 */
package com.selnotec.core.job.stats;

import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.debug.StopWatch;
import com.selnotec.core.IAgentService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.job.AbstractInterruptibleJob;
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
import org.springframework.beans.factory.annotation.Required;

/**
 * Quartz job used to generate execution statistics for all scheduler connections defined in the SelnoTec using
 * the SelnoTec Agent.
 */
@DisallowConcurrentExecution
public class AgentExecStatisticsJob extends AbstractInterruptibleJob
{
  // slf4j logging -------------------------------------------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger(AgentExecStatisticsJob.class);

  // private variables ------------------------------------------------------------------------------------------------

  private String agentServiceBeanName;

  /**
   * Bean name of the common scheduler service; in this job it is used only to render the
   * scheduler's JMX service URL in log messages.
   */
  private String commonSchedulerServiceBeanName;

  /**
   * Bean name of the service that lists all connections and tests whether a remote JMX service can
   * be reached.
   */
  private String connectionManagementServiceBeanName;

  /**
   * Bean name of the statistics service, needed only for connections whose scheduler type is
   * QUARTZ.
   */
  private String quartzExecStatisticsServiceBeanName;

  // setter methods ---------------------------------------------------------------------------------------------------

  @Required
  public void setAgentServiceBeanName(String agentServiceBeanName)
  {
    this.agentServiceBeanName = agentServiceBeanName;
  }

  @Required
  public void setCommonSchedulerServiceBeanName(String commonSchedulerServiceBeanName)
  {
    this.commonSchedulerServiceBeanName = commonSchedulerServiceBeanName;
  }

  @Required
  public void setConnectionManagementServiceBeanName(String connectionManagementServiceBeanName)
  {
    this.connectionManagementServiceBeanName = connectionManagementServiceBeanName;
  }

  @Required
  public void setQuartzExecStatisticsServiceBeanName(String quartzExecStatisticsServiceBeanName)
  {
    this.quartzExecStatisticsServiceBeanName = quartzExecStatisticsServiceBeanName;
  }

  // InterruptableJob interface methods --------------------------------------------------------------------------------

  @Override
  protected void executeJob(JobExecutionContext context) throws JobExecutionException
  {
    // Note: We must use the same date/time for aggregating all statistics.
    Date jobStartedAt = new Date();

    // The list holds only scheduler and cluster connections; if it is empty the loop does nothing
    // and the job completes without generating anything.
    List<Connection> allConnections = getAllConnections();

    // generate statistics for all the connections
    for (Connection connection : allConnections)
    {
      // Checked once per top-level connection; the members of a cluster are not checked here, but
      // generateStatistics checks before each of its phases.
      maybeInterrupt();

      if (connection instanceof SchedulerConnection)
      {
        generateStatistics((SchedulerConnection) connection, jobStartedAt);
      }
      else if (connection instanceof ClusterConnection)
      {
        ClusterConnection clusterConnection = (ClusterConnection) connection;

        // generate statistics for all cluster members
        for (SchedulerConnection memberConnection : clusterConnection.getMember())
        {
          // Every member shares jobStartedAt, so with one standalone scheduler and a three-member
          // cluster, four schedulers get statistics stamped with the same instant.
          generateStatistics(memberConnection, jobStartedAt);
        }
      }
      else
      {
        log.error("Skipping unsupported connection type: " + connection.getClass().getName());
      }
    }
  }

  // private methods ---------------------------------------------------------------------------------------------------

  private void generateStatistics(SchedulerConnection connection, Date jobStartedAt)
  {
    try
    {
      ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

      IConnectionManagementService connectionManagementService = getConnectionManagementService();

      // Guards run in order: reachability first, then agent readiness, then scheduler type; a
      // failing guard logs the reason and leaves that scheduler without statistics for this run
      // instead of failing the job.
      if (connectionManagementService.canConnect(connection.getRemoteJmxService()))
      {
        IAgentService agentService = getAgentService();

        if (agentService.isAgentReady(connection.getRemoteJmxService()))
        {
          if (connection.getSchedulerType() == SchedulerType.QUARTZ)
          {
            IQuartzExecStatisticsService quartzExecStatisticsService = getQuartzExecStatisticsService();

            // An interrupt check comes before each of the three phases, so an interruption is
            // detected at a phase boundary, which can leave trigger statistics generated for this
            // timestamp while job and scheduler statistics are not.
            maybeInterrupt();

            // One stopwatch is reused: stop() supplies the elapsed time for each log line, and
            // start() is called again before the next phase.
            StopWatch sw = new StopWatch().start();

            // generate trigger execution statistics

            quartzExecStatisticsService.generateTriggerStatistics(connection, jobStartedAt);

            log.info("Successfully generated trigger execution statistics for scheduler: {} and time: {} at JMX service URL: {}. Time taken: {}",
                     connection.getSchedulerObjectName(),
                     DateTimeUtils.formatTimestamp(jobStartedAt.getTime()),
                     commonSchedulerService.getSchedulerJmxServiceUrl(connection.getRemoteJmxService()),
                     sw.stop().getFormattedElapsedTime());

            maybeInterrupt();

            sw.start();

            // generate job execution statistics

            quartzExecStatisticsService.generateJobStatistics(connection, jobStartedAt);

            log.info("Successfully generated job execution statistics for scheduler: {} and time: {} at JMX service URL: {}. Time taken: {}",
                     connection.getSchedulerObjectName(),
                     DateTimeUtils.formatTimestamp(jobStartedAt.getTime()),
                     commonSchedulerService.getSchedulerJmxServiceUrl(connection.getRemoteJmxService()),
                     sw.stop().getFormattedElapsedTime());

            maybeInterrupt();

            sw.start();

            // generate scheduler execution statistics

            quartzExecStatisticsService.generateSchedulerStatistics(connection, jobStartedAt);

            log.info("Successfully generated scheduler execution statistics for scheduler: {} and time: {} at JMX service URL: {}. Time taken: {}",
                     connection.getSchedulerObjectName(),
                     DateTimeUtils.formatTimestamp(jobStartedAt.getTime()),
                     commonSchedulerService.getSchedulerJmxServiceUrl(connection.getRemoteJmxService()),
                     sw.stop().getFormattedElapsedTime());
          }
          else
          {
            // Only QUARTZ schedulers are handled; any other type is logged as an error and skipped
            // without throwing.
            log.error("Skipping unsupported scheduler type: " + connection.getSchedulerType());
          }
        }
        else
        {
          log.info("Skipped generating of execution statistics for scheduler: {} at JMX service URL: {} because the " +
                   "SelnoTec JVM Agent is not available or compatible.",
                   connection.getSchedulerObjectName(),
                   commonSchedulerService.getSchedulerJmxServiceUrl(connection.getRemoteJmxService()));
        }
      }
      else
      {
        log.info("Skipped generation of execution statistics for scheduler: {} at JMX service URL: {} because connection cannot be opened.",
                 connection.getSchedulerObjectName(),
                 commonSchedulerService.getSchedulerJmxServiceUrl(connection.getRemoteJmxService()));
      }
    }
    catch (JobInterruptedException e)
    {
      // Rethrown so an interruption escapes the generic catch below and ends the whole job,
      // instead of being logged as a per-scheduler warning while the loop continues.
      throw e;
    }
    catch (Exception e)
    {
      // Any other failure, including a failed service lookup, is logged and swallowed so the
      // remaining connections are still processed; the lookup needed for the log message can
      // itself throw JobExecutionException, which is ignored so that this error handling never
      // throws.
      try
      {
        ICommonSchedulerService commonSchedulerService = getCommonSchedulerService();

        log.warn("Error generating statistics for scheduler: " + connection.getSchedulerObjectName() +
                 " at JMX service URL: " + commonSchedulerService.getSchedulerJmxServiceUrl(connection.getRemoteJmxService()), e);
      }
      catch (JobExecutionException ie)
      {
        // ignore
      }
    }
  }

  /**
   * The type parameter T lets executeJob receive a List<Connection>; entries of any type other
   * than SchedulerConnection or ClusterConnection are dropped here. A failed service lookup
   * propagates as JobExecutionException and aborts the run before any statistics are generated.
   */
  private <T extends Connection> List<T> getAllConnections() throws JobExecutionException
  {
    IConnectionManagementService connectionManagementService = getConnectionManagementService();

    List<T> result = new ArrayList<T>();

    for (T connection : connectionManagementService.<T>getAllConnections())
    {
      // Only scheduler and cluster connections are supported.
      if ((connection instanceof SchedulerConnection) || (connection instanceof ClusterConnection))
      {
        result.add(connection);
      }
    }

    return result;
  }

  /**
   * Each getter resolves its service by the configured bean name and expected interface through
   * the inherited getService on every call, so the job keeps no service reference between calls.
   */
  private IAgentService getAgentService() throws JobExecutionException
  {
    return getService(agentServiceBeanName, IAgentService.class);
  }

  private ICommonSchedulerService getCommonSchedulerService() throws JobExecutionException
  {
    return getService(commonSchedulerServiceBeanName, ICommonSchedulerService.class);
  }

  private IConnectionManagementService getConnectionManagementService() throws JobExecutionException
  {
    return getService(connectionManagementServiceBeanName, IConnectionManagementService.class);
  }

  private IQuartzExecStatisticsService getQuartzExecStatisticsService() throws JobExecutionException
  {
    return getService(quartzExecStatisticsServiceBeanName, IQuartzExecStatisticsService.class);
  }
}
