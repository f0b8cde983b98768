/*
 * Quartz job listener that gives each job execution its own system current-user session and tears
 * it down afterwards. jobToBeExecuted builds unauthenticated user details marked as a system-job
 * session and initializes CurrentUser; jobWasExecuted cleans it up.
 */
package com.selnotec.core.job;

import com.selnotec.common.spring.SpringContext;
import com.selnotec.core.deployment.IDeploymentInfoService;
import com.selnotec.core.security.CurrentUser;
import com.selnotec.domain.model.deployment.DeploymentInfo;
import com.selnotec.domain.model.security.UserSessionOrigin;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

public class SecurityJobListener implements JobListener {

  private DeploymentInfo deploymentInfo;

  public SecurityJobListener() {
    // The Spring context must already be available when this listener is constructed; deployment
    // info is read once and reused for every job.
    IDeploymentInfoService deploymentInfoService = SpringContext.getCurrent().getBean( IDeploymentInfoService.class );

    this.deploymentInfo = deploymentInfoService.getDeploymentInfo();
  }

  @Override
  public String getName() {
    // Quartz identifies registered listeners by this name.
    return SecurityJobListener.class.getSimpleName();
  }

  @Override
  public void jobToBeExecuted( JobExecutionContext context ) {
    JobDetail jobDetail = context.getJobDetail();

    String fullJobName   = jobDetail.getKey().getGroup() + '/' + jobDetail.getKey().getName();
    // Makes the token unique per run, e.g. class CleanupJob, group internal, job purge at time
    // 12345 gives CleanupJob#[internal/purge]-12345.
    String sessionToken  = jobDetail.getJobClass().getSimpleName() + "#[" + fullJobName + "]-" + System.currentTimeMillis();

    CurrentUser.CurrentUserDetails currentUserDetails = new CurrentUser.CurrentUserDetails()
        .withSessionToken( sessionToken )
        .withSessionOrigin( UserSessionOrigin.SYSTEM_JOB )
        .withSessionLocalHost( deploymentInfo.getHostInfo().getName() )
        .withSessionHttpServerHost( null )
        .withSessionHttpClientHost( null )
        .withAuthenticated( false );

    // Paired with CurrentUser.cleanup() in jobWasExecuted.
    CurrentUser.initialize( currentUserDetails );
  }

  @Override
  public void jobExecutionVetoed( JobExecutionContext context ) {
    // Quartz calls this instead of jobToBeExecuted, so there is no current user to clean up.
  }

  @Override
  public void jobWasExecuted( JobExecutionContext context, JobExecutionException jobException ) {
    // Runs after every execution, including failed ones reported through jobException, so the
    // session set up before the run is always released.
    CurrentUser.cleanup();
  }

}
