/*
 * Reads and maintains a remote Quartz scheduler's execution history through JMX and turns the
 * results into domain objects, CSV export files and saved log files. Every remote operation
 * follows the same shape: open a JmxConnection with the configured timeout, build a proxy for the
 * history MBean named by execHistoryMBeanName, call one operation, convert the CompositeData reply
 * (dates read in UTC), and close the connection in a finally block. Export and save-log calls then
 * write the data to a temporary file in the application temp directory and return the file name
 * minus its prefix as a handle. getExportFileForHandle and getLogFileForHandle turn such a handle
 * back into a file, rejecting names that resolve outside that directory. History queries and
 * exports run a license check first; log, result, user-data and purge calls do not.
 */
package com.selnotec.core.scheduler.quartz.history;

import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzExecHistoryMBean;
import com.selnotec.common.CommonConst;
import com.selnotec.common.io.IOUtils;
import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.export.DataExportException;
import com.selnotec.domain.convert.log.LoggingEventsConverter;
import com.selnotec.domain.convert.scheduler.quartz.QuartzExecHistoryExportColumnConverter;
import com.selnotec.domain.model.common.TabularDataExportFormat;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.log.LogXmlData;
import com.selnotec.domain.model.log.LoggingEvent;
import com.selnotec.domain.model.log.LoggingEventPriority;
import com.selnotec.domain.model.log.LoggingEventsInfo;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistory;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistoryExportColumn;
import com.selnotec.domain.model.system.LobPurgeResult;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.scheduler.log.support.LogXmlDataMBeanTypeSupport;
import com.selnotec.jmx_connector.scheduler.log.support.LoggingEventsInfoMBeanTypeSupport;
import com.selnotec.jmx_connector.scheduler.quartz.support.history.QuartzExecHistoryMBeanTypeSupport;
import com.selnotec.jmx_connector.support.common.TimePeriodMBeanTypeSupport;
import com.selnotec.jmx_connector.support.system.LobPurgeResultMBeanTypeSupport;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.MessageSource;

/**
 * <p>Implementation of the {@link IQuartzExecHistoryService} interface.</p>
 */
public class QuartzExecHistoryService
    extends AbstractService
    implements IQuartzExecHistoryService
{
  /**
   * Used only by the two save-log methods, to report the path of each temporary log file they
   * create.
   */
  private static final Logger log = LoggerFactory.getLogger( QuartzExecHistoryService.class );

  /**
   * The prefix is used both when creating an export file and when stripping or rebuilding its
   * handle. Changing it makes every handle already issued unresolvable.
   */
  private static final String EXPORT_FILE_PREFIX_CSV = "quartz-exec-history-export-";
  private static final String EXPORT_FILE_SUFFIX_CSV = ".csv";

  /**
   * Same role as the CSV export prefix, but for saved log files. A handle such as "678.log" maps
   * back to "log-678.log" in the temp directory.
   */
  private static final String LOG_FILE_PREFIX = "log-";
  private static final String LOG_FILE_SUFFIX = ".log";

  /**
   * Name of the history MBean on the remote agent that every proxy targets. It is distinct from
   * the scheduler ObjectName, which each call derives from the SchedulerConnection and passes as
   * an argument.
   */
  private ObjectName execHistoryMBeanName;

  /**
   * The three export URLs are stored only so they can be handed to the CSV exporter for each
   * export.
   */
  private String exportCsvLogUrl;
  private String exportCsvResultUrl;
  private String exportCsvUserDataUrl;
  /**
   * Passed unchanged to JmxConnection.forRemoteService on every remote call.
   */
  private long jmxConnectTimeout;
  /**
   * Supplies the trimmed-log warning text in getLog and is passed to the CSV exporter for its own
   * messages.
   */
  private MessageSource messageSource;

  /**
   * Exports the history of one job, identified by group and name, to a temporary file and returns
   * the file's handle.
   */
  @Override
  public String exportExecHistoryForJob( SchedulerConnection connection,
                                         String jobGroupName,
                                         String jobName,
                                         TabularDataExportFormat exportFormat,
                                         List<QuartzExecHistoryExportColumn> exportColumns,
                                         TimePeriod exportPeriod,
                                         String filterQuery,
                                         String applicationUrl )
  {
    // The license check runs before any connection is opened, so a call the check rejects does no
    // network work.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionHistory", true );

    // A new connection is made for each call and is never cached, so no state carries over between
    // calls.
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      // The proxy is bound to this one connection and becomes unusable once the finally block
      // closes it.
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );

      // Arguments are converted to JMX open types: the scheduler name string becomes an
      // ObjectName, the column list a string array, and the period CompositeData. The same column
      // list is used again locally to lay out the CSV.
      CompositeData[] compositeDataArray = quartzExecHistoryMBean.exportHistoryForJob( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                      jobGroupName,
                                                                                      jobName,
                                                                                      QuartzExecHistoryExportColumnConverter.INSTANCE.toStringArray( exportColumns ),
                                                                                      TimePeriodMBeanTypeSupport.toCompositeData( exportPeriod ),
                                                                                      filterQuery );

      // Timestamps in the reply are interpreted in UTC.
      List<QuartzExecHistory> execHistoryItems = QuartzExecHistoryMBeanTypeSupport.fromCompositeDataArray( compositeDataArray,
                                                                                                           CommonConst.TIME_ZONE_UTC );

      // The file is written while still inside the try block, so the JMX connection stays open
      // until writing ends. An export failure still reaches the finally block and closes it.
      File exportFile = exportExecHistoryList( connection.getId(),
                                               execHistoryItems,
                                               exportColumns,
                                               exportFormat,
                                               applicationUrl );

      // The handle is the temp file name with the export prefix removed, e.g.
      // "quartz-exec-history-export-12345.csv" gives "12345.csv".
      return getHandleForExportFile( exportFormat, exportFile );
    }
    finally
    {
      // Runs on success and on every exception, so no remote connection outlives the call.
      jmxConnection.close();
    }
  }

  /**
   * Same flow as the job export, but the MBean selects history for the whole scheduler, so no job
   * or trigger names are passed.
   */
  @Override
  public String exportExecHistoryForScheduler( SchedulerConnection connection,
                                               TabularDataExportFormat exportFormat,
                                               List<QuartzExecHistoryExportColumn> exportColumns,
                                               TimePeriod exportPeriod,
                                               String filterQuery,
                                               String applicationUrl )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionHistory", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );

      CompositeData[] compositeDataArray = quartzExecHistoryMBean.exportHistoryForScheduler( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                            QuartzExecHistoryExportColumnConverter.INSTANCE.toStringArray( exportColumns ),
                                                                                            TimePeriodMBeanTypeSupport.toCompositeData( exportPeriod ),
                                                                                            filterQuery );

      List<QuartzExecHistory> execHistoryItems = QuartzExecHistoryMBeanTypeSupport.fromCompositeDataArray( compositeDataArray,
                                                                                                           CommonConst.TIME_ZONE_UTC );

      File exportFile = exportExecHistoryList( connection.getId(),
                                               execHistoryItems,
                                               exportColumns,
                                               exportFormat,
                                               applicationUrl );

      return getHandleForExportFile( exportFormat, exportFile );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Same flow as the job export, but history is selected by trigger group and name instead of job.
   */
  @Override
  public String exportExecHistoryForTrigger( SchedulerConnection connection,
                                             String triggerGroupName,
                                             String triggerName,
                                             TabularDataExportFormat exportFormat,
                                             List<QuartzExecHistoryExportColumn> exportColumns,
                                             TimePeriod exportPeriod,
                                             String filterQuery,
                                             String applicationUrl )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionHistory", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );

      CompositeData[] compositeDataArray = quartzExecHistoryMBean.exportHistoryForTrigger( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                          triggerGroupName,
                                                                                          triggerName,
                                                                                          QuartzExecHistoryExportColumnConverter.INSTANCE.toStringArray( exportColumns ),
                                                                                          TimePeriodMBeanTypeSupport.toCompositeData( exportPeriod ),
                                                                                          filterQuery );

      List<QuartzExecHistory> execHistoryItems = QuartzExecHistoryMBeanTypeSupport.fromCompositeDataArray( compositeDataArray,
                                                                                                           CommonConst.TIME_ZONE_UTC );

      File exportFile = exportExecHistoryList( connection.getId(),
                                               execHistoryItems,
                                               exportColumns,
                                               exportFormat,
                                               applicationUrl );

      return getHandleForExportFile( exportFormat, exportFile );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Returns the history of one job as a list rather than a file. Nothing is written locally.
   */
  @Override
  public List<QuartzExecHistory> getExecHistoryForJob( SchedulerConnection connection,
                                                       String jobGroupName,
                                                       String jobName,
                                                       TimePeriod fetchPeriod,
                                                       Integer maxFetchSize,
                                                       String filterQuery )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionHistory", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );


      // fetchPeriod, maxFetchSize and filterQuery are passed to the MBean as given. Any limiting
      // or filtering therefore happens on the remote side.
      CompositeData[] jobExecHistory = quartzExecHistoryMBean.getHistoryForJob( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                jobGroupName,
                                                                                jobName,
                                                                                TimePeriodMBeanTypeSupport.toCompositeData( fetchPeriod ),
                                                                                maxFetchSize,
                                                                                filterQuery );

      // The converted list is returned directly. The connection is closed by the finally block
      // after the list is built.
      return QuartzExecHistoryMBeanTypeSupport.fromCompositeDataArray( jobExecHistory,
                                                                       CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Scheduler-wide counterpart of getExecHistoryForJob, with the same period, size and filter
   * handling.
   */
  @Override
  public List<QuartzExecHistory> getExecHistoryForScheduler( SchedulerConnection connection,
                                                             TimePeriod fetchPeriod,
                                                             Integer maxFetchSize,
                                                             String filterQuery )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionHistory", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );


      CompositeData[] execHistory = quartzExecHistoryMBean.getHistoryForScheduler( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                   TimePeriodMBeanTypeSupport.toCompositeData( fetchPeriod ),
                                                                                   maxFetchSize,
                                                                                   filterQuery );

      return QuartzExecHistoryMBeanTypeSupport.fromCompositeDataArray( execHistory, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Trigger-scoped counterpart of getExecHistoryForJob, selecting records by trigger group and
   * name.
   */
  @Override
  public List<QuartzExecHistory> getExecHistoryForTrigger( SchedulerConnection connection,
                                                           String triggerGroupName,
                                                           String triggerName,
                                                           TimePeriod fetchPeriod,
                                                           Integer maxFetchSize,
                                                           String filterQuery )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionHistory", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );


      CompositeData[] triggerExecHistory = quartzExecHistoryMBean.getHistoryForTrigger( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                        triggerGroupName,
                                                                                        triggerName,
                                                                                        TimePeriodMBeanTypeSupport.toCompositeData( fetchPeriod ),
                                                                                        maxFetchSize,
                                                                                        filterQuery );

      return QuartzExecHistoryMBeanTypeSupport.fromCompositeDataArray( triggerExecHistory,
                                                                       CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Fetches logging events of a job that is still running, identified by its execution id. The
   * remote side is asked for events starting at fromIndex. No license check is made here.
   */
  @Override
  public LoggingEventsInfo getExecutingJobLoggingEvents( SchedulerConnection connection,
                                                         String jobExecutionId,
                                                         Integer fromIndex )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );

      CompositeData compositeData = quartzExecHistoryMBean.getExecutingJobLoggingEvents( jobExecutionId, fromIndex );
      return LoggingEventsInfoMBeanTypeSupport.fromCompositeData( compositeData );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Maps a handle returned by an export call back to its file. The file is not checked for
   * existence, so a stale handle yields a File that may not exist.
   */
  @Override
  public File getExportFileForHandle( TabularDataExportFormat exportFormat,
                                      String handle )
  {
    File tempDir = getApplicationInitializer().getTempDir();

    // Only CSV is supported. Any other format fails here, matching createExportFile and
    // getHandleForExportFile.
    switch ( exportFormat )
    {
      case CSV:
      {
        // construct the export file name from the export handle
        return resolveTempDirFile( tempDir, EXPORT_FILE_PREFIX_CSV + handle );
      }

      default:
      {
        throw new ServiceException( "Unsupported export format: " + exportFormat );
      }
    }
  }

  /**
   * Loads the stored log of one history record as XML, parses it into events, and prepends a
   * warning when only part of the log was stored.
   */
  @Override
  public List<LoggingEvent> getLog( SchedulerConnection connection,
                                    Long execHistoryId )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );

      CompositeData compositeData = quartzExecHistoryMBean.getLogXmlData( execHistoryId );
      // The stored and total counts travel with the XML, so the warning below can be built without
      // another remote call.
      LogXmlData logXmlData = LogXmlDataMBeanTypeSupport.fromCompositeData( compositeData );

      List<LoggingEvent> loggingEvents = LoggingEventsConverter.INSTANCE.fromXml( logXmlData.getLogXml() );

      int storedCount = logXmlData.getStoredCount();
      int totalCount = logXmlData.getTotalCount();

      // Example: storedCount 500 and totalCount 800 pass the values 500, 800 and 300 to the
      // message. When the counts are equal no warning is added.
      if ( storedCount < totalCount )
      {
        // not all log records are shown, show a warning about that
        LoggingEvent loggingEvent = new LoggingEvent().
            withPriority( LoggingEventPriority.WARN ).
            withMessage( messageSource.getMessage(
                QuartzExecHistoryService.class.getName() + ".logRecordsTrimmed",
                new Object[]{ storedCount,
                              totalCount,
                              ( totalCount - storedCount ) },
                Locale.US ) );

        // Inserted at index 0 so the warning comes before all parsed events, including in the text
        // written by saveLog.
        loggingEvents.add( 0, loggingEvent );
      }

      return loggingEvents;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Log files have a single format, so the handle is prefixed directly with no format switch. The
   * result is checked the same way as export handles.
   */
  @Override
  public File getLogFileForHandle( String handle )
  {
    File tempDir = getApplicationInitializer().getTempDir();
    return resolveTempDirFile( tempDir, LOG_FILE_PREFIX + handle );
  }

  /**
   * Builds a file under tempDir from a name that contains a handle. It throws ServiceException if
   * the canonical path does not lie inside the canonical temp directory.
   */
  private static File resolveTempDirFile( File tempDir,
                                          String fileName )
  {
    // The File is created first but returned only after the check. Canonical paths resolve "." and
    // ".." segments, so a handle like "../x" that climbs out of the directory fails the test
    // below.
    File file = new File( tempDir, fileName );

    try
    {
      String dirPath = tempDir.getCanonicalPath();
      // Appending the separator keeps a sibling such as "/tmp/app-other/f" from passing as inside
      // "/tmp/app", since a plain prefix test would accept it.
      if ( !dirPath.endsWith( File.separator ) )
      {
        dirPath = dirPath + File.separator;
      }

      // The file is compared against the directory plus separator, so the directory path itself
      // never matches. Only files strictly inside it pass.
      if ( !file.getCanonicalPath().startsWith( dirPath ) )
      {
        throw new ServiceException( "Invalid file handle: " + fileName );
      }
    }
    catch ( IOException e )
    {
      throw new ServiceException( "Error resolving file handle: " + fileName, e );
    }

    return file;
  }

  /**
   * Returns the result string of one history record exactly as the MBean provides it. No
   * conversion and no license check are done.
   */
  @Override
  public String getResult( SchedulerConnection connection,
                           Long execHistoryId )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );

      return quartzExecHistoryMBean.getResult( execHistoryId );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Same pattern as getResult, for the record's user data string.
   */
  @Override
  public String getUserData( SchedulerConnection connection,
                             Long execHistoryId )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );

      return quartzExecHistoryMBean.getUserData( execHistoryId );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Asks the remote MBean to delete history older than olderThanDate for this scheduler.
   * maxBatchSize is passed through, and the Integer the MBean returns is passed back unchanged.
   */
  @Override
  public Integer purgeOldHistory( SchedulerConnection connection,
                                  Date olderThanDate,
                                  Integer maxBatchSize )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );

      return quartzExecHistoryMBean.purgeOldHistory( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                     olderThanDate,
                                                     maxBatchSize );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Like purgeOldHistory but for stored logs. The composite reply is converted into a
   * LobPurgeResult.
   */
  @Override
  public LobPurgeResult purgeOldLogs( SchedulerConnection connection,
                                      Date olderThanDate,
                                      Integer maxBatchSize )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );

    try
    {
      QuartzExecHistoryMBean quartzExecHistoryMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                         execHistoryMBeanName,
                                                                         QuartzExecHistoryMBean.class );

      CompositeData lobPurgeResultComposite = quartzExecHistoryMBean.purgeOldLogs( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                   olderThanDate,
                                                                                   maxBatchSize );

      return LobPurgeResultMBeanTypeSupport.fromCompositeData( lobPurgeResultComposite );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Writes the events of a running job to a temporary log file and returns its handle. fromIndex 0
   * asks for the events from the first one.
   */
  @Override
  public String saveExecutingJobLog( SchedulerConnection connection,
                                     String jobExecutionId )
  {
    // This goes through the public getExecutingJobLoggingEvents, so it opens and closes its own
    // JMX connection before any file is created. A remote failure leaves no temp file behind.
    List<LoggingEvent> loggingEvents = this.getExecutingJobLoggingEvents( connection, jobExecutionId, 0 ).getLoggingEvent();
    String logText = LoggingEventsConverter.INSTANCE.toText( loggingEvents );

    // The file exists on disk before it is written. If writing fails, the empty or partial file
    // stays in the temp directory.
    File logFile = createLogFile();
    log.debug( "Successfully created temporary log file: {}", logFile.getAbsolutePath() );

    try
    {
      // A write failure is rethrown as ServiceException and no handle is returned.
      IOUtils.writeFully( logFile, logText );
    }
    catch ( IOException e )
    {
      throw new ServiceException( "Error saving log data.", e );
    }

    // E.g. "log-678.log" gives handle "678.log", which getLogFileForHandle turns back into the
    // same file.
    return getHandleForLogFile( logFile );
  }

  /**
   * Same as saveExecutingJobLog, but the events come from getLog. That means a stored history
   * record is used, and a trimmed log starts with the warning event.
   */
  @Override
  public String saveLog( SchedulerConnection connection,
                         Long execHistoryId )
  {
    List<LoggingEvent> loggingEvents = this.getLog( connection, execHistoryId );
    String logText = LoggingEventsConverter.INSTANCE.toText( loggingEvents );

    File logFile = createLogFile();
    log.debug( "Successfully created temporary log file: {}", logFile.getAbsolutePath() );

    try
    {
      IOUtils.writeFully( logFile, logText );
    }
    catch ( IOException e )
    {
      throw new ServiceException( "Error saving log data.", e );
    }

    return getHandleForLogFile( logFile );
  }

  @Required
  public void setExecHistoryMBeanName( ObjectName execHistoryMBeanName )
  {
    this.execHistoryMBeanName = execHistoryMBeanName;
  }

  @Required
  public void setExportCsvLogUrl( String exportCsvLogUrl )
  {
    this.exportCsvLogUrl = exportCsvLogUrl;
  }

  @Required
  public void setExportCsvResultUrl( String exportCsvResultUrl )
  {
    this.exportCsvResultUrl = exportCsvResultUrl;
  }

  @Required
  public void setExportCsvUserDataUrl( String exportCsvUserDataUrl )
  {
    this.exportCsvUserDataUrl = exportCsvUserDataUrl;
  }

  /**
   * A primitive long, so an unset value would be 0 rather than null.
   */
  @Required
  public void setJmxConnectTimeout( long jmxConnectTimeout )
  {
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  @Required
  public void setMessageSource( MessageSource messageSource )
  {
    this.messageSource = messageSource;
  }



  /**
   * Creates an empty, uniquely named file for an export, creating the temp directory first if
   * needed. Only CSV is supported.
   */
  private File createExportFile( TabularDataExportFormat exportFormat )
  {
    File tempDir = getApplicationInitializer().getTempDir();

    // The result of mkdirs is ignored. If the directory still cannot be used, createTempFile
    // throws IOException, which is wrapped below.
    if ( !tempDir.exists() )
    {
      tempDir.mkdirs();
    }

    try
    {
      File file;

      switch ( exportFormat )
      {
        case CSV:
        {
          // createTempFile names the file prefix + generated part + suffix, so the handle cut from
          // it is unique within the directory.
          file = File.createTempFile( EXPORT_FILE_PREFIX_CSV, EXPORT_FILE_SUFFIX_CSV, tempDir );
          break;
        }

        default:
        {
          // This ServiceException is thrown inside the try but is not an IOException, so it passes
          // through the catch unchanged.
          throw new ServiceException( "Unsupported export format: " + exportFormat );
        }
      }

      return file;
    }
    catch ( IOException e )
    {
      throw new ServiceException( "Error creating temporary export file.", e );
    }
  }

  /**
   * Log-file counterpart of createExportFile, with the same directory creation and error wrapping.
   */
  private File createLogFile()
  {
    File tempDir = getApplicationInitializer().getTempDir();

    if ( !tempDir.exists() )
    {
      tempDir.mkdirs();
    }

    try
    {
      return File.createTempFile( LOG_FILE_PREFIX, LOG_FILE_SUFFIX, tempDir );
    }
    catch ( IOException e )
    {
      throw new ServiceException( "Error creating temporary log file.", e );
    }
  }

  /**
   * Writes the history list to a newly created file using the chosen columns and returns that
   * file. The connection id, application URL and the three export URLs are given to the exporter.
   */
  private File exportExecHistoryList( Long connectionId,
                                      List<QuartzExecHistory> execHistoryList,
                                      List<QuartzExecHistoryExportColumn> exportColumns,
                                      TabularDataExportFormat exportFormat,
                                      String applicationUrl )
  {
    // The file is created before the format test, so an unsupported format already fails inside
    // createExportFile.
    File exportFile = createExportFile( exportFormat );

    if ( TabularDataExportFormat.CSV.equals( exportFormat ) )
    {
      // A new exporter is built for each export and configured through setters, so no exporter
      // state is shared between calls.
      QuartzExecHistoryCsvExporter csvExporter = new QuartzExecHistoryCsvExporter( exportColumns,
                                                                                   messageSource );
      csvExporter.setConnectionId( connectionId );
      csvExporter.setApplicationUrl( applicationUrl );
      csvExporter.setExportCsvResultUrl( exportCsvResultUrl );
      csvExporter.setExportCsvUserDataUrl( exportCsvUserDataUrl );
      csvExporter.setExportCsvLogUrl( exportCsvLogUrl );

      try
      {
        csvExporter.export( execHistoryList, exportFile );
        return exportFile;
      }
      catch ( DataExportException e )
      {
        // Export errors are wrapped in ServiceException. The created file is left in the temp
        // directory.
        throw new ServiceException( "Error exporting exec history records.", e );
      }
    }

    throw new ServiceException( "Unsupported export format: " + exportFormat );
  }

  /**
   * Cuts the export prefix off the file name. The generated part and the ".csv" suffix remain, and
   * getExportFileForHandle adds the prefix back.
   */
  private String getHandleForExportFile( TabularDataExportFormat exportFormat,
                                         File exportFile )
  {
    switch ( exportFormat )
    {
      case CSV:
      {
        return exportFile.getName().substring( EXPORT_FILE_PREFIX_CSV.length() );
      }

      default:
      {
        throw new ServiceException( "Unsupported export format: " + exportFormat );
      }
    }
  }

  /**
   * Removes the log prefix and keeps the generated part and ".log" suffix, the inverse of the
   * concatenation in getLogFileForHandle.
   */
  private String getHandleForLogFile( File logFile )
  {
    return logFile.getName().substring( LOG_FILE_PREFIX.length() );
  }
}
