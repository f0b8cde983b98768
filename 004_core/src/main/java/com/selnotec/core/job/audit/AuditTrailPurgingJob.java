/*
 * Deletes audit trail records older than a configured number of days, in batches. executeJob reads
 * the enabled flag from the application config service and, only when it is true, calls
 * purgeOldRecords. That method reads the batch size and the retention days, computes a cutoff, and
 * asks the audit trail service to purge batch after batch until one call removes nothing. Both
 * services are looked up by bean name through getService on each use, using names injected through
 * the setters before the job runs.
 */
package com.selnotec.core.job.audit;

import com.selnotec.common.CommonConst;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.core.config.IApplicationConfigService;
import com.selnotec.core.job.InternalJob;
import com.selnotec.core.job.JobInterruptedException;

import java.util.Calendar;
import java.util.Date;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodic job that purges old records from the audit trail.
 */
@DisallowConcurrentExecution
public class AuditTrailPurgingJob extends InternalJob
{
  private static final Logger log = LoggerFactory.getLogger( AuditTrailPurgingJob.class );

  /**
   * Group and name that identify this job; the name is the simple class name.
   */
  public static final String JOB_GROUP_NAME = "agent";
  public static final String JOB_NAME = AuditTrailPurgingJob.class.getSimpleName();

  /**
   * Bean name that getService resolves each time the config service is needed; it must be set
   * before the job executes.
   */
  private String applicationConfigServiceBeanName;

  private String auditTrailServiceBeanName;

  public void setApplicationConfigServiceBeanName( String applicationConfigServiceBeanName )
  {
    this.applicationConfigServiceBeanName = applicationConfigServiceBeanName;
  }

  public void setAuditTrailServiceBeanName( String auditTrailServiceBeanName )
  {
    this.auditTrailServiceBeanName = auditTrailServiceBeanName;
  }

  @Override
  protected void executeJob( JobExecutionContext context ) throws JobExecutionException
  {
    Date jobStartedAt = new Date();

    IApplicationConfigService applicationConfigService = getApplicationConfigService();
    Boolean enabled = applicationConfigService.getBoolean( "tasks.auditTrail.purge.enabled" );

    // A purge happens only when the flag is true; otherwise the job logs and returns.
    if ( enabled )
    {
      purgeOldRecords( jobStartedAt );
    }
    else
    {
      log.info( "Purging of audit trail records is disabled." );
    }
  }

  private IApplicationConfigService getApplicationConfigService() throws JobExecutionException
  {
    return getService( applicationConfigServiceBeanName, IApplicationConfigService.class );
  }

  private IAuditTrailService getAuditTrailService() throws JobExecutionException
  {
    return getService( auditTrailServiceBeanName, IAuditTrailService.class );
  }

  private void purgeOldRecords( Date jobStartedAt )
  {
    try
    {
      IApplicationConfigService applicationConfigService = getApplicationConfigService();

      Integer maxBatchSize = applicationConfigService.getInteger( "tasks.auditTrail.purge.maxBatchSize" );
      Integer keepDays = applicationConfigService.getInteger( "tasks.auditTrail.purge.keepDays" );

      // The cutoff is the current time in the default time zone moved back keepDays calendar days,
      // keeping the time of day. With keepDays 90, records created more than 90 days before this
      // moment qualify.
      Calendar olderThanDate = Calendar.getInstance();
      olderThanDate.add( Calendar.DATE, -keepDays );

      log.info( "Purging audit trail records created before: {}",
                DateTimeUtils.formatTimestampIso8601( olderThanDate.getTimeInMillis(),
                                                      olderThanDate.getTimeZone(),
                                                      true ) );

      IAuditTrailService auditTrailService = getAuditTrailService();

      int totalPurgedRecordCount = 0;

      // Repeats batches until the service reports zero purged records. If each call removes up to
      // maxBatchSize records, then with maxBatchSize 500 and 1200 old records the calls return
      // 500, 500, 200 and 0, and the logged total is 1200.
      while ( true )
      {
        maybeInterrupt();

        log.debug( "About to purge a batch of maximum {} audit trail records created before {}",
                   maxBatchSize,
                   DateTimeUtils.formatTimestampIso8601( olderThanDate.getTimeInMillis(),
                                                         olderThanDate.getTimeZone(),
                                                         true ) );

        Integer purgedRecordCount = auditTrailService.purgeOldEntries( olderThanDate, maxBatchSize );

        if ( purgedRecordCount == 0 )
        {
          log.info( "Purged no audit trail records." );

          log.info( "Successfully finished purging audit trail records created before: {}. " +
                    "Statistics:" + CommonConst.NL +
                    "Total purged records: {}",
                    DateTimeUtils.formatTimestampIso8601( olderThanDate.getTimeInMillis(), olderThanDate.getTimeZone(), true ),
                    totalPurgedRecordCount );
          break;
        }
        else
        {
          totalPurgedRecordCount += purgedRecordCount;

          log.info( "Purged {} audit trail records.", purgedRecordCount );
        }
      }
    }
    catch ( JobInterruptedException e )
    {
      // JobInterruptedException must be unchecked, since this method declares no throws. It is let
      // out here so the interruption reaches the caller instead of being logged as a warning
      // below.
      throw e; // re-throw
    }
    catch ( Exception e )
    {
      // Any other failure, including a failed service lookup, ends the purge with a warning. The
      // job still completes normally, and batches already purged stay purged.
      log.warn( "Error purging old audit trail records.", e );
    }
  }
}
