/*
 * Stand-in for the maker's agent (not available): the MBean interface of the job chains, with the members
 * that the server calls.
 */
package com.selnotec.agent.api.mbean.scheduler.quartz;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

public interface QuartzJobChainMBean
{
  Long insertJobChain( ObjectName schedulerObjectName, CompositeData jobChain );

  void updateJobChain( ObjectName schedulerObjectName, CompositeData jobChain );

  void deleteJobChain( ObjectName schedulerObjectName, Long jobChainId );

  CompositeData getJobChain( ObjectName schedulerObjectName, Long jobChainId );

  CompositeData[] getJobChains( ObjectName schedulerObjectName, Long[] jobChainIds );

  CompositeData[] getJobChainsForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, String filterQuery );

  CompositeData[] getJobChainsForJobs( ObjectName schedulerObjectName, String filterQuery );

  CompositeData[] getJobChainsForScheduler( ObjectName schedulerObjectName, String filterQuery );

  CompositeData[] getJobChainsForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName, String filterQuery );

  CompositeData[] getJobChainsForTriggers( ObjectName schedulerObjectName, String filterQuery );
}
