/*
 * Converts QuartzMisfiredTrigger beans to and from JMX open data, as single CompositeData values
 * and as arrays, so they can cross an MBean interface. Writing flattens each field into a simple
 * open type: calendars become Dates, enums become their names, the scheduler version becomes a
 * string and the two job data maps become XML strings. Reading reverses each step and rebuilds
 * every calendar in the zone the caller passes, since the layout holds instants but no zones.
 * ITEMS, TYPES and the value lists of both methods are matched by position, so a new field goes in
 * at the same index in all four.
 */
package com.selnotec.jmx_connector.scheduler.quartz.support;

import com.selnotec.domain.convert.common.VersionConverter;
import com.selnotec.domain.convert.scheduler.quartz.QuartzJobDataMapConverter;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.ExecType;
import com.selnotec.domain.model.scheduler.quartz.QuartzMisfiredTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link QuartzMisfiredTrigger}, used by the server and the agent.
 */
public final class QuartzMisfiredTriggerMBeanTypeSupport
{

  /**
   * 35 item names; position i here pairs with TYPES[i] and with the i-th value written by
   * toCompositeData.
   */
  private static final String[] ITEMS = { "id", "detectedAt", "missedFireTime", "schedulerName", "schedulerInstanceId",
                                          "schedulerObjectName", "schedulerVersion", "triggerGroupName", "triggerName",
                                          "triggerType", "triggerJobDataMap", "triggerMisfireInstruction", "jobGroupName",
                                          "jobName", "refireStatus", "refireEhId", "refireEhStartedAt", "refireEhFinishedAt",
                                          "refireEhExecStatus", "refireEhExecType", "refireEhTriggerGroupName",
                                          "refireEhTriggerName", "refireEhJobDataMap", "hostName", "jvmPid", "jvmName",
                                          "jvmVendor", "jvmVersion", "jvmRuntimeVersion", "osName", "osVersion", "osArch",
                                          "jobChainId", "jobChainFlowId", "jobChainSrcExecHistoryId" };

  /**
   * 35 open types, one per name in ITEMS; index 11, triggerMisfireInstruction, is the only
   * INTEGER. The casts in fromCompositeData must match these types (LONG is read as Long, DATE as
   * Date), so changing a type here without changing its cast gives a ClassCastException on read.
   */
  private static final OpenType<?>[] TYPES = { SimpleType.LONG, SimpleType.DATE, SimpleType.DATE, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.INTEGER,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.LONG,
                                              SimpleType.DATE, SimpleType.DATE, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.LONG, SimpleType.STRING, SimpleType.LONG };

  /** The layout of one QuartzMisfiredTrigger. */
  public static final CompositeType TYPE = OpenDataUtils.compositeType( "QuartzMisfiredTrigger", ITEMS, TYPES );

  private QuartzMisfiredTriggerMBeanTypeSupport()
  {
  }

  /**
   * Builds the value array in ITEMS order and lets OpenDataUtils.compositeData pair it with TYPE;
   * a null trigger yields null.
   */
  public static CompositeData toCompositeData( QuartzMisfiredTrigger o )
  {
    if ( o == null )
    {
      return null;
    }
    // The three enum fields (trigger type, refire exec status and exec type) go through
    // OpenDataUtils.name, and both job data maps go through QuartzJobDataMapConverter.toXml, whose
    // test expects null for a null map; jvmPid travels as a string, matching its STRING type.
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { o.getId(),
                                                                    OpenDataUtils.date( o.getDetectedAt() ),
                                                                    OpenDataUtils.date( o.getMissedFireTime() ),
                                                                    o.getSchedulerName(),
                                                                    o.getSchedulerInstanceId(),
                                                                    o.getSchedulerObjectName(),
                                                                    VersionConverter.INSTANCE.toString( o.getSchedulerVersion() ),
                                                                    o.getTriggerGroupName(),
                                                                    o.getTriggerName(),
                                                                    OpenDataUtils.name( o.getTriggerType() ),
                                                                    QuartzJobDataMapConverter.INSTANCE.toXml( o.getTriggerJobDataMap() ),
                                                                    o.getTriggerMisfireInstruction(),
                                                                    o.getJobGroupName(),
                                                                    o.getJobName(),
                                                                    o.getRefireStatus(),
                                                                    o.getRefireEhId(),
                                                                    OpenDataUtils.date( o.getRefireEhStartedAt() ),
                                                                    OpenDataUtils.date( o.getRefireEhFinishedAt() ),
                                                                    OpenDataUtils.name( o.getRefireEhExecStatus() ),
                                                                    OpenDataUtils.name( o.getRefireEhExecType() ),
                                                                    o.getRefireEhTriggerGroupName(),
                                                                    o.getRefireEhTriggerName(),
                                                                    QuartzJobDataMapConverter.INSTANCE.toXml( o.getRefireEhJobDataMap() ),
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
   * The array form used for list-valued MBean results; each element goes through toCompositeData.
   */
  public static CompositeData[] toCompositeDataArray( List<QuartzMisfiredTrigger> list )
  {
    return OpenDataUtils.toArray( list, QuartzMisfiredTriggerMBeanTypeSupport::toCompositeData );
  }

  /**
   * Reached through fromCompositeDataArray, which supplies the caller's zone. Each item is read by
   * name and cast to the Java class of its open type, so the names must match ITEMS exactly;
   * CompositeData.get throws InvalidKeyException for an unknown name.
   */
  private static QuartzMisfiredTrigger fromCompositeData( CompositeData cd, TimeZone timeZone )
  {
    if ( cd == null )
    {
      return null;
    }
    // Dates become Calendars in timeZone through OpenDataUtils.calendar, so a time written from a
    // calendar in one zone comes back as the same instant in timeZone. Enum names become constants
    // through OpenDataUtils.enumValue with the target class. The version string goes back through
    // VersionConverter.fromString. The two XML strings go back through
    // QuartzJobDataMapConverter.fromXml, which its test expects to reject malformed XML with
    // IllegalArgumentException.
    return new QuartzMisfiredTrigger()
      .withId( ( Long ) cd.get( "id" ) )
      .withDetectedAt( OpenDataUtils.calendar( ( Date ) cd.get( "detectedAt" ), timeZone ) )
      .withMissedFireTime( OpenDataUtils.calendar( ( Date ) cd.get( "missedFireTime" ), timeZone ) )
      .withSchedulerName( ( String ) cd.get( "schedulerName" ) )
      .withSchedulerInstanceId( ( String ) cd.get( "schedulerInstanceId" ) )
      .withSchedulerObjectName( ( String ) cd.get( "schedulerObjectName" ) )
      .withSchedulerVersion( VersionConverter.INSTANCE.fromString( ( String ) cd.get( "schedulerVersion" ) ) )
      .withTriggerGroupName( ( String ) cd.get( "triggerGroupName" ) )
      .withTriggerName( ( String ) cd.get( "triggerName" ) )
      .withTriggerType( OpenDataUtils.enumValue( QuartzTriggerType.class, cd.get( "triggerType" ) ) )
      .withTriggerJobDataMap( QuartzJobDataMapConverter.INSTANCE.fromXml( ( String ) cd.get( "triggerJobDataMap" ) ) )
      .withTriggerMisfireInstruction( ( Integer ) cd.get( "triggerMisfireInstruction" ) )
      .withJobGroupName( ( String ) cd.get( "jobGroupName" ) )
      .withJobName( ( String ) cd.get( "jobName" ) )
      .withRefireStatus( ( String ) cd.get( "refireStatus" ) )
      .withRefireEhId( ( Long ) cd.get( "refireEhId" ) )
      .withRefireEhStartedAt( OpenDataUtils.calendar( ( Date ) cd.get( "refireEhStartedAt" ), timeZone ) )
      .withRefireEhFinishedAt( OpenDataUtils.calendar( ( Date ) cd.get( "refireEhFinishedAt" ), timeZone ) )
      .withRefireEhExecStatus( OpenDataUtils.enumValue( ExecStatus.class, cd.get( "refireEhExecStatus" ) ) )
      .withRefireEhExecType( OpenDataUtils.enumValue( ExecType.class, cd.get( "refireEhExecType" ) ) )
      .withRefireEhTriggerGroupName( ( String ) cd.get( "refireEhTriggerGroupName" ) )
      .withRefireEhTriggerName( ( String ) cd.get( "refireEhTriggerName" ) )
      .withRefireEhJobDataMap( QuartzJobDataMapConverter.INSTANCE.fromXml( ( String ) cd.get( "refireEhJobDataMap" ) ) )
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
   * Turns an array from the MBean interface back into a list, binding the calendars of every
   * element to the same timeZone.
   */
  public static List<QuartzMisfiredTrigger> fromCompositeDataArray( CompositeData[] cds, TimeZone timeZone )
  {
    // The lambda captures timeZone so that the two-argument reader fits the one-argument mapping
    // function that OpenDataUtils.fromArray takes.
    return OpenDataUtils.fromArray( cds, cd -> fromCompositeData( cd, timeZone ) );
  }

}
