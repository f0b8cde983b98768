/*
 * Converts notification rules to and from JMX CompositeData, and lists of rules to arrays and
 * back. ITEMS and TYPES are paired by index to build TYPE, and toCompositeData fills values in the
 * same order, so a new item needs a change in all three plus fromCompositeData. Calendars travel
 * as Dates, enums by constant name, the weekday list as a string array and the from and to times
 * as DayTimeConverter strings. Decoding reverses each step and puts the calendars in the time zone
 * the caller passes. Unlike the execution-record support, the single-rule decoder is public.
 */
package com.selnotec.jmx_connector.scheduler.quartz.support.notif;

import com.selnotec.domain.convert.common.DayTimeConverter;
import com.selnotec.domain.model.common.Weekday;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link QuartzExecNotificationRule} (an execution notification rule), used by the server and the agent.
 */
public final class QuartzExecNotificationRuleMBeanTypeSupport
{

  /**
   * Item names in the order that TYPES and the value array in toCompositeData follow; each name
   * also serves as its own description in the composite type.
   */
  private static final String[] ITEMS = { "id", "createdAt", "updatedAt", "name", "description", "severity", "enabled",
                                          "enabledOnWeekday", "enabledFromTime", "enabledToTime", "schedulerObjectName",
                                          "jobGroupName", "jobName", "triggerGroupName", "triggerName", "conditionType",
                                          "conditionExecStatus", "conditionMaxDuration", "conditionExpression",
                                          "messageChannelProfileId", "messageToAddr", "messageSubjectTemplate",
                                          "messageBodyTemplate", "messageAttachLog", "messageAttachError", "messageAttachResult",
                                          "messageAttachUserData" };

  /**
   * Open types matched by index to ITEMS. enabledOnWeekday at index 7 is the only array item, a
   * String[] of weekday names, while severity and conditionType are plain strings. Both arrays
   * must stay above TYPE, since static fields initialize in text order and TYPE reads them.
   */
  private static final OpenType<?>[] TYPES = { SimpleType.LONG, SimpleType.DATE, SimpleType.DATE, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.BOOLEAN,
                                              OpenDataUtils.STRING_ARRAY, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.LONG, SimpleType.STRING,
                                              SimpleType.LONG, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.BOOLEAN, SimpleType.BOOLEAN, SimpleType.BOOLEAN, SimpleType.BOOLEAN };

  /** The layout of one QuartzExecNotificationRule. */
  public static final CompositeType TYPE = OpenDataUtils.compositeType( "QuartzExecNotificationRule", ITEMS, TYPES );

  /**
   * Private, so the class is reached only through its static members.
   */
  private QuartzExecNotificationRuleMBeanTypeSupport()
  {
  }

  /**
   * Builds the composite of one rule in ITEMS order; a null rule gives null. Any value whose class
   * does not fit its open type makes compositeData throw IllegalArgumentException.
   */
  public static CompositeData toCompositeData( QuartzExecNotificationRule o )
  {
    if ( o == null )
    {
      return null;
    }
    // The weekday list is sent as constant names, so a list of two weekdays becomes a two-element
    // String[], and a null list is sent as null. The from and to times are strings from
    // DayTimeConverter, read back by its fromString on the other side. conditionExecStatus is sent
    // by constant name.
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { o.getId(),
                                                                    OpenDataUtils.date( o.getCreatedAt() ),
                                                                    OpenDataUtils.date( o.getUpdatedAt() ),
                                                                    o.getName(),
                                                                    o.getDescription(),
                                                                    o.getSeverity(),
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
                                                                    o.getMessageChannelProfileId(),
                                                                    o.getMessageToAddr(),
                                                                    o.getMessageSubjectTemplate(),
                                                                    o.getMessageBodyTemplate(),
                                                                    o.getMessageAttachLog(),
                                                                    o.getMessageAttachError(),
                                                                    o.getMessageAttachResult(),
                                                                    o.getMessageAttachUserData() } );
  }

  /**
   * Converts each rule in list order; a null list gives a null array.
   */
  public static CompositeData[] toCompositeDataArray( List<QuartzExecNotificationRule> list )
  {
    return OpenDataUtils.toArray( list, QuartzExecNotificationRuleMBeanTypeSupport::toCompositeData );
  }

  /**
   * Rebuilds one rule by reading its items by name; a null composite gives null. Creation and
   * update times get timeZone, so the same instant read with two zones gives two calendars with
   * different field values.
   */
  public static QuartzExecNotificationRule fromCompositeData( CompositeData cd, TimeZone timeZone )
  {
    if ( cd == null )
    {
      return null;
    }
    // Every cast must match the class fixed by TYPES; for example, messageChannelProfileId is read
    // as Long because index 19 is LONG. A null weekday array comes back as an empty list, not
    // null, because enumValues returns an empty list for null. An unknown weekday or status name
    // makes Enum.valueOf throw IllegalArgumentException.
    return new QuartzExecNotificationRule()
      .withId( ( Long ) cd.get( "id" ) )
      .withCreatedAt( OpenDataUtils.calendar( ( Date ) cd.get( "createdAt" ), timeZone ) )
      .withUpdatedAt( OpenDataUtils.calendar( ( Date ) cd.get( "updatedAt" ), timeZone ) )
      .withName( ( String ) cd.get( "name" ) )
      .withDescription( ( String ) cd.get( "description" ) )
      .withSeverity( ( String ) cd.get( "severity" ) )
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
      .withMessageChannelProfileId( ( Long ) cd.get( "messageChannelProfileId" ) )
      .withMessageToAddr( ( String ) cd.get( "messageToAddr" ) )
      .withMessageSubjectTemplate( ( String ) cd.get( "messageSubjectTemplate" ) )
      .withMessageBodyTemplate( ( String ) cd.get( "messageBodyTemplate" ) )
      .withMessageAttachLog( ( Boolean ) cd.get( "messageAttachLog" ) )
      .withMessageAttachError( ( Boolean ) cd.get( "messageAttachError" ) )
      .withMessageAttachResult( ( Boolean ) cd.get( "messageAttachResult" ) )
      .withMessageAttachUserData( ( Boolean ) cd.get( "messageAttachUserData" ) );
  }

  /**
   * Decodes each composite with the same timeZone; a null array gives an empty list, and null
   * entries stay null elements.
   */
  public static List<QuartzExecNotificationRule> fromCompositeDataArray( CompositeData[] cds, TimeZone timeZone )
  {
    return OpenDataUtils.fromArray( cds, cd -> fromCompositeData( cd, timeZone ) );
  }

}
