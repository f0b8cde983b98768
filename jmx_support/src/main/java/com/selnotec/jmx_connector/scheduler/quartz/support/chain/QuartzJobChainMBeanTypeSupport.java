/*
 * Converts QuartzJobChain beans, with their lists of QuartzJobChainTarget beans, to and from JMX
 * open data. Each chain becomes one CompositeData whose last item, target, is an array of nested
 * target composites built with TARGET_TYPE, so a chain and its targets travel as a single value.
 * Calendars travel as Dates and come back in the zone the reader passes. Weekdays become a string
 * array, the enabled-from and enabled-to day times become strings through DayTimeConverter, and
 * enums become their names. Each name array, its type array and the value order in the matching
 * writer and reader are kept in step by position.
 */
package com.selnotec.jmx_connector.scheduler.quartz.support.chain;

import com.selnotec.domain.convert.common.DayTimeConverter;
import com.selnotec.domain.model.common.Weekday;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.JobChainTargetType;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobChain;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobChainTarget;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link QuartzJobChain} with its targets, used by the server and the agent.
 */
public final class QuartzJobChainMBeanTypeSupport
{
  /**
   * Ten target items, paired by position with TARGET_TYPES and with the values in
   * toTargetCompositeData.
   */
  private static final String[] TARGET_ITEMS = { "id", "enabled", "type", "remoteConnectionId", "remoteConnectionName",
                                                 "jobGroupName", "jobName", "execType", "execTypeDelay", "execTypeDateExpression" };

  /**
   * execType is a plain STRING that is read back without enum conversion, while type is an enum
   * sent by name; id, remoteConnectionId and execTypeDelay are LONG.
   */
  private static final OpenType<?>[] TARGET_TYPES = { SimpleType.LONG, SimpleType.BOOLEAN, SimpleType.STRING, SimpleType.LONG,
                                                     SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                                     SimpleType.LONG, SimpleType.STRING };

  /** The layout of one QuartzJobChainTarget of a job chain. */
  public static final CompositeType TARGET_TYPE = OpenDataUtils.compositeType( "QuartzJobChainTarget", TARGET_ITEMS, TARGET_TYPES );

  /**
   * Built from TARGET_TYPE, so it must follow it: static fields initialize in textual order and
   * TARGET_TYPE would still be null otherwise. It serves as the open type of the chain's target
   * item.
   */
  private static final OpenType<?> TARGET_ARRAY_TYPE = OpenDataUtils.arrayType( TARGET_TYPE );

  /**
   * Writes one target in TARGET_ITEMS order; toCompositeData calls it for each element of the
   * chain's target list.
   */
  private static CompositeData toTargetCompositeData( QuartzJobChainTarget t )
  {
    return OpenDataUtils.compositeData( TARGET_TYPE, TARGET_ITEMS, new Object[] { t.getId(),
                                                                                  t.getEnabled(),
                                                                                  OpenDataUtils.name( t.getType() ),
                                                                                  t.getRemoteConnectionId(),
                                                                                  t.getRemoteConnectionName(),
                                                                                  t.getJobGroupName(),
                                                                                  t.getJobName(),
                                                                                  t.getExecType(),
                                                                                  t.getExecTypeDelay(),
                                                                                  t.getExecTypeDateExpression() } );
  }

  /**
   * Reads one target back; it takes no time zone because the target layout has no DATE items. The
   * item names must match TARGET_ITEMS, since CompositeData.get throws InvalidKeyException for an
   * unknown name.
   */
  private static QuartzJobChainTarget targetFromCompositeData( CompositeData cd )
  {
    return new QuartzJobChainTarget()
      .withId( ( Long ) cd.get( "id" ) )
      .withEnabled( ( Boolean ) cd.get( "enabled" ) )
      .withType( OpenDataUtils.enumValue( JobChainTargetType.class, cd.get( "type" ) ) )
      .withRemoteConnectionId( ( Long ) cd.get( "remoteConnectionId" ) )
      .withRemoteConnectionName( ( String ) cd.get( "remoteConnectionName" ) )
      .withJobGroupName( ( String ) cd.get( "jobGroupName" ) )
      .withJobName( ( String ) cd.get( "jobName" ) )
      .withExecType( ( String ) cd.get( "execType" ) )
      .withExecTypeDelay( ( Long ) cd.get( "execTypeDelay" ) )
      .withExecTypeDateExpression( ( String ) cd.get( "execTypeDateExpression" ) );
  }

  /**
   * Declared after the target members but before TYPE, which is enough: only the textual order of
   * the static fields matters, not where the methods sit. The last item, target, holds the nested
   * array.
   */
  private static final String[] ITEMS = { "id", "createdAt", "updatedAt", "name", "description", "enabled", "enabledOnWeekday",
                                          "enabledFromTime", "enabledToTime", "schedulerObjectName", "jobGroupName", "jobName",
                                          "triggerGroupName", "triggerName", "conditionType", "conditionExecStatus",
                                          "conditionMaxDuration", "conditionExpression", "target" };

  /**
   * Index 6, enabledOnWeekday, is a string array and index 18, target, is the array of target
   * composites; the rest are simple types, e.g. conditionMaxDuration at index 16 as LONG.
   */
  private static final OpenType<?>[] TYPES = { SimpleType.LONG, SimpleType.DATE, SimpleType.DATE, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.BOOLEAN, OpenDataUtils.STRING_ARRAY,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.LONG, SimpleType.STRING, TARGET_ARRAY_TYPE };

  /** The layout of one QuartzJobChain. */
  public static final CompositeType TYPE = OpenDataUtils.compositeType( "QuartzJobChain", ITEMS, TYPES );

  private QuartzJobChainMBeanTypeSupport()
  {
  }

  /**
   * A null chain yields null; otherwise the values are listed in ITEMS order, with the weekdays
   * turned into names by OpenDataUtils.names and the targets into an array by
   * toTargetCompositeData.
   */
  public static CompositeData toCompositeData( QuartzJobChain o )
  {
    if ( o == null )
    {
      return null;
    }
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { o.getId(),
                                                                    OpenDataUtils.date( o.getCreatedAt() ),
                                                                    OpenDataUtils.date( o.getUpdatedAt() ),
                                                                    o.getName(),
                                                                    o.getDescription(),
                                                                    o.getEnabled(),
                                                                    OpenDataUtils.names( o.getEnabledOnWeekday() ),
                                                                    DayTimeConverter.INSTANCE.toString( o.getEnabledFromTime() ),
                                                                    DayTimeConverter.INSTANCE.toString( o.getEnabledToTime() ),
                                                                    o.getSchedulerObjectName(),
                                                                    o.getJobGroupName(),
                                                                    o.getJobName(),
                                                                    o.getTriggerGroupName(),
                                                                    o.getTriggerName(),
                                                                    o.getConditionType(),
                                                                    OpenDataUtils.name( o.getConditionExecStatus() ),
                                                                    o.getConditionMaxDuration(),
                                                                    o.getConditionExpression(),
                                                                    OpenDataUtils.toArray( o.getTarget(), QuartzJobChainMBeanTypeSupport::toTargetCompositeData ) } );
  }

  /**
   * The array form for list-valued MBean results, with one element per chain through
   * toCompositeData.
   */
  public static CompositeData[] toCompositeDataArray( List<QuartzJobChain> list )
  {
    return OpenDataUtils.toArray( list, QuartzJobChainMBeanTypeSupport::toCompositeData );
  }

  /**
   * Reads a chain back, rebuilding createdAt and updatedAt as calendars in timeZone, weekday names
   * as Weekday constants through enumValues, day-time strings through DayTimeConverter.fromString
   * and the target array through targetFromCompositeData. A cast that does not match the item's
   * open type throws ClassCastException, so TYPES and these casts must change together.
   */
  public static QuartzJobChain fromCompositeData( CompositeData cd, TimeZone timeZone )
  {
    if ( cd == null )
    {
      return null;
    }
    return new QuartzJobChain()
      .withId( ( Long ) cd.get( "id" ) )
      .withCreatedAt( OpenDataUtils.calendar( ( Date ) cd.get( "createdAt" ), timeZone ) )
      .withUpdatedAt( OpenDataUtils.calendar( ( Date ) cd.get( "updatedAt" ), timeZone ) )
      .withName( ( String ) cd.get( "name" ) )
      .withDescription( ( String ) cd.get( "description" ) )
      .withEnabled( ( Boolean ) cd.get( "enabled" ) )
      .withEnabledOnWeekday( OpenDataUtils.enumValues( Weekday.class, ( String[] ) cd.get( "enabledOnWeekday" ) ) )
      .withEnabledFromTime( DayTimeConverter.INSTANCE.fromString( ( String ) cd.get( "enabledFromTime" ) ) )
      .withEnabledToTime( DayTimeConverter.INSTANCE.fromString( ( String ) cd.get( "enabledToTime" ) ) )
      .withSchedulerObjectName( ( String ) cd.get( "schedulerObjectName" ) )
      .withJobGroupName( ( String ) cd.get( "jobGroupName" ) )
      .withJobName( ( String ) cd.get( "jobName" ) )
      .withTriggerGroupName( ( String ) cd.get( "triggerGroupName" ) )
      .withTriggerName( ( String ) cd.get( "triggerName" ) )
      .withConditionType( ( String ) cd.get( "conditionType" ) )
      .withConditionExecStatus( OpenDataUtils.enumValue( ExecStatus.class, cd.get( "conditionExecStatus" ) ) )
      .withConditionMaxDuration( ( Long ) cd.get( "conditionMaxDuration" ) )
      .withConditionExpression( ( String ) cd.get( "conditionExpression" ) )
      .withTarget( OpenDataUtils.fromArray( ( CompositeData[] ) cd.get( "target" ), QuartzJobChainMBeanTypeSupport::targetFromCompositeData ) );
  }

  /**
   * Binds the calendars of every chain to the same zone; the lambda adapts the two-argument reader
   * to the one-argument mapper that fromArray takes.
   */
  public static List<QuartzJobChain> fromCompositeDataArray( CompositeData[] cds, TimeZone timeZone )
  {
    return OpenDataUtils.fromArray( cds, cd -> fromCompositeData( cd, timeZone ) );
  }

}
