/*
 * Converts an execution record to and from a JMX CompositeData so it can travel as open data, and
 * converts lists of records to arrays and back. ITEMS and TYPES are read pairwise to build the
 * shared TYPE, and toCompositeData supplies its values in that same order, so the three must
 * change together. On the way out, calendars become Dates, enums become their names, and the
 * scheduler version and job data map become strings. fromCompositeData reverses each step by item
 * name. Single records are decoded only through fromCompositeDataArray, which takes the time zone
 * the rebuilt calendars get, because a Date carries none.
 */
package com.selnotec.jmx_connector.scheduler.quartz.support.history;

import com.selnotec.domain.convert.common.VersionConverter;
import com.selnotec.domain.convert.scheduler.quartz.QuartzJobDataMapConverter;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.ExecType;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistory;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link QuartzExecHistory} (an execution record), used by the server and the agent.
 */
public final class QuartzExecHistoryMBeanTypeSupport
{

  /**
   * Item names of the composite type, matched by position with TYPES and with the value array in
   * toCompositeData; compositeType also uses each name as its own description. Adding an item
   * means adding a type and a value at the same index and a read in fromCompositeData, or the type
   * and the data no longer line up.
   */
  private static final String[] ITEMS = { "id", "startedAt", "finishedAt", "duration", "execStatus", "execType", "schedulerName",
                                          "schedulerInstanceId", "schedulerObjectName", "schedulerVersion", "jobGroupName",
                                          "jobName", "jobClassName", "jobClassLocation", "jobDataMap", "jobExecutionId",
                                          "triggerGroupName", "triggerName", "calendarName", "resultNull", "error",
                                          "userDataNull", "logNull", "threadGroupName", "threadName", "threadPriority",
                                          "hostName", "jvmPid", "jvmName", "jvmVendor", "jvmVersion", "jvmRuntimeVersion",
                                          "osName", "osVersion", "osArch", "jobChainId", "jobChainFlowId",
                                          "jobChainSrcExecHistoryId" };

  /**
   * Open type of each item in ITEMS, index for index: index 0, id, is LONG and index 25,
   * threadPriority, is INTEGER. The value at each index must be null or of the matching Java class
   * (Long, Date, String, Boolean or Integer), and fromCompositeData casts each item back to that
   * class. Both arrays must stay declared above TYPE, since static fields initialize in text order
   * and TYPE reads them.
   */
  private static final OpenType<?>[] TYPES = { SimpleType.LONG, SimpleType.DATE, SimpleType.DATE, SimpleType.LONG,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.BOOLEAN,
                                              SimpleType.STRING, SimpleType.BOOLEAN, SimpleType.BOOLEAN, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.INTEGER, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.LONG,
                                              SimpleType.STRING, SimpleType.LONG };

  /** The layout of one QuartzExecHistory. */
  public static final CompositeType TYPE = OpenDataUtils.compositeType( "QuartzExecHistory", ITEMS, TYPES );

  /**
   * Private, so the class is used only through its static members.
   */
  private QuartzExecHistoryMBeanTypeSupport()
  {
  }

  /**
   * Builds the composite value of one record in ITEMS order; item values that are null stay null
   * in the result. A value whose class does not match its open type makes compositeData throw
   * IllegalArgumentException naming the QuartzExecHistory type.
   */
  public static CompositeData toCompositeData( QuartzExecHistory o )
  {
    // A null record yields null rather than a composite with every item null, so
    // toCompositeDataArray keeps null entries at their index.
    if ( o == null )
    {
      return null;
    }
    // Start and finish times lose their time zone when turned into Dates, and the receiving side
    // chooses a zone again. Status and type enums are sent by constant name. The version and the
    // job data map go as the strings their converters produce, which the matching fromString and
    // fromXml calls read back.
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { o.getId(),
                                                                    OpenDataUtils.date( o.getStartedAt() ),
                                                                    OpenDataUtils.date( o.getFinishedAt() ),
                                                                    o.getDuration(),
                                                                    OpenDataUtils.name( o.getExecStatus() ),
                                                                    OpenDataUtils.name( o.getExecType() ),
                                                                    o.getSchedulerName(),
                                                                    o.getSchedulerInstanceId(),
                                                                    o.getSchedulerObjectName(),
                                                                    VersionConverter.INSTANCE.toString( o.getSchedulerVersion() ),
                                                                    o.getJobGroupName(),
                                                                    o.getJobName(),
                                                                    o.getJobClassName(),
                                                                    o.getJobClassLocation(),
                                                                    QuartzJobDataMapConverter.INSTANCE.toXml( o.getJobDataMap() ),
                                                                    o.getJobExecutionId(),
                                                                    o.getTriggerGroupName(),
                                                                    o.getTriggerName(),
                                                                    o.getCalendarName(),
                                                                    o.getResultNull(),
                                                                    o.getError(),
                                                                    o.getUserDataNull(),
                                                                    o.getLogNull(),
                                                                    o.getThreadGroupName(),
                                                                    o.getThreadName(),
                                                                    o.getThreadPriority(),
                                                                    o.getHostName(),
                                                                    o.getJvmPid(),
                                                                    o.getJvmName(),
                                                                    o.getJvmVendor(),
                                                                    o.getJvmVersion(),
                                                                    o.getJvmRuntimeVersion(),
                                                                    o.getOsName(),
                                                                    o.getOsVersion(),
                                                                    o.getOsArch(),
                                                                    o.getJobChainId(),
                                                                    o.getJobChainFlowId(),
                                                                    o.getJobChainSrcExecHistoryId() } );
  }

  /**
   * Converts each list element in order with toCompositeData; a null list gives a null array, and
   * an empty list gives an empty array.
   */
  public static CompositeData[] toCompositeDataArray( List<QuartzExecHistory> list )
  {
    return OpenDataUtils.toArray( list, QuartzExecHistoryMBeanTypeSupport::toCompositeData );
  }

  /**
   * Rebuilds one record by reading each item by name, casting it to the class its open type fixes
   * and setting it through the chained with-methods. Dates become calendars in timeZone, so a Date
   * read back in a different zone than it was written in keeps the same instant but shows other
   * field values.
   */
  private static QuartzExecHistory fromCompositeData( CompositeData cd, TimeZone timeZone )
  {
    // Null composites come back as null, so a null entry in the array becomes a null element of
    // the list.
    if ( cd == null )
    {
      return null;
    }
    // Enum items go through Enum.valueOf, so a name that is not a constant of ExecStatus or
    // ExecType on this side makes the call throw IllegalArgumentException.
    return new QuartzExecHistory()
      .withId( ( Long ) cd.get( "id" ) )
      .withStartedAt( OpenDataUtils.calendar( ( Date ) cd.get( "startedAt" ), timeZone ) )
      .withFinishedAt( OpenDataUtils.calendar( ( Date ) cd.get( "finishedAt" ), timeZone ) )
      .withDuration( ( Long ) cd.get( "duration" ) )
      .withExecStatus( OpenDataUtils.enumValue( ExecStatus.class, cd.get( "execStatus" ) ) )
      .withExecType( OpenDataUtils.enumValue( ExecType.class, cd.get( "execType" ) ) )
      .withSchedulerName( ( String ) cd.get( "schedulerName" ) )
      .withSchedulerInstanceId( ( String ) cd.get( "schedulerInstanceId" ) )
      .withSchedulerObjectName( ( String ) cd.get( "schedulerObjectName" ) )
      .withSchedulerVersion( VersionConverter.INSTANCE.fromString( ( String ) cd.get( "schedulerVersion" ) ) )
      .withJobGroupName( ( String ) cd.get( "jobGroupName" ) )
      .withJobName( ( String ) cd.get( "jobName" ) )
      .withJobClassName( ( String ) cd.get( "jobClassName" ) )
      .withJobClassLocation( ( String ) cd.get( "jobClassLocation" ) )
      .withJobDataMap( QuartzJobDataMapConverter.INSTANCE.fromXml( ( String ) cd.get( "jobDataMap" ) ) )
      .withJobExecutionId( ( String ) cd.get( "jobExecutionId" ) )
      .withTriggerGroupName( ( String ) cd.get( "triggerGroupName" ) )
      .withTriggerName( ( String ) cd.get( "triggerName" ) )
      .withCalendarName( ( String ) cd.get( "calendarName" ) )
      .withResultNull( ( Boolean ) cd.get( "resultNull" ) )
      .withError( ( String ) cd.get( "error" ) )
      .withUserDataNull( ( Boolean ) cd.get( "userDataNull" ) )
      .withLogNull( ( Boolean ) cd.get( "logNull" ) )
      .withThreadGroupName( ( String ) cd.get( "threadGroupName" ) )
      .withThreadName( ( String ) cd.get( "threadName" ) )
      .withThreadPriority( ( Integer ) cd.get( "threadPriority" ) )
      .withHostName( ( String ) cd.get( "hostName" ) )
      .withJvmPid( ( String ) cd.get( "jvmPid" ) )
      .withJvmName( ( String ) cd.get( "jvmName" ) )
      .withJvmVendor( ( String ) cd.get( "jvmVendor" ) )
      .withJvmVersion( ( String ) cd.get( "jvmVersion" ) )
      .withJvmRuntimeVersion( ( String ) cd.get( "jvmRuntimeVersion" ) )
      .withOsName( ( String ) cd.get( "osName" ) )
      .withOsVersion( ( String ) cd.get( "osVersion" ) )
      .withOsArch( ( String ) cd.get( "osArch" ) )
      .withJobChainId( ( Long ) cd.get( "jobChainId" ) )
      .withJobChainFlowId( ( String ) cd.get( "jobChainFlowId" ) )
      .withJobChainSrcExecHistoryId( ( Long ) cd.get( "jobChainSrcExecHistoryId" ) );
  }

  /**
   * Public entry for decoding records, since fromCompositeData is private; every element is
   * decoded with the same timeZone. A null array gives an empty list, not null, so a null list
   * sent out through toCompositeDataArray comes back empty.
   */
  public static List<QuartzExecHistory> fromCompositeDataArray( CompositeData[] cds, TimeZone timeZone )
  {
    return OpenDataUtils.fromArray( cds, cd -> fromCompositeData( cd, timeZone ) );
  }

}
