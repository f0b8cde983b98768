/*
 * Declares the operations for reading misfired-trigger records of a Quartz scheduler reached
 * through a SchedulerConnection, at scheduler, job or trigger scope, and for purging old records.
 * The three fetch methods end with the same fetchPeriod, maxFetchSize, filterQuery and timeZone
 * parameters. QuartzMisfiredTriggerService forwards these to the remote agent MBean and uses
 * timeZone when it converts the results.
 */
package com.selnotec.core.scheduler.quartz.misfire;

import com.selnotec.core.IService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.quartz.QuartzMisfiredTrigger;
import com.selnotec.domain.type.TimePeriod;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public interface IQuartzMisfiredTriggerService extends IService
{
  /**
   * Narrows the fetch to misfires of the job named by jobGroupName and jobName. The trailing
   * parameters mean the same as in the scheduler-wide and trigger variants.
   */
  List<QuartzMisfiredTrigger> getMisfiredTriggersForJob( SchedulerConnection schedulerConnection,
                                                         String jobGroupName,
                                                         String jobName,
                                                         TimePeriod fetchPeriod,
                                                         Integer maxFetchSize,
                                                         String filterQuery,
                                                         TimeZone timeZone );

  List<QuartzMisfiredTrigger> getMisfiredTriggersForScheduler( SchedulerConnection schedulerConnection,
                                                               TimePeriod fetchPeriod,
                                                               Integer maxFetchSize,
                                                               String filterQuery,
                                                               TimeZone timeZone );

  List<QuartzMisfiredTrigger> getMisfiredTriggersForTrigger( SchedulerConnection schedulerConnection,
                                                             String triggerGroupName,
                                                             String triggerName,
                                                             TimePeriod fetchPeriod,
                                                             Integer maxFetchSize,
                                                             String filterQuery,
                                                             TimeZone timeZone );

  /**
   * The implementation returns the Integer that the remote MBean gives back. olderThanDate sets
   * the cutoff, and maxBatchSize is passed through unchanged.
   */
  Integer purgeOldMisfiredTriggers( SchedulerConnection schedulerConnection,
                                    Date olderThanDate,
                                    Integer maxBatchSize );
}
