/*
 * Writes a list of Quartz execution history records to a CSV file whose columns, and their order,
 * come from the exportColumns list given at construction. Header captions are looked up in a
 * MessageSource, and every cell is quoted. The result, user data and log columns hold links, not
 * data: createLobUrl expands a '%'-delimited template with the connection id and record id, then
 * prefixes the optional application URL. The URL templates and connection id come in through
 * setters, which must be called before export whenever one of those link columns is selected.
 */
package com.selnotec.core.scheduler.quartz.history;

import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.io.IOUtils;
import com.selnotec.common.text.MacroExpander;
import com.selnotec.core.export.DataExportException;
import com.selnotec.core.export.ITabularDataExporter;
import com.selnotec.domain.convert.common.VersionConverter;
import com.selnotec.domain.convert.scheduler.quartz.QuartzJobDataMapConverter;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistory;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistoryExportColumn;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.MessageSource;
import org.supercsv.io.CsvListWriter;
import org.supercsv.io.ICsvListWriter;
import org.supercsv.prefs.CsvPreference;
import org.supercsv.quote.AlwaysQuoteMode;

public class QuartzExecHistoryCsvExporter implements ITabularDataExporter<QuartzExecHistory>
{
  /**
   * Names under which createLobUrl puts values into the macro map; URL templates must use these
   * names for the ids to be filled in.
   */
  private static final String MACRO_CONNECTION_ID = "connectionId";
  private static final String MACRO_EXEC_HISTORY_ID = "execHistoryId";

  /**
   * This order fixes both the header order and the value order in every row.
   */
  private List<QuartzExecHistoryExportColumn> exportColumns;
  private MessageSource       resolver;
  /**
   * Optional prefix for link columns; when null, the expanded relative URL is written as it is.
   */
  private String              applicationUrl;
  /**
   * Must be set before export when a link column is selected and any record has that data present,
   * because createLobUrl calls toString on it.
   */
  private Long                connectionId;
  /**
   * Relative URL template for the result link, expanded once per record; the user data and log
   * templates below are used the same way.
   */
  private String              exportCsvResultUrl;
  private String              exportCsvUserDataUrl;
  private String              exportCsvLogUrl;
  /**
   * Macros in the URL templates are delimited with '%'.
   */
  private MacroExpander       macroExpander = new MacroExpander( '%' );

  public QuartzExecHistoryCsvExporter( List<QuartzExecHistoryExportColumn> exportColumns, MessageSource resolver )
  {
    this.exportColumns = exportColumns;
    this.resolver = resolver;
  }

  @Override
  public void export( List<QuartzExecHistory> objects, File exportFile )
    throws DataExportException
  {
    FileWriter fw = null;

    try
    {
      fw = new FileWriter( exportFile );

      CsvPreference.Builder csvPreferenceBuilder = new CsvPreference.Builder( CsvPreference.STANDARD_PREFERENCE );
      // Wraps every cell in quotes, not only cells containing commas, quotes or line breaks.
      csvPreferenceBuilder.useQuoteMode( new AlwaysQuoteMode() );

      CsvPreference csvPreference = csvPreferenceBuilder.build();
      ICsvListWriter csvListWriter = new CsvListWriter( fw, csvPreference );

      List<String> columnNames = getColumnNames();
      // The header comes first; an empty objects list still produces a file holding only this row.
      csvListWriter.writeHeader( columnNames.toArray( new String[columnNames.size()] ) );

      for ( QuartzExecHistory object: objects )
      {
        csvListWriter.write( getColumnValues( object ) );
      }

      // Closing the CSV writer flushes it and closes fw as well; the finally block closes fw
      // again, which covers the case where an exception skips this line.
      csvListWriter.close();
    }
    catch ( IOException e )
    {
      // Any IOException from opening, writing or closing surfaces as DataExportException with the
      // cause attached.
      throw new DataExportException( "I/O error exporting exec history data.", e );
    }
    finally
    {
      IOUtils.close( fw );
    }
  }

  @Override
  public List<String> getColumnNames()
  {
    List<String> columnNames = new ArrayList<String>( exportColumns.size() );

    for ( QuartzExecHistoryExportColumn exportColumn : exportColumns )
    {
      // For a column whose value() is v, the key is the enum's fully qualified class name, a dot,
      // then v.
      String msgKey = QuartzExecHistoryExportColumn.class.getName() + '.' + exportColumn.value();
      // Captions always use Locale.US, whatever the caller's locale; a key with no message makes
      // Spring's MessageSource throw NoSuchMessageException.
      columnNames.add( resolver.getMessage( msgKey, null, Locale.US ) );
    }

    return columnNames;
  }

  @Override
  public List<?> getColumnValues( QuartzExecHistory object )
  {
    // Values line up one to one with getColumnNames, so header and cells share positions.
    List<Object> columnValues = new ArrayList<Object>( exportColumns.size() );

    for ( QuartzExecHistoryExportColumn exportColumn : exportColumns )
    {
      // Each selected column must add exactly one value; a column constant with no case here would
      // add nothing and shift later values under the wrong headers.
      switch ( exportColumn )
      {
        case ID:
          columnValues.add( object.getId() );
          break;

        case STARTED_AT:
          // Calendar values are turned into Date before writing; FINISHED_AT does the same.
          columnValues.add( DateTimeUtils.calendar2Date( object.getStartedAt() ) );
          break;

        case FINISHED_AT:
          columnValues.add( DateTimeUtils.calendar2Date( object.getFinishedAt() ) );
          break;

        case DURATION:
          columnValues.add( object.getDuration() );
          break;

        case EXEC_STATUS:
          columnValues.add( object.getExecStatus() );
          break;

        case SCHEDULER_NAME:
          columnValues.add( object.getSchedulerName() );
          break;

        case SCHEDULER_INSTANCE_ID:
          columnValues.add( object.getSchedulerInstanceId() );
          break;

        case SCHEDULER_OBJECT_NAME:
          columnValues.add( object.getSchedulerObjectName() );
          break;

        case SCHEDULER_VERSION:
          columnValues.add( VersionConverter.INSTANCE.toString( object.getSchedulerVersion() ) );
          break;

        case JOB_GROUP_NAME:
          columnValues.add( object.getJobGroupName() );
          break;

        case JOB_NAME:
          columnValues.add( object.getJobName() );
          break;

        case JOB_CLASS_NAME:
          columnValues.add( object.getJobClassName() );
          break;

        case JOB_CLASS_LOCATION:
          columnValues.add( object.getJobClassLocation() );
          break;

        case JOB_DATA_MAP:
          // The whole job data map goes into a single cell as one XML string.
          columnValues.add( QuartzJobDataMapConverter.INSTANCE.toXml( object.getJobDataMap() ) );
          break;

        case TRIGGER_GROUP_NAME:
          columnValues.add( object.getTriggerGroupName() );
          break;

        case TRIGGER_NAME:
          columnValues.add( object.getTriggerName() );
          break;

        case CALENDAR_NAME:
          columnValues.add( object.getCalendarName() );
          break;

        case RESULT_URL:
          // Absent data gives null, which the CSV writer emits as an empty cell, so no link is
          // written for data that is not there; user data and log follow the same rule with their
          // own templates.
          columnValues.add( object.isResultNull() ? null : createLobUrl( exportCsvResultUrl, object ) );
          break;

        case ERROR:
          columnValues.add( object.getError() );
          break;

        case USER_DATA_URL:
          columnValues.add( object.isUserDataNull() ? null : createLobUrl( exportCsvUserDataUrl, object ) );
          break;

        case LOG_URL:
          columnValues.add( object.isLogNull() ? null : createLobUrl( exportCsvLogUrl, object ) );
          break;

        case THREAD_GROUP_NAME:
          columnValues.add( object.getThreadGroupName() );
          break;

        case THREAD_NAME:
          columnValues.add( object.getThreadName() );
          break;

        case THREAD_PRIORITY:
          columnValues.add( object.getThreadPriority() );
          break;

        case HOST_NAME:
          columnValues.add( object.getHostName() );
          break;

        case JVM_PID:
          columnValues.add( object.getJvmPid() );
          break;

        case JVM_NAME:
          columnValues.add( object.getJvmName() );
          break;

        case JVM_VENDOR:
          columnValues.add( object.getJvmVendor() );
          break;

        case JVM_VERSION:
          columnValues.add( object.getJvmVersion() );
          break;

        case JVM_RUNTIME_VERSION:
          columnValues.add( object.getJvmRuntimeVersion() );
          break;

        case OS_NAME:
          columnValues.add( object.getOsName() );
          break;

        case OS_VERSION:
          columnValues.add( object.getOsVersion() );
          break;

        case OS_ARCH:
          columnValues.add( object.getOsArch() );
          break;
      }
    }

    return columnValues;
  }

  /**
   * These setters are read only when createLobUrl runs during export, so they can be called in any
   * order after construction, as long as they come before export.
   */
  public void setApplicationUrl( String applicationUrl )
  {
    this.applicationUrl = applicationUrl;
  }

  public void setConnectionId( Long connectionId )
  {
    this.connectionId = connectionId;
  }

  public void setExportCsvLogUrl( String exportCsvLogUrl )
  {
    this.exportCsvLogUrl = exportCsvLogUrl;
  }

  public void setExportCsvResultUrl( String exportCsvResultUrl )
  {
    this.exportCsvResultUrl = exportCsvResultUrl;
  }

  public void setExportCsvUserDataUrl( String exportCsvUserDataUrl )
  {
    this.exportCsvUserDataUrl = exportCsvUserDataUrl;
  }

  private String createLobUrl( String relativeTemplateUrl, QuartzExecHistory execHistory )
  {
    // A new map is built for each call, so values from one record never carry over to the next.
    Map<String, String> urlMacros = new HashMap<String, String>();

    // Example: connection id 7 and record id 42 put "7" and "42" under the two macro names; the
    // record id must be non-null.
    urlMacros.put( MACRO_CONNECTION_ID, connectionId.toString() );
    urlMacros.put( MACRO_EXEC_HISTORY_ID, execHistory.getId().toString() );

    String expandedRelativeUrl = macroExpander.expandMacros( relativeTemplateUrl, urlMacros );
    // With applicationUrl A and expanded template R, the cell holds A + "/" + R; with a null
    // applicationUrl it holds just R.
    return applicationUrl == null ? expandedRelativeUrl : applicationUrl + '/' + expandedRelativeUrl;
  }
}
