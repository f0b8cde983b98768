/*
 * Stand-in for the maker's agent (not available): the MBean interface of the execution history, with the
 * members that the server calls.
 */
package com.selnotec.agent.api.mbean.scheduler.quartz;

import java.util.Date;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

public interface QuartzExecHistoryMBean
{
  CompositeData[] getHistoryForScheduler( ObjectName schedulerObjectName, CompositeData fetchPeriod, Integer maxFetchSize, String filterQuery );

  CompositeData[] getHistoryForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, CompositeData fetchPeriod,
                                    Integer maxFetchSize, String filterQuery );

  CompositeData[] getHistoryForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName, CompositeData fetchPeriod,
                                        Integer maxFetchSize, String filterQuery );

  CompositeData[] exportHistoryForScheduler( ObjectName schedulerObjectName, String[] exportColumns, CompositeData exportPeriod,
                                             String filterQuery );

  CompositeData[] exportHistoryForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, String[] exportColumns,
                                       CompositeData exportPeriod, String filterQuery );

  CompositeData[] exportHistoryForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName, String[] exportColumns,
                                           CompositeData exportPeriod, String filterQuery );

  String getResult( Long execHistoryId );

  String getUserData( Long execHistoryId );

  CompositeData getLogXmlData( Long execHistoryId );

  CompositeData getExecutingJobLoggingEvents( String jobExecutionId, Integer fromIndex );

  Integer purgeOldHistory( ObjectName schedulerObjectName, Date olderThanDate, Integer maxBatchSize );

  CompositeData purgeOldLogs( ObjectName schedulerObjectName, Date olderThanDate, Integer maxBatchSize );
}
