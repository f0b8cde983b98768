/*
 * Runs as a Quartz job that deletes inactive user sessions through the session service and logs
 * the result. executeJob resolves the service by the bean name held in a field, makes a single
 * delete call, and logs either that nothing was found or the number and tokens of the deleted
 * sessions. The annotation keeps executions of the same job detail from overlapping.
 */
package com.selnotec.core.job.security;

import com.selnotec.core.job.InternalJob;
import com.selnotec.core.security.IUserSessionService;

import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal job that deletes inactive user sessions.
 */
@DisallowConcurrentExecution
public class UserSessionJob
    extends InternalJob
{
  private static final Logger log = LoggerFactory.getLogger( UserSessionJob.class );

  public static final String JOB_GROUP_NAME = "security";
  public static final String JOB_NAME = UserSessionJob.class.getSimpleName();

  /**
   * Set only through setUserSessionServiceBeanName and read only in getUserSessionService, which
   * hands it to getService together with the expected interface type.
   */
  private String userSessionServiceBeanName;

  public void setUserSessionServiceBeanName( String userSessionServiceBeanName )
  {
    this.userSessionServiceBeanName = userSessionServiceBeanName;
  }

  @Override
  protected void executeJob( JobExecutionContext context )
      throws JobExecutionException
  {
    IUserSessionService userSessionService = getUserSessionService();

    List<String> deletedSessionTokens = userSessionService.deleteInactiveUserSessions();

    // The returned tokens identify the removed sessions; three deleted sessions give a log line
    // with 3 and the three tokens.
    if ( deletedSessionTokens.isEmpty() )
    {
      log.info( "Found no inactive user sessions to delete." );
    }
    else
    {
      log.info( "Successfully deleted {} inactive user session(s). Deleted session token(s): {}",
                deletedSessionTokens.size(), deletedSessionTokens );
    }
  }

  private IUserSessionService getUserSessionService()
      throws JobExecutionException
  {
    return getService( userSessionServiceBeanName, IUserSessionService.class );
  }
}
