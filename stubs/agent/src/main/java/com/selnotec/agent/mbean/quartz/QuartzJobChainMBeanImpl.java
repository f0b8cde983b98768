/*
 * Stand-in for the maker's agent (not available): the job chain MBean.
 */
package com.selnotec.agent.mbean.quartz;

import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzJobChainMBean;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * Job chains kept by id per scheduler (see {@link ScopedCompositeStore}).
 */
public class QuartzJobChainMBeanImpl
  extends ScopedCompositeStore
  implements QuartzJobChainMBean
{
  @Override
  public Long insertJobChain( ObjectName schedulerObjectName, CompositeData jobChain )
  {
    return insert( schedulerObjectName, jobChain );
  }

  @Override
  public void updateJobChain( ObjectName schedulerObjectName, CompositeData jobChain )
  {
    update( schedulerObjectName, jobChain );
  }

  @Override
  public void deleteJobChain( ObjectName schedulerObjectName, Long jobChainId )
  {
    delete( schedulerObjectName, jobChainId );
  }

  @Override
  public CompositeData getJobChain( ObjectName schedulerObjectName, Long jobChainId )
  {
    return get( schedulerObjectName, jobChainId );
  }

  @Override
  public CompositeData[] getJobChains( ObjectName schedulerObjectName, Long[] jobChainIds )
  {
    return get( schedulerObjectName, jobChainIds );
  }

  @Override
  public CompositeData[] getJobChainsForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, String filterQuery )
  {
    return forJob( schedulerObjectName, jobGroupName, jobName, filterQuery );
  }

  @Override
  public CompositeData[] getJobChainsForJobs( ObjectName schedulerObjectName, String filterQuery )
  {
    return forJobs( schedulerObjectName, filterQuery );
  }

  @Override
  public CompositeData[] getJobChainsForScheduler( ObjectName schedulerObjectName, String filterQuery )
  {
    return forScheduler( schedulerObjectName, filterQuery );
  }

  @Override
  public CompositeData[] getJobChainsForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName, String filterQuery )
  {
    return forTrigger( schedulerObjectName, triggerGroupName, triggerName, filterQuery );
  }

  @Override
  public CompositeData[] getJobChainsForTriggers( ObjectName schedulerObjectName, String filterQuery )
  {
    return forTriggers( schedulerObjectName, filterQuery );
  }
}
