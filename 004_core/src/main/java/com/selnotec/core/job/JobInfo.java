package com.selnotec.core.job;

import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interesting information about the scheduled job used for logging purposes.
 */
public class JobInfo {

  /**
   * Logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger( JobInfo.class );

  /**
   * Scheduler instance id
   */
  private String schedulerId;


  /**
   * Name of the job group
   */
  private String jobGroupName;

  /**
   * Name of the job
   */
  private String jobName;

  /**
   * Full name of the job: jobGroupName + "." + jobName
   */
  private String jobFullName;


  /**
   * Creates a new instance of {@code JobInfo} class.
   *
   * @param schedulerId   scheduler id.
   * @param jobName       job name.
   * @param jobGroupName  job group name.
   * @param jobFullName   full job name.
   */
  private JobInfo( String schedulerId, String jobName, String jobGroupName, String jobFullName ) {
    // The parameters take the job name before the group name; callers must keep that order.
    this.schedulerId  = schedulerId;
    this.jobGroupName = jobGroupName;
    this.jobName      = jobName;
    this.jobFullName  = jobFullName;
  }

  /**
   * Returns job info for the given job execution context.
   *
   * @param context job execution context.
   * @return job info for the given job execution context.
   */
  public static JobInfo getJobInfo( JobExecutionContext context ) {
    // Fallback kept when the scheduler cannot report its name or instance ID; the error is logged
    // and the JobInfo is still built.
    String schedulerId = "n/a";
    try {
      // Example: scheduler name Main and instance ID node1 give Main-node1.
      schedulerId = context.getScheduler().getSchedulerName() + '-' + context.getScheduler().getSchedulerInstanceId();
    }
    catch ( SchedulerException e ) {
      if ( log.isErrorEnabled() ) {
        log.error( "Error obtaining scheduler instance ID.", e );
      }
    }

    // jobFullName is the Quartz JobKey.toString(), which is group.name; for example group DEFAULT
    // and job purge give DEFAULT.purge.
    return new JobInfo( schedulerId,
        context.getJobDetail().getKey().getName(),
        context.getJobDetail().getKey().getGroup(),
        context.getJobDetail().getKey().toString()
    );
  }

  /**
   * Returns the full job name.
   * @return the full job name.
   */
  public String getJobFullName() {
    return this.jobFullName;
  }

  /**
   * Returns the job group name.
   * @return the job group name.
   */
  public String getJobGroupName() {
    return this.jobGroupName;
  }

  /**
   * Returns the job name.
   * @return the job name.
   */
  public String getJobName() {
    return this.jobName;
  }

  /**
   * Returns the scheduler identifier.
   * @return the scheduler identifier.
   */
  public String getSchedulerId() {
    return this.schedulerId;
  }
}
