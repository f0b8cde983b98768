/*
 * Fires an existing Quartz job on demand by scheduling a one-shot trigger that starts immediately.
 * The job must already be registered with the injected scheduler; an unknown group and name pair
 * does nothing.
 */
package com.selnotec.core.job;

import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.domain.QuartzDomainUtils;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerKey;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class InternalJobService extends AbstractService implements IInternalJobService {

  /**
   * Logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( InternalJobService.class );

  /**
   * Quartz scheduling facade.
   */
  private Scheduler scheduler;

  /**
   * Injects Quartz scheduling facade.
   *
   * @param scheduler Quartz scheduling facade.
   */
  @Required
  public void setScheduler( Scheduler scheduler ) {
    this.scheduler = scheduler;
  }

  @Override
  public void triggerJob( String jobGroupName, String jobName ) {
    try {
      // JobKey.jobKey takes the name first and the group second, the reverse of this method's
      // parameters.
      JobKey jobKey = JobKey.jobKey( jobName, jobGroupName );
      JobDetail jobDetail = scheduler.getJobDetail( jobKey );

      // A null detail means no such job is registered, which is silently ignored rather than
      // reported.
      if ( jobDetail != null ) {
        // fire the job immediately using a one-shot system trigger

        Trigger trigger = createInstantSystemTrigger( jobKey );

        // The trigger references the stored job through forJob, so only the trigger is added;
        // scheduler failures are wrapped in ServiceException.
        scheduler.scheduleJob( trigger );
      }
    }
    catch ( SchedulerException e ) {
      throw new ServiceException( "Error triggering internal job: " + jobGroupName + '/' + jobName, e );
    }
  }

  /**
   * The trigger identity comes from the platform system trigger key, and startNow with no schedule
   * set makes it fire exactly once.
   */
  private Trigger createInstantSystemTrigger( JobKey jobKey ) {
    QuartzTriggerKey triggerKey = QuartzDomainUtils.createPlatformSystemTriggerKey();

    return TriggerBuilder.newTrigger()
        .withIdentity( TriggerKey.triggerKey( triggerKey.getTriggerName(), triggerKey.getTriggerGroupName() ) )
        .forJob( jobKey )
        .startNow()
        .build();
  }

}
