/*
 * Converts per-period execution statistics to and from JMX CompositeData, and lists of them to
 * arrays and back. ITEMS and TYPES are paired by index to build TYPE, and toCompositeData supplies
 * values in that order. The period length travels by enum constant name and the period start as a
 * Date. On decoding, the start is always rebuilt in the zone CommonConst.TIME_ZONE_UTC holds, so
 * callers pass no time zone. Single records are decoded only through fromCompositeDataArray.
 */
package com.selnotec.jmx_connector.scheduler.quartz.support.stats;

import com.selnotec.common.CommonConst;
import com.selnotec.domain.model.common.TimePeriodLength;
import com.selnotec.domain.model.scheduler.quartz.stats.QuartzExecStatData;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import java.util.Date;
import java.util.List;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link QuartzExecStatData} (the statistics of one period), used by the server and the agent; the
 * period start is read in UTC.
 */
public final class QuartzExecStatDataMBeanTypeSupport
{

  /**
   * Item names, ordered as in TYPES and the toCompositeData values. The period fields come first,
   * then the job and trigger names, then the counts, total times and average times for each
   * outcome group.
   */
  private static final String[] ITEMS = { "periodLength", "periodStart", "complete", "jobGroupName", "jobName",
                                          "triggerGroupName", "triggerName", "countSuccess", "countVeto", "countError",
                                          "countSuccessAndError", "timeSuccess", "timeVeto", "timeError", "timeSuccessAndError",
                                          "avgTimeSuccess", "avgTimeVeto", "avgTimeError", "avgTimeSuccessAndError" };

  /**
   * Open types by index: the four counts are INTEGER and the eight time items are LONG, so those
   * values must be null, Integer or Long respectively. The array must stay above TYPE, because
   * static fields initialize in text order.
   */
  private static final OpenType<?>[] TYPES = { SimpleType.STRING, SimpleType.DATE, SimpleType.BOOLEAN, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.INTEGER,
                                              SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.LONG,
                                              SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG,
                                              SimpleType.LONG, SimpleType.LONG };

  /** The layout of one QuartzExecStatData. */
  public static final CompositeType TYPE = OpenDataUtils.compositeType( "QuartzExecStatData", ITEMS, TYPES );

  /**
   * Private, so only the static members are used.
   */
  private QuartzExecStatDataMBeanTypeSupport()
  {
  }

  /**
   * Builds one composite in ITEMS order; null gives null. A value of the wrong class makes
   * compositeData throw IllegalArgumentException.
   */
  public static CompositeData toCompositeData( QuartzExecStatData o )
  {
    if ( o == null )
    {
      return null;
    }
    // The period start loses its zone as a Date. Because decoding uses UTC, a start sent from a
    // calendar in another zone keeps its instant but comes back with UTC field values.
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { OpenDataUtils.name( o.getPeriodLength() ),
                                                                    OpenDataUtils.date( o.getPeriodStart() ),
                                                                    o.getComplete(),
                                                                    o.getJobGroupName(),
                                                                    o.getJobName(),
                                                                    o.getTriggerGroupName(),
                                                                    o.getTriggerName(),
                                                                    o.getCountSuccess(),
                                                                    o.getCountVeto(),
                                                                    o.getCountError(),
                                                                    o.getCountSuccessAndError(),
                                                                    o.getTimeSuccess(),
                                                                    o.getTimeVeto(),
                                                                    o.getTimeError(),
                                                                    o.getTimeSuccessAndError(),
                                                                    o.getAvgTimeSuccess(),
                                                                    o.getAvgTimeVeto(),
                                                                    o.getAvgTimeError(),
                                                                    o.getAvgTimeSuccessAndError() } );
  }

  /**
   * Converts each element in list order; a null list gives a null array.
   */
  public static CompositeData[] toCompositeDataArray( List<QuartzExecStatData> list )
  {
    return OpenDataUtils.toArray( list, QuartzExecStatDataMBeanTypeSupport::toCompositeData );
  }

  /**
   * Reads each item by name and casts it to the class TYPES fixes; a null composite gives null. A
   * period length name with no TimePeriodLength constant on this side makes Enum.valueOf throw
   * IllegalArgumentException.
   */
  private static QuartzExecStatData fromCompositeData( CompositeData cd )
  {
    if ( cd == null )
    {
      return null;
    }
    return new QuartzExecStatData()
      .withPeriodLength( OpenDataUtils.enumValue( TimePeriodLength.class, cd.get( "periodLength" ) ) )
      .withPeriodStart( OpenDataUtils.calendar( ( Date ) cd.get( "periodStart" ), CommonConst.TIME_ZONE_UTC ) )
      .withComplete( ( Boolean ) cd.get( "complete" ) )
      .withJobGroupName( ( String ) cd.get( "jobGroupName" ) )
      .withJobName( ( String ) cd.get( "jobName" ) )
      .withTriggerGroupName( ( String ) cd.get( "triggerGroupName" ) )
      .withTriggerName( ( String ) cd.get( "triggerName" ) )
      .withCountSuccess( ( Integer ) cd.get( "countSuccess" ) )
      .withCountVeto( ( Integer ) cd.get( "countVeto" ) )
      .withCountError( ( Integer ) cd.get( "countError" ) )
      .withCountSuccessAndError( ( Integer ) cd.get( "countSuccessAndError" ) )
      .withTimeSuccess( ( Long ) cd.get( "timeSuccess" ) )
      .withTimeVeto( ( Long ) cd.get( "timeVeto" ) )
      .withTimeError( ( Long ) cd.get( "timeError" ) )
      .withTimeSuccessAndError( ( Long ) cd.get( "timeSuccessAndError" ) )
      .withAvgTimeSuccess( ( Long ) cd.get( "avgTimeSuccess" ) )
      .withAvgTimeVeto( ( Long ) cd.get( "avgTimeVeto" ) )
      .withAvgTimeError( ( Long ) cd.get( "avgTimeError" ) )
      .withAvgTimeSuccessAndError( ( Long ) cd.get( "avgTimeSuccessAndError" ) );
  }

  /**
   * Public entry for decoding, since fromCompositeData is private; a null array gives an empty
   * list, and null entries stay null.
   */
  public static List<QuartzExecStatData> fromCompositeDataArray( CompositeData[] cds )
  {
    return OpenDataUtils.fromArray( cds, cd -> fromCompositeData( cd ) );
  }

}
