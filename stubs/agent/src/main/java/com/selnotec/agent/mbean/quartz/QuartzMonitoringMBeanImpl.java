/*
 * Stand-in for the maker's agent (not available): the monitoring MBean.
 */
package com.selnotec.agent.mbean.quartz;

import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzMonitoringMBean;
import com.selnotec.agent.scheduler.quartz.QuartzJobExecution;

import java.lang.management.ManagementFactory;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The state of a job or a trigger: {@code JOB_NOT_FOUND} / {@code TRIGGER_NOT_FOUND} when the
 * scheduler (asked through its MBean) does not have it, else the status of its last finished
 * execution ({@code JOB_EXEC_SUCCESS}, {@code JOB_EXEC_ERROR}, {@code JOB_EXEC_VETO}; likewise
 * {@code TRIGGER_...}), or {@code JOB_NOT_EXECUTED} / {@code TRIGGER_NOT_EXECUTED} before the first.
 */
public class QuartzMonitoringMBeanImpl
  implements QuartzMonitoringMBean
{
  @Override
  public String getJobState( ObjectName schedulerObjectName, String jobGroupName, String jobName )
  {
    return exists( schedulerObjectName, "getJobDetail", jobGroupName, jobName )
           ? lastStatus( "JOB_", schedulerObjectName, e -> Objects.equals( jobGroupName, e.getJobGroupName() ) && Objects.equals( jobName, e.getJobName() ) )
           : "JOB_NOT_FOUND";
  }

  @Override
  public String getTriggerState( ObjectName schedulerObjectName, String triggerGroupName, String triggerName )
  {
    return exists( schedulerObjectName, "getTrigger", triggerGroupName, triggerName )
           ? lastStatus( "TRIGGER_", schedulerObjectName,
                         e -> Objects.equals( triggerGroupName, e.getTriggerGroupName() ) && Objects.equals( triggerName, e.getTriggerName() ) )
           : "TRIGGER_NOT_FOUND";
  }

  private static String lastStatus( String prefix, ObjectName schedulerObjectName, Predicate<QuartzJobExecution> test )
  {
    List<QuartzJobExecution> executions = AgentQuartzData.newestFirst( AgentQuartzData.finishedExecutions( schedulerObjectName, test ),
                                                                       Comparator.comparing( QuartzJobExecution::getStartedAt ), 1 );
    return prefix + ( executions.isEmpty() ? "NOT_EXECUTED" : "EXEC_" + executions.get( 0 ).getExecStatus().name() );
  }

  /**
   * Asks the scheduler MBean (Quartz 1.8 takes an instance id first) for the job or trigger.
   */
  private static boolean exists( ObjectName schedulerObjectName, String operation, String groupName, String name )
  {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    try
    {
      boolean v1 = String.valueOf( server.getAttribute( schedulerObjectName, "Version" ) ).startsWith( "1." );
      Object found = v1 ? server.invoke( schedulerObjectName, operation, new Object[] { null, name, groupName },
                                         new String[] { String.class.getName(), String.class.getName(), String.class.getName() } )
                        : server.invoke( schedulerObjectName, operation, new Object[] { name, groupName },
                                         new String[] { String.class.getName(), String.class.getName() } );
      return found != null;
    }
    catch ( Exception e )
    {
      return false;
    }
  }
}
