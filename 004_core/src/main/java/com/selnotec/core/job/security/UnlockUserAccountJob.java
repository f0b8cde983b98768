/*
 * Runs as a Quartz job that asks the user service to unlock accounts whose locks have expired,
 * then logs what happened. executeJob gets the service through the bean name stored by the setter,
 * calls it once, and logs either an empty result or the count with the returned IDs. The
 * annotation stops Quartz from running two executions of the same job detail at once.
 */
package com.selnotec.core.job.security;

import com.selnotec.core.job.InternalJob;
import com.selnotec.core.security.IUserService;

import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal job that unlocks user accounts whose locks have expired.
 */
@DisallowConcurrentExecution
public class UnlockUserAccountJob
    extends InternalJob
{
  private static final Logger log = LoggerFactory.getLogger( UnlockUserAccountJob.class );

  public static final String JOB_GROUP_NAME = "security";
  public static final String JOB_NAME = UnlockUserAccountJob.class.getSimpleName();

  /**
   * Stays null until setUserServiceBeanName is called; getUserService passes it unchanged to the
   * inherited getService.
   */
  private String userServiceBeanName;

  public void setUserServiceBeanName( String userServiceBeanName )
  {
    this.userServiceBeanName = userServiceBeanName;
  }

  @Override
  protected void executeJob( JobExecutionContext context )
      throws JobExecutionException
  {
    IUserService userService = getUserService();

    List<Long> unlockedUserIds = userService.unlockUserAccountsWithExpiredLocks();

    // An empty list means nothing was unlocked; otherwise, for IDs [5, 9] the log shows 2 followed
    // by [5, 9].
    if ( unlockedUserIds.isEmpty() )
    {
      log.info( "Found no locked user accounts with expired locks." );
    }
    else
    {
      log.info( "Successfully unlocked {} user account(s) with expired lock(s). Unlocked user account(s): {}", unlockedUserIds.size(), unlockedUserIds );
    }
  }

  private IUserService getUserService()
      throws JobExecutionException
  {
    return getService( userServiceBeanName, IUserService.class );
  }
}
