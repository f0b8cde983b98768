/*
 * Stand-in for the maker's agent (not available): the MBean interface of the execution statistics, with the
 * members that the server calls.
 */
package com.selnotec.agent.api.mbean.scheduler.quartz;

import java.util.Date;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

public interface QuartzExecStatisticsMBean
{
  void generateJobStatistics( ObjectName schedulerObjectName, Date maxEndDate );

  void generateSchedulerStatistics( ObjectName schedulerObjectName, Date maxEndDate );

  void generateTriggerStatistics( ObjectName schedulerObjectName, Date maxEndDate );

  CompositeData[] getAvailableTimePeriods( ObjectName schedulerObjectName, String timePeriodLength, Integer maxResults );

  CompositeData[] getExecStatDataForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, String timePeriodLength,
                                         Date periodStartDate );

  CompositeData[] getExecStatDataForScheduler( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate );

  CompositeData[] getExecStatDataForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName, String timePeriodLength,
                                             Date periodStartDate );

  CompositeData[] getFastestExecutedJobs( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate, Integer maxResults );

  CompositeData[] getFastestExecutedTriggers( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate, Integer maxResults );

  CompositeData[] getMostFrequentlyExecutedJobs( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate,
                                                 Integer maxResults );

  CompositeData[] getMostFrequentlyExecutedTriggers( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate,
                                                     Integer maxResults );

  CompositeData[] getSlowestExecutedJobs( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate, Integer maxResults );

  CompositeData[] getSlowestExecutedTriggers( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate, Integer maxResults );
}
