/*
 * Stand-in for the maker's agent (not available): the execution history MBean, answered from the
 * executions that the listeners reported.
 */
package com.selnotec.agent.mbean.quartz;

import com.selnotec.agent.Agent;
import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzExecHistoryMBean;
import com.selnotec.agent.scheduler.quartz.QuartzJobExecution;
import com.selnotec.domain.convert.log.LoggingEventsConverter;
import com.selnotec.domain.model.log.LogXmlData;
import com.selnotec.domain.model.log.LoggingEvent;
import com.selnotec.domain.model.log.LoggingEventPriority;
import com.selnotec.domain.model.log.LoggingEventsInfo;
import com.selnotec.domain.model.system.LobPurgeResult;
import com.selnotec.jmx_connector.scheduler.log.support.LogXmlDataMBeanTypeSupport;
import com.selnotec.jmx_connector.scheduler.log.support.LoggingEventsInfoMBeanTypeSupport;
import com.selnotec.jmx_connector.scheduler.quartz.support.history.QuartzExecHistoryMBeanTypeSupport;
import com.selnotec.jmx_connector.support.system.LobPurgeResultMBeanTypeSupport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * History of the finished executions of a scheduler, newest first. The log of an execution keeps
 * at most {@code selnotec.agent.quartz.execHistory.log.maxStoredEvents} lines (a system property,
 * 1000 by default); the rest are counted but not stored. An export carries every column.
 */
public class QuartzExecHistoryMBeanImpl
  implements QuartzExecHistoryMBean
{
  @Override
  public CompositeData[] getHistoryForScheduler( ObjectName schedulerObjectName, CompositeData fetchPeriod, Integer maxFetchSize,
                                                 String filterQuery )
  {
    return history( schedulerObjectName, e -> true, fetchPeriod, maxFetchSize, filterQuery );
  }

  @Override
  public CompositeData[] getHistoryForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, CompositeData fetchPeriod,
                                           Integer maxFetchSize, String filterQuery )
  {
    return history( schedulerObjectName, forJob( jobGroupName, jobName ), fetchPeriod, maxFetchSize, filterQuery );
  }

  @Override
  public CompositeData[] getHistoryForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName,
                                               CompositeData fetchPeriod, Integer maxFetchSize, String filterQuery )
  {
    return history( schedulerObjectName, forTrigger( triggerGroupName, triggerName ), fetchPeriod, maxFetchSize, filterQuery );
  }

  @Override
  public CompositeData[] exportHistoryForScheduler( ObjectName schedulerObjectName, String[] exportColumns, CompositeData exportPeriod,
                                                    String filterQuery )
  {
    return history( schedulerObjectName, e -> true, exportPeriod, null, filterQuery );
  }

  @Override
  public CompositeData[] exportHistoryForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, String[] exportColumns,
                                              CompositeData exportPeriod, String filterQuery )
  {
    return history( schedulerObjectName, forJob( jobGroupName, jobName ), exportPeriod, null, filterQuery );
  }

  @Override
  public CompositeData[] exportHistoryForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName,
                                                  String[] exportColumns, CompositeData exportPeriod, String filterQuery )
  {
    return history( schedulerObjectName, forTrigger( triggerGroupName, triggerName ), exportPeriod, null, filterQuery );
  }

  @Override
  public String getResult( Long execHistoryId )
  {
    QuartzJobExecution execution = Agent.getInstance().getQuartzEventRecorder().getJobExecution( execHistoryId );
    return execution == null || execution.getResult() == null ? null : execution.getResult().toString();
  }

  @Override
  public String getUserData( Long execHistoryId )
  {
    QuartzJobExecution execution = Agent.getInstance().getQuartzEventRecorder().getJobExecution( execHistoryId );
    return execution == null || execution.getUserData() == null ? null : execution.getUserData().toString();
  }

  @Override
  public CompositeData getLogXmlData( Long execHistoryId )
  {
    QuartzJobExecution execution = Agent.getInstance().getQuartzEventRecorder().getJobExecution( execHistoryId );
    List<LoggingEvent> events = execution == null || execution.getLoggingEvents() == null ? new ArrayList<>()
                                                                                         : toDomain( execution.getLoggingEvents() );
    List<LoggingEvent> stored = events.subList( 0, Math.min( events.size(), Integer.getInteger(
      "selnotec.agent.quartz.execHistory.log.maxStoredEvents", 1000 ) ) );
    return LogXmlDataMBeanTypeSupport.toCompositeData( new LogXmlData().withLogXml( LoggingEventsConverter.INSTANCE.toXml( stored ) )
                                                                       .withStoredCount( stored.size() )
                                                                       .withTotalCount( events.size() ) );
  }

  @Override
  public CompositeData getExecutingJobLoggingEvents( String jobExecutionId, Integer fromIndex )
  {
    List<com.selnotec.agent.api.domain.model.log.LoggingEvent> events =
      Agent.getInstance().getLoggingInterceptor() instanceof com.selnotec.agent.log.JobLoggingInterceptor
      ? ( ( com.selnotec.agent.log.JobLoggingInterceptor ) Agent.getInstance().getLoggingInterceptor() ).getExecutingJobLoggingEvents( jobExecutionId )
      : null;
    LoggingEventsInfo info = new LoggingEventsInfo();
    if ( events != null )
    {
      List<LoggingEvent> all = toDomain( events );
      info.getLoggingEvent().addAll( all.subList( Math.min( all.size(), fromIndex == null ? 0 : Math.max( 0, fromIndex ) ), all.size() ) );
    }
    return LoggingEventsInfoMBeanTypeSupport.toCompositeData( info );
  }

  @Override
  public Integer purgeOldHistory( ObjectName schedulerObjectName, Date olderThanDate, Integer maxBatchSize )
  {
    return Agent.getInstance().getQuartzEventRecorder().purgeJobExecutions( schedulerObjectName, olderThanDate, maxBatchSize );
  }

  @Override
  public CompositeData purgeOldLogs( ObjectName schedulerObjectName, Date olderThanDate, Integer maxBatchSize )
  {
    long[] purged = Agent.getInstance().getQuartzEventRecorder().purgeLogs( schedulerObjectName, olderThanDate, maxBatchSize );
    return LobPurgeResultMBeanTypeSupport.toCompositeData( new LobPurgeResult().withPurgedRowCount( ( int ) purged[ 0 ] )
                                                                               .withPurgedDataSize( purged[ 1 ] ) );
  }

  private static Predicate<QuartzJobExecution> forJob( String jobGroupName, String jobName )
  {
    return e -> Objects.equals( jobGroupName, e.getJobGroupName() ) && Objects.equals( jobName, e.getJobName() );
  }

  private static Predicate<QuartzJobExecution> forTrigger( String triggerGroupName, String triggerName )
  {
    return e -> Objects.equals( triggerGroupName, e.getTriggerGroupName() ) && Objects.equals( triggerName, e.getTriggerName() );
  }

  private static CompositeData[] history( ObjectName schedulerObjectName, Predicate<QuartzJobExecution> test, CompositeData period,
                                          Integer maxSize, String filterQuery )
  {
    List<QuartzJobExecution> executions = AgentQuartzData.finishedExecutions( schedulerObjectName, test.and(
      e -> AgentQuartzData.inPeriod( e.getStartedAt(), period )
           && AgentQuartzData.matches( filterQuery, e.getJobGroupName(), e.getJobName(), e.getTriggerGroupName(), e.getTriggerName(),
                                       e.getExecStatus().name() ) ) );
    return QuartzExecHistoryMBeanTypeSupport.toCompositeDataArray(
      AgentQuartzData.newestFirst( executions, Comparator.comparing( QuartzJobExecution::getStartedAt ), maxSize ).stream()
                     .map( AgentQuartzData::toExecHistory ).collect( Collectors.toList() ) );
  }

  private static List<LoggingEvent> toDomain( List<com.selnotec.agent.api.domain.model.log.LoggingEvent> events )
  {
    List<LoggingEvent> result = new ArrayList<>();
    for ( com.selnotec.agent.api.domain.model.log.LoggingEvent event : events )
    {
      result.add( new LoggingEvent().withPriority( LoggingEventPriority.valueOf( event.getPriority().name() ) ).withMessage( event.getMessage() ) );
    }
    return result;
  }
}
