package com.selnotec.core.scheduler.quartz.monitor;

import com.selnotec.core.IService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.quartz.monitor.QuartzMonitorJobState;
import com.selnotec.domain.model.scheduler.quartz.monitor.QuartzMonitorSchedulerState;
import com.selnotec.domain.model.scheduler.quartz.monitor.QuartzMonitorTriggerState;

/**
 * Reports monitoring states as values instead of throwing. The implementation shown maps license,
 * decoding, lookup and connection failures to states.
 */
public interface IQuartzMonitoringService extends IService
{
  /**
   * Names arrive URL-encoded and are decoded before lookup. A name that fails to decode, or a job
   * that does not exist, yields JOB_NOT_FOUND.
   */
  QuartzMonitorJobState getJobState( SchedulerConnection schedulerConnection,
                                     String jobGroupName,
                                     String jobName );

  /**
   * Obtains state of the scheduler into which the scheduler connection points. Possible states:
   * <ul>
   *   <li>SCHEDULER_STARTED - The scheduler is started and running.</li>
   *   <li>SCHEDULER_PAUSED - The scheduler is paused.</li>
   *   <li>SCHEDULER_STOPPED - The scheduler is stopped.</li>
   *   <li>ERROR_CONNECTION - Connection error occurred while obtaining the status.</li>
   *   <li>ERROR_LICENSE - The license does not allow the feature.</li>
   * </ul>
   *
   * @param schedulerConnection scheduler connection to use.
   * @return scheduler monitor state.
   */
  QuartzMonitorSchedulerState getSchedulerState( SchedulerConnection schedulerConnection );

  /**
   * Same contract as getJobState, for triggers. TRIGGER_NOT_FOUND is returned for a missing
   * trigger or a name that cannot be decoded.
   */
  QuartzMonitorTriggerState getTriggerState( SchedulerConnection schedulerConnection,
                                             String triggerGroupName,
                                             String triggerName );
}
