/*
 * Stand-in for the maker's agent (not available): the misfired trigger MBean, answered from the
 * misfires that the listeners reported.
 */
package com.selnotec.agent.mbean.quartz;

import com.selnotec.agent.Agent;
import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzMisfiredTriggerMBean;
import com.selnotec.agent.scheduler.quartz.QuartzTriggerMisfire;
import com.selnotec.domain.model.scheduler.quartz.QuartzMisfiredTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.jmx_connector.scheduler.quartz.support.QuartzMisfiredTriggerMBeanTypeSupport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

/**
 * Misfires of a scheduler, newest detection first; a period selects by the time of detection.
 */
public class QuartzMisfiredTriggerMBeanImpl
  implements QuartzMisfiredTriggerMBean
{
  @Override
  public CompositeData[] getMisfiredTriggersForScheduler( ObjectName schedulerObjectName, CompositeData fetchPeriod, Integer maxFetchSize,
                                                          String filterQuery )
  {
    return misfires( schedulerObjectName, m -> true, fetchPeriod, maxFetchSize, filterQuery );
  }

  @Override
  public CompositeData[] getMisfiredTriggersForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName,
                                                    CompositeData fetchPeriod, Integer maxFetchSize, String filterQuery )
  {
    return misfires( schedulerObjectName, m -> Objects.equals( jobGroupName, m.getJobGroupName() ) && Objects.equals( jobName, m.getJobName() ),
                     fetchPeriod, maxFetchSize, filterQuery );
  }

  @Override
  public CompositeData[] getMisfiredTriggersForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName,
                                                        CompositeData fetchPeriod, Integer maxFetchSize, String filterQuery )
  {
    return misfires( schedulerObjectName,
                     m -> Objects.equals( triggerGroupName, m.getTriggerGroupName() ) && Objects.equals( triggerName, m.getTriggerName() ),
                     fetchPeriod, maxFetchSize, filterQuery );
  }

  @Override
  public Integer purgeOldMisfiredTriggers( ObjectName schedulerObjectName, Date olderThanDate, Integer maxBatchSize )
  {
    return Agent.getInstance().getQuartzEventRecorder().purgeTriggerMisfires( schedulerObjectName, olderThanDate, maxBatchSize );
  }

  private static CompositeData[] misfires( ObjectName schedulerObjectName, Predicate<QuartzTriggerMisfire> test, CompositeData period,
                                           Integer maxSize, String filterQuery )
  {
    List<QuartzTriggerMisfire> selected = new ArrayList<>();
    for ( QuartzTriggerMisfire m : Agent.getInstance().getQuartzEventRecorder().getTriggerMisfires( schedulerObjectName ) )
    {
      if ( test.test( m ) && AgentQuartzData.inPeriod( m.getDetectedAt(), period )
           && AgentQuartzData.matches( filterQuery, m.getJobGroupName(), m.getJobName(), m.getTriggerGroupName(), m.getTriggerName() ) )
      {
        selected.add( m );
      }
    }
    List<QuartzMisfiredTrigger> result = new ArrayList<>();
    for ( QuartzTriggerMisfire m : AgentQuartzData.newestFirst( selected, Comparator.comparing( QuartzTriggerMisfire::getDetectedAt ), maxSize ) )
    {
      result.add( new QuartzMisfiredTrigger().withId( m.getId() )
                                             .withDetectedAt( m.getDetectedAt() )
                                             .withMissedFireTime( m.getMissedFireTime() )
                                             .withSchedulerName( schedulerObjectName.getKeyProperty( "name" ) )
                                             .withSchedulerInstanceId( schedulerObjectName.getKeyProperty( "instance" ) )
                                             .withSchedulerObjectName( schedulerObjectName.toString() )
                                             .withTriggerGroupName( m.getTriggerGroupName() )
                                             .withTriggerName( m.getTriggerName() )
                                             .withTriggerType( m.getTriggerType() == null ? null : QuartzTriggerType.valueOf( m.getTriggerType().name() ) )
                                             .withTriggerMisfireInstruction( m.getTriggerMisfireInstruction() )
                                             .withJobGroupName( m.getJobGroupName() )
                                             .withJobName( m.getJobName() ) );
    }
    return QuartzMisfiredTriggerMBeanTypeSupport.toCompositeDataArray( result );
  }
}
