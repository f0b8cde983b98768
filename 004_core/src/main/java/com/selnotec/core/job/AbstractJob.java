package com.selnotec.core.job;

import com.selnotec.common.spring.SpringContext;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * Base class of the SelnoTec Quartz jobs. As a {@link QuartzJobBean}, the job's bean-name
 * properties are set from its job data before {@link #executeJob(JobExecutionContext)} runs.
 */
public abstract class AbstractJob extends QuartzJobBean
{
  private static final Logger log = LoggerFactory.getLogger( AbstractJob.class );

  /**
   * Info of the running execution; Quartz creates a job instance per execution.
   */
  private JobInfo jobInfo;

  @Override
  protected final void executeInternal( JobExecutionContext context )
    throws JobExecutionException
  {
    jobInfo = JobInfo.getJobInfo( context );

    log.debug( "Executing job: {} on scheduler: {}", jobInfo.getJobFullName(), jobInfo.getSchedulerId() );
    try
    {
      executeJob( context );
    }
    catch ( JobInterruptedException e )
    {
      log.warn( "Job: {} interrupted.", jobInfo.getJobFullName() );
      throw new JobExecutionException( e, false );
    }
    log.debug( "Job: {} finished.", jobInfo.getJobFullName() );
  }

  /**
   * Does the work of the job.
   */
  protected abstract void executeJob( JobExecutionContext context )
    throws JobExecutionException;

  /**
   * Returns the job info of the running execution.
   */
  protected JobInfo getJobInfo()
  {
    return jobInfo;
  }

  /**
   * Returns the bean of the given name and type from the application context.
   *
   * @throws JobExecutionException if there is no such bean.
   */
  protected <T> T getService( String beanName,
                              Class<T> type )
    throws JobExecutionException
  {
    try
    {
      return SpringContext.getCurrent().getBean( beanName, type );
    }
    catch ( BeansException | IllegalStateException e )
    {
      throw new JobExecutionException( "Error obtaining service: " + beanName, e, false );
    }
  }
}
