/*
 * Stand-in for the maker's agent (not available): the execution notification rule MBean.
 */
package com.selnotec.agent.mbean.quartz;

import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzExecNotificationRuleMBean;

import com.selnotec.agent.scheduler.quartz.QuartzJobExecution;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;
import com.selnotec.jmx_connector.scheduler.quartz.support.notif.QuartzExecNotificationRuleMBeanTypeSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * Notification rules kept by id per scheduler (see {@link ScopedCompositeStore}). When an execution
 * finishes, every enabled rule of its scheduler that names no job or its job, no trigger or its
 * trigger, no status or its status and no maximum duration or one that it exceeded queues a message
 * ({@link #getQueuedMessages}) for the messages MBean.
 */
public class QuartzExecNotificationRuleMBeanImpl
  extends ScopedCompositeStore
  implements QuartzExecNotificationRuleMBean
{
  private final List<QuartzExecNotificationMessage> queuedMessages = new ArrayList<>();

  private final AtomicLong messageIds = new AtomicLong();

  /**
   * Queues a message for each rule that the finished execution matches.
   */
  public void onFinished( QuartzJobExecution execution )
  {
    for ( CompositeData cd : forScheduler( execution.getSchedulerObjectName(), null ) )
    {
      QuartzExecNotificationRule rule = QuartzExecNotificationRuleMBeanTypeSupport.fromCompositeData( cd, AgentQuartzData.UTC );
      if ( !Boolean.FALSE.equals( rule.getEnabled() ) && nullOr( rule.getJobGroupName(), execution.getJobGroupName() )
           && nullOr( rule.getJobName(), execution.getJobName() ) && nullOr( rule.getTriggerGroupName(), execution.getTriggerGroupName() )
           && nullOr( rule.getTriggerName(), execution.getTriggerName() ) && nullOr( rule.getConditionExecStatus(), AgentQuartzData.execStatus( execution ) )
           && ( rule.getConditionMaxDuration() == null || AgentQuartzData.duration( execution ) > rule.getConditionMaxDuration() ) )
      {
        synchronized ( queuedMessages )
        {
          queuedMessages.add( new QuartzExecNotificationMessage( messageIds.incrementAndGet(), rule, execution ) );
        }
      }
    }
  }

  /**
   * @return the messages queued for the scheduler, oldest first.
   */
  public List<QuartzExecNotificationMessage> getQueuedMessages( ObjectName schedulerObjectName )
  {
    synchronized ( queuedMessages )
    {
      return queuedMessages.stream().filter( m -> m.getSchedulerObjectName().equals( schedulerObjectName ) ).collect( Collectors.toList() );
    }
  }

  /**
   * @return the queued message with the id, or {@code null}.
   */
  public QuartzExecNotificationMessage getMessage( long id )
  {
    synchronized ( queuedMessages )
    {
      return queuedMessages.stream().filter( m -> m.getId() == id ).findFirst().orElse( null );
    }
  }

  private static boolean nullOr( Object wanted, Object actual )
  {
    return wanted == null || wanted.equals( actual );
  }

  @Override
  public Long insertRule( ObjectName schedulerObjectName, CompositeData rule )
  {
    return insert( schedulerObjectName, rule );
  }

  @Override
  public void updateRule( ObjectName schedulerObjectName, CompositeData rule )
  {
    update( schedulerObjectName, rule );
  }

  @Override
  public void deleteRule( ObjectName schedulerObjectName, Long ruleId )
  {
    delete( schedulerObjectName, ruleId );
  }

  @Override
  public CompositeData getRule( ObjectName schedulerObjectName, Long ruleId )
  {
    return get( schedulerObjectName, ruleId );
  }

  @Override
  public CompositeData[] getRules( ObjectName schedulerObjectName, Long[] ruleIds )
  {
    return get( schedulerObjectName, ruleIds );
  }

  @Override
  public CompositeData[] getRulesForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, String filterQuery )
  {
    return forJob( schedulerObjectName, jobGroupName, jobName, filterQuery );
  }

  @Override
  public CompositeData[] getRulesForJobs( ObjectName schedulerObjectName, String filterQuery )
  {
    return forJobs( schedulerObjectName, filterQuery );
  }

  @Override
  public CompositeData[] getRulesForScheduler( ObjectName schedulerObjectName, String filterQuery )
  {
    return forScheduler( schedulerObjectName, filterQuery );
  }

  @Override
  public CompositeData[] getRulesForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName, String filterQuery )
  {
    return forTrigger( schedulerObjectName, triggerGroupName, triggerName, filterQuery );
  }

  @Override
  public CompositeData[] getRulesForTriggers( ObjectName schedulerObjectName, String filterQuery )
  {
    return forTriggers( schedulerObjectName, filterQuery );
  }
}
