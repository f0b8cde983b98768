/*
 * Stand-in for the maker's agent (not available): the MBean interface of the monitoring states, with the
 * members that the server calls.
 */
package com.selnotec.agent.api.mbean.scheduler.quartz;

import javax.management.ObjectName;

public interface QuartzMonitoringMBean
{
  String getJobState( ObjectName schedulerObjectName, String jobGroupName, String jobName );

  String getTriggerState( ObjectName schedulerObjectName, String triggerGroupName, String triggerName );
}
