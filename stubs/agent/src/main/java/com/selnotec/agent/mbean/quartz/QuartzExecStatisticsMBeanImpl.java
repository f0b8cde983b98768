/*
 * Stand-in for the maker's agent (not available): the execution statistics MBean, generated from the
 * executions that the listeners reported.
 */
package com.selnotec.agent.mbean.quartz;

import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzExecStatisticsMBean;
import com.selnotec.agent.scheduler.quartz.QuartzJobExecution;
import com.selnotec.domain.convert.common.TimePeriodLengthConverter;
import com.selnotec.domain.model.common.TimePeriodLength;
import com.selnotec.domain.model.common.Weekday;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.quartz.stats.QuartzExecStatData;
import com.selnotec.domain.type.FixedTimePeriod;
import com.selnotec.domain.type.TimestampWithTZ;
import com.selnotec.jmx_connector.scheduler.quartz.support.stats.QuartzExecStatDataMBeanTypeSupport;
import com.selnotec.jmx_connector.support.common.FixedTimePeriodMBeanTypeSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * Statistics per job, trigger and scheduler, for every period length (UTC periods, weeks from
 * Monday). Each generation counts again all finished executions that started before its end date; a
 * period is complete when it ended before that date. The data of a period are the statistics of its
 * parts: hours of an hour or a day, days of a week or a month, weeks of a quarter, months of a
 * year. Rankings compare the statistics of one period by average time (veto excluded) or count.
 */
public class QuartzExecStatisticsMBeanImpl
  implements QuartzExecStatisticsMBean
{
  private enum Kind
  {
    JOB, TRIGGER, SCHEDULER
  }

  private final Map<ObjectName, Map<Kind, List<QuartzExecStatData>>> statistics = new ConcurrentHashMap<>();

  @Override
  public void generateJobStatistics( ObjectName schedulerObjectName, Date maxEndDate )
  {
    generate( schedulerObjectName, Kind.JOB, maxEndDate );
  }

  @Override
  public void generateSchedulerStatistics( ObjectName schedulerObjectName, Date maxEndDate )
  {
    generate( schedulerObjectName, Kind.SCHEDULER, maxEndDate );
  }

  @Override
  public void generateTriggerStatistics( ObjectName schedulerObjectName, Date maxEndDate )
  {
    generate( schedulerObjectName, Kind.TRIGGER, maxEndDate );
  }

  @Override
  public CompositeData[] getAvailableTimePeriods( ObjectName schedulerObjectName, String timePeriodLength, Integer maxResults )
  {
    TimePeriodLength length = TimePeriodLengthConverter.INSTANCE.fromString( timePeriodLength );
    TreeSet<Calendar> starts = new TreeSet<>( Comparator.reverseOrder() );
    for ( List<QuartzExecStatData> data : statistics.getOrDefault( schedulerObjectName, new ConcurrentHashMap<>() ).values() )
    {
      data.stream().filter( d -> d.getPeriodLength() == length ).forEach( d -> starts.add( d.getPeriodStart() ) );
    }
    List<FixedTimePeriod> periods = new ArrayList<>();
    for ( Calendar start : starts )
    {
      if ( maxResults == null || maxResults < 1 || periods.size() < maxResults )
      {
        periods.add( period( length, start.getTime() ) );
      }
    }
    return FixedTimePeriodMBeanTypeSupport.toCompositeDataArray( periods );
  }

  @Override
  public CompositeData[] getExecStatDataForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, String timePeriodLength,
                                                Date periodStartDate )
  {
    return parts( schedulerObjectName, Kind.JOB, timePeriodLength, periodStartDate,
                  d -> Objects.equals( jobGroupName, d.getJobGroupName() ) && Objects.equals( jobName, d.getJobName() ) );
  }

  @Override
  public CompositeData[] getExecStatDataForScheduler( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate )
  {
    return parts( schedulerObjectName, Kind.SCHEDULER, timePeriodLength, periodStartDate, d -> true );
  }

  @Override
  public CompositeData[] getExecStatDataForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName,
                                                    String timePeriodLength, Date periodStartDate )
  {
    return parts( schedulerObjectName, Kind.TRIGGER, timePeriodLength, periodStartDate,
                  d -> Objects.equals( triggerGroupName, d.getTriggerGroupName() ) && Objects.equals( triggerName, d.getTriggerName() ) );
  }

  @Override
  public CompositeData[] getFastestExecutedJobs( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate, Integer maxResults )
  {
    return ranking( schedulerObjectName, Kind.JOB, timePeriodLength, periodStartDate, maxResults, byAvgTime() );
  }

  @Override
  public CompositeData[] getFastestExecutedTriggers( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate,
                                                     Integer maxResults )
  {
    return ranking( schedulerObjectName, Kind.TRIGGER, timePeriodLength, periodStartDate, maxResults, byAvgTime() );
  }

  @Override
  public CompositeData[] getMostFrequentlyExecutedJobs( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate,
                                                        Integer maxResults )
  {
    return ranking( schedulerObjectName, Kind.JOB, timePeriodLength, periodStartDate, maxResults, byCount() );
  }

  @Override
  public CompositeData[] getMostFrequentlyExecutedTriggers( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate,
                                                            Integer maxResults )
  {
    return ranking( schedulerObjectName, Kind.TRIGGER, timePeriodLength, periodStartDate, maxResults, byCount() );
  }

  @Override
  public CompositeData[] getSlowestExecutedJobs( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate, Integer maxResults )
  {
    return ranking( schedulerObjectName, Kind.JOB, timePeriodLength, periodStartDate, maxResults, byAvgTime().reversed() );
  }

  @Override
  public CompositeData[] getSlowestExecutedTriggers( ObjectName schedulerObjectName, String timePeriodLength, Date periodStartDate,
                                                     Integer maxResults )
  {
    return ranking( schedulerObjectName, Kind.TRIGGER, timePeriodLength, periodStartDate, maxResults, byAvgTime().reversed() );
  }

  private void generate( ObjectName schedulerObjectName, Kind kind, Date maxEndDate )
  {
    Function<QuartzJobExecution, String> key = kind == Kind.JOB ? e -> e.getJobGroupName() + '\n' + e.getJobName()
                                                                : kind == Kind.TRIGGER ? e -> e.getTriggerGroupName() + '\n' + e.getTriggerName()
                                                                                       : e -> "";
    List<QuartzJobExecution> executions = AgentQuartzData.finishedExecutions( schedulerObjectName,
                                                                              e -> e.getStartedAt().getTime().before( maxEndDate ) );
    List<QuartzExecStatData> result = new ArrayList<>();
    for ( TimePeriodLength length : TimePeriodLength.values() )
    {
      Map<String, QuartzExecStatData> byPeriodAndKey = new LinkedHashMap<>();
      for ( QuartzJobExecution e : executions )
      {
        FixedTimePeriod period = period( length, e.getStartedAt().getTime() );
        QuartzExecStatData data = byPeriodAndKey.computeIfAbsent( period.getFrom().getTimestamp() + "\n" + key.apply( e ), k ->
          new QuartzExecStatData().withPeriodLength( length )
                                  .withPeriodStart( period.getFrom().toCalendar() )
                                  .withComplete( period.getTo().getTimestamp() < maxEndDate.getTime() )
                                  .withJobGroupName( kind == Kind.JOB ? e.getJobGroupName() : null )
                                  .withJobName( kind == Kind.JOB ? e.getJobName() : null )
                                  .withTriggerGroupName( kind == Kind.TRIGGER ? e.getTriggerGroupName() : null )
                                  .withTriggerName( kind == Kind.TRIGGER ? e.getTriggerName() : null )
                                  .withCountSuccess( 0 ).withCountVeto( 0 ).withCountError( 0 ).withCountSuccessAndError( 0 )
                                  .withTimeSuccess( 0L ).withTimeVeto( 0L ).withTimeError( 0L ).withTimeSuccessAndError( 0L ) );
        long duration = AgentQuartzData.duration( e );
        ExecStatus status = AgentQuartzData.execStatus( e );
        if ( status == ExecStatus.SUCCESS )
        {
          data.withCountSuccess( data.getCountSuccess() + 1 ).withTimeSuccess( data.getTimeSuccess() + duration );
        }
        else if ( status == ExecStatus.ERROR )
        {
          data.withCountError( data.getCountError() + 1 ).withTimeError( data.getTimeError() + duration );
        }
        else
        {
          data.withCountVeto( data.getCountVeto() + 1 ).withTimeVeto( data.getTimeVeto() + duration );
        }
        if ( status != ExecStatus.VETO )
        {
          data.withCountSuccessAndError( data.getCountSuccessAndError() + 1 ).withTimeSuccessAndError( data.getTimeSuccessAndError() + duration );
        }
      }
      for ( QuartzExecStatData data : byPeriodAndKey.values() )
      {
        result.add( data.withAvgTimeSuccess( avg( data.getTimeSuccess(), data.getCountSuccess() ) )
                        .withAvgTimeVeto( avg( data.getTimeVeto(), data.getCountVeto() ) )
                        .withAvgTimeError( avg( data.getTimeError(), data.getCountError() ) )
                        .withAvgTimeSuccessAndError( avg( data.getTimeSuccessAndError(), data.getCountSuccessAndError() ) ) );
      }
    }
    statistics.computeIfAbsent( schedulerObjectName, n -> new ConcurrentHashMap<>() ).put( kind, result );
  }

  private CompositeData[] parts( ObjectName schedulerObjectName, Kind kind, String timePeriodLength, Date periodStartDate,
                                 java.util.function.Predicate<QuartzExecStatData> test )
  {
    TimePeriodLength length = TimePeriodLengthConverter.INSTANCE.fromString( timePeriodLength );
    FixedTimePeriod period = period( length, periodStartDate );
    TimePeriodLength partLength = length == TimePeriodLength.HOUR || length == TimePeriodLength.DAY ? TimePeriodLength.HOUR
                                  : length == TimePeriodLength.QUARTER ? TimePeriodLength.WEEK
                                  : length == TimePeriodLength.YEAR ? TimePeriodLength.MONTH : TimePeriodLength.DAY;
    return QuartzExecStatDataMBeanTypeSupport.toCompositeDataArray( stored( schedulerObjectName, kind ).stream().filter(
      d -> d.getPeriodLength() == partLength && test.test( d ) && d.getPeriodStart().getTimeInMillis() >= period.getFrom().getTimestamp()
           && d.getPeriodStart().getTimeInMillis() <= period.getTo().getTimestamp() ).sorted( Comparator.comparing( QuartzExecStatData::getPeriodStart ) )
                                                                                    .collect( Collectors.toList() ) );
  }

  private CompositeData[] ranking( ObjectName schedulerObjectName, Kind kind, String timePeriodLength, Date periodStartDate, Integer maxResults,
                                   Comparator<QuartzExecStatData> order )
  {
    TimePeriodLength length = TimePeriodLengthConverter.INSTANCE.fromString( timePeriodLength );
    long start = period( length, periodStartDate ).getFrom().getTimestamp();
    return QuartzExecStatDataMBeanTypeSupport.toCompositeDataArray( stored( schedulerObjectName, kind ).stream().filter(
      d -> d.getPeriodLength() == length && d.getPeriodStart().getTimeInMillis() == start && d.getCountSuccessAndError() > 0 ).sorted( order )
                                                                    .limit( maxResults == null || maxResults < 1 ? Long.MAX_VALUE : maxResults )
                                                                    .collect( Collectors.toList() ) );
  }

  private List<QuartzExecStatData> stored( ObjectName schedulerObjectName, Kind kind )
  {
    return statistics.getOrDefault( schedulerObjectName, new ConcurrentHashMap<>() ).getOrDefault( kind, new ArrayList<>() );
  }

  private static FixedTimePeriod period( TimePeriodLength length, Date time )
  {
    return FixedTimePeriod.create( length, new TimestampWithTZ( time.getTime(), AgentQuartzData.UTC ), Weekday.MONDAY );
  }

  private static Long avg( long time, int count )
  {
    return count == 0 ? 0L : time / count;
  }

  private static Comparator<QuartzExecStatData> byAvgTime()
  {
    return Comparator.comparing( QuartzExecStatData::getAvgTimeSuccessAndError );
  }

  private static Comparator<QuartzExecStatData> byCount()
  {
    return Comparator.comparing( QuartzExecStatData::getCountSuccessAndError ).reversed();
  }
}
