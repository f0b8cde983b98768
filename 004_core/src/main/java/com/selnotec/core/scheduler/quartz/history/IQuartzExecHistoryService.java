/*
 * Declares the service contract for execution history kept per scheduler connection. It covers
 * reading records filtered by scheduler, job or trigger, and fetching one record's result, user
 * data or log by its id. It also covers exporting filtered records to a tabular file and purging
 * entries older than a cutoff date in batches. Every member except the two *ForHandle lookups
 * takes the SchedulerConnection to act on, and running jobs are addressed by fireInstanceId
 * instead of a history id.
 */
package com.selnotec.core.scheduler.quartz.history;

import com.selnotec.core.IService;
import com.selnotec.domain.model.common.TabularDataExportFormat;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.log.LoggingEvent;
import com.selnotec.domain.model.log.LoggingEventsInfo;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistory;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistoryExportColumn;
import com.selnotec.domain.model.system.LobPurgeResult;
import com.selnotec.domain.type.TimePeriod;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface IQuartzExecHistoryService extends IService
{

  /**
   * The three getExecHistoryFor* methods share the same trailing filters: time period, result
   * limit and filter query. They differ only in narrowing by job or trigger name.
   */
  List<QuartzExecHistory> getExecHistoryForScheduler( SchedulerConnection connection,
                                                      TimePeriod timePeriod,
                                                      Integer maxResults,
                                                      String filterQuery );

  /**
   * Same filters as the scheduler-wide query, narrowed to one job given by its group name and job
   * name.
   */
  List<QuartzExecHistory> getExecHistoryForJob( SchedulerConnection connection,
                                                String jobGroupName,
                                                String jobName,
                                                TimePeriod timePeriod,
                                                Integer maxResults,
                                                String filterQuery );

  /**
   * Narrowed to one trigger given as a group and name pair; the export counterpart calls the same
   * pair triggerGroupName and triggerName.
   */
  List<QuartzExecHistory> getExecHistoryForTrigger( SchedulerConnection connection,
                                                    String groupName,
                                                    String triggerName,
                                                    TimePeriod timePeriod,
                                                    Integer maxResults,
                                                    String filterQuery );

  /**
   * Looks up one history record by id within the given connection and returns its result as a
   * String; the CSV exporter writes only a URL in place of this text.
   */
  String getResult( SchedulerConnection connection, Long execHistoryId );

  /**
   * Keyed the same way as getResult, but returns the record's user data.
   */
  String getUserData( SchedulerConnection connection, Long execHistoryId );

  /**
   * Resolves a handle string, together with the export format, to a File; unlike most members it
   * takes no connection.
   */
  File getExportFileForHandle( TabularDataExportFormat exportFormat, String handle );

  /**
   * Each export variant takes the same filters as the matching getExecHistoryFor* method. It adds
   * the columns to write, and the application URL that the links to result, user data and log start with.
   */
  String exportExecHistoryForScheduler( SchedulerConnection connection,
                                        TabularDataExportFormat exportFormat,
                                        List<QuartzExecHistoryExportColumn> exportColumns,
                                        TimePeriod timePeriod,
                                        String filterQuery,
                                        String applicationUrl );

  /**
   * Unlike the getExecHistoryFor* queries, none of the export variants takes a maxResults
   * argument.
   */
  String exportExecHistoryForJob( SchedulerConnection connection,
                                  String jobGroupName,
                                  String jobName,
                                  TabularDataExportFormat exportFormat,
                                  List<QuartzExecHistoryExportColumn> exportColumns,
                                  TimePeriod timePeriod,
                                  String filterQuery,
                                  String applicationUrl );

  String exportExecHistoryForTrigger( SchedulerConnection connection,
                                      String triggerGroupName,
                                      String triggerName,
                                      TabularDataExportFormat exportFormat,
                                      List<QuartzExecHistoryExportColumn> exportColumns,
                                      TimePeriod timePeriod,
                                      String filterQuery,
                                      String applicationUrl );

  /**
   * Takes a cutoff date and a batch size, and returns a plain Integer rather than the
   * LobPurgeResult that purgeOldLogs returns.
   */
  Integer purgeOldHistory( SchedulerConnection connection, Date olderThan, Integer batchSize );

  /**
   * Log counterpart of purgeOldHistory with the same cutoff and batch size arguments.
   */
  LobPurgeResult purgeOldLogs( SchedulerConnection connection, Date olderThan, Integer batchSize );

  /**
   * Returns the stored log of a history record as LoggingEvent objects, keyed by history id.
   */
  List<LoggingEvent> getLog( SchedulerConnection connection, Long execHistoryId );

  /**
   * Keyed like getLog but returns a String in place of the events.
   */
  String saveLog( SchedulerConnection connection, Long execHistoryId );

  /**
   * Takes only a handle, with no connection or export format.
   */
  File getLogFileForHandle( String handle);

  /**
   * Works on a job that is still running, identified by its fire instance id in place of a history
   * id.
   */
  String saveExecutingJobLog( SchedulerConnection connection, String fireInstanceId );

  /**
   * The fromIndex argument lets a caller ask for events from a position onward; the result comes
   * wrapped in LoggingEventsInfo rather than as a plain list.
   */
  LoggingEventsInfo getExecutingJobLoggingEvents( SchedulerConnection connection,
                                                  String fireInstanceId,
                                                  Integer fromIndex );

}
