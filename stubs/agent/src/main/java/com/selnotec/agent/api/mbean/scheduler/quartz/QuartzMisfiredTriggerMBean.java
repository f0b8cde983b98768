/*
 * Stand-in for the maker's agent (not available): the MBean interface of the misfired triggers, with the
 * members that the server calls.
 */
package com.selnotec.agent.api.mbean.scheduler.quartz;

import java.util.Date;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

public interface QuartzMisfiredTriggerMBean
{
  CompositeData[] getMisfiredTriggersForScheduler( ObjectName schedulerObjectName, CompositeData fetchPeriod, Integer maxFetchSize,
                                                   String filterQuery );

  CompositeData[] getMisfiredTriggersForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, CompositeData fetchPeriod,
                                             Integer maxFetchSize, String filterQuery );

  CompositeData[] getMisfiredTriggersForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName,
                                                 CompositeData fetchPeriod, Integer maxFetchSize, String filterQuery );

  Integer purgeOldMisfiredTriggers( ObjectName schedulerObjectName, Date olderThanDate, Integer maxBatchSize );
}
