package com.selnotec.core.scheduler.quartz.facade;

import com.selnotec.common.jmx.JmxConnection;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.scheduler.quartz.JobDataMap;
import com.selnotec.domain.model.scheduler.quartz.JobDataMapEntry;
import com.selnotec.domain.model.scheduler.quartz.JobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzScheduler;
import com.selnotec.domain.model.scheduler.quartz.Trigger;
import com.selnotec.domain.model.scheduler.quartz.TriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.TriggerGroupState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for version-specific facades. Every JMX call targets the one scheduler MBean named at
 * construction, over a connection this instance holds until release().
 */
public abstract class AbstractQuartzSchedulerFacade implements IQuartzSchedulerFacade
{
  private static final Logger log = LoggerFactory.getLogger( AbstractQuartzSchedulerFacade.class );

  protected static final String INSTRUMENTED_OPERATION_ADD_TRIGGER = "$addTrigger";
  protected static final String INSTRUMENTED_OPERATION_UPDATE_TRIGGER = "$updateTrigger";
  protected static final String INSTRUMENTED_OPERATION_GET_ALL_TRIGGERS = "$getAllTriggers";
  protected static final String INSTRUMENTED_OPERATION_GET_TRIGGER = "$getTrigger";
  protected static final String INSTRUMENTED_OPERATION_GET_TRIGGERS_OF_JOB = "$getTriggersOfJob";

  // JMX connection maintained for the lifetime of this scheduler facade instance
  private JmxConnection jmxConnection;

  private ObjectName schedulerMBeanName;

  /**
   * Creates an instance of AbstractQuartzSchedulerFacade class.
   *
   * @param jmxConnection    JMX connection maintained for the lifetime of this scheduler facade instance.
   * @param schedulerMBeanName   scheduler MBean name.
   */
  protected AbstractQuartzSchedulerFacade( JmxConnection jmxConnection,
                                           ObjectName schedulerMBeanName )
  {
    this.jmxConnection = jmxConnection;
    this.schedulerMBeanName = schedulerMBeanName;
  }

  @Override
  public void release()
  {
    // Every JMX helper below goes through this connection, so release() belongs only after the
    // facade is no longer used.
    jmxConnection.close();
  }

  @Override
  public ObjectName getMBeanName()
  {
    return schedulerMBeanName;
  }

  @Override
  public QuartzScheduler getScheduler()
  {
    // Each getter is called in turn, so the result is assembled from separate calls rather than
    // one atomic read. A failure in any of them aborts the whole snapshot.
    return new QuartzScheduler().
      withObjectName( getMBeanName().toString() ).
      withType( SchedulerType.QUARTZ ).
      withVersion( getVersion() ).
      withStatus( getStatus() ).
      withInstanceId( getInstanceId() ).
      withName( getName() ).
      withThreadPoolClassName( getThreadPoolClassName() ).
      withThreadPoolSize( getThreadPoolSize() ).
      withJobStoreClassName( getJobStoreClassName() );
  }

  /**
   * Invokes Quartz scheduler MBean JMX operation.
   *
   * @param operationName operation name.
   * @param args          operation argument values.
   * @param signature     operation argument type names.
   * @return operation return value.
   * @throws QuartzSchedulerFacadeException if the operation invocation fails.
   */
  protected Object invokeJmxOperation( String operationName, Object[] args, String[] signature )
  {
    try
    {
      MBeanServerConnection con = jmxConnection.getConnection();
      ObjectName schedulerMBeanName = getMBeanName();

      return con.invoke( schedulerMBeanName, operationName, args, signature );
    }
    catch ( JMException e )
    {
      // Both checked JMX failures are wrapped in the unchecked QuartzSchedulerFacadeException with
      // the original kept as cause, so callers need no throws clause.
      throw new QuartzSchedulerFacadeException( e );
    }
    catch ( IOException e )
    {
      throw new QuartzSchedulerFacadeException( e );
    }
  }

  /**
   * Checks whether the Quartz scheduler MBean supports the given JMX operation.
   *
   * @param operationName operation name.
   * @param signature     operation argument type names.
   * @return <code>true</code> if the Quartz scheduler MBean supports the given JMX operation,
   *         <code>false</code> otherwise.
   * @throws QuartzSchedulerFacadeException if exists operation info retrieval fails.
   */
  protected boolean existsJmxOperation( String operationName, String[] signature )
  {
    try
    {
      MBeanServerConnection con = jmxConnection.getConnection();
      ObjectName schedulerMBeanName = getMBeanName();

      // The full MBeanInfo is fetched on every call, so repeated checks each cost a remote round
      // trip.
      MBeanInfo mbeanInfo = con.getMBeanInfo( schedulerMBeanName );
      for ( MBeanOperationInfo mbeanOperInfo : mbeanInfo.getOperations() )
      {
        if ( mbeanOperInfo.getName().equals( operationName ) )
        {
          MBeanParameterInfo[] mbeanParamInfos = mbeanOperInfo.getSignature();

          // A null signature matches only a no-argument operation. An empty array matches the same
          // way, through the length check below.
          if ( signature == null )
          {
            if ( mbeanParamInfos.length == 0 )
            {
              return true;
            }
          }
          else
          {
            // Operations can share a name, so each one with this name is tried. Types are compared
            // as exact class-name strings, e.g. "java.lang.String", not by assignability.
            if ( signature.length == mbeanParamInfos.length )
            {
              boolean matched = true;

              for ( int i = 0; i < signature.length; i++ )
              {
                if ( !signature[i].equals( mbeanParamInfos[i].getType() ) )
                {
                  matched = false;
                  break;
                }
              }

              if ( matched )
              {
                return matched;
              }
            }
          }
        }
      }

      // Reached when no operation matched both the name and the exact parameter types.
      return false;
    }
    catch ( JMException e )
    {
      throw new QuartzSchedulerFacadeException( e );
    }
    catch ( IOException e )
    {
      throw new QuartzSchedulerFacadeException( e );
    }
  }

  /**
   * Returns a value of the specified Quartz scheduler MBean attribute.
   *
   * @param attributeName attribute name.
   * @return attribute value.
   * @throws QuartzSchedulerFacadeException if the attribute value retrieval fails.
   */
  protected Object getJmxAttribute( String attributeName )
  {
    try
    {
      MBeanServerConnection con = jmxConnection.getConnection();
      ObjectName schedulerMBeanName = getMBeanName();

      return con.getAttribute( schedulerMBeanName, attributeName );
    }
    catch ( JMException e )
    {
      throw new QuartzSchedulerFacadeException( e );
    }
    catch ( IOException e )
    {
      throw new QuartzSchedulerFacadeException( e );
    }
  }

  /**
   * Checks whether the Quartz scheduler MBean supports the given JMX attribute.
   *
   * @param attributeName attribute name.
   * @return <code>true</code> if the Quartz scheduler MBean supports the given JMX attribute,
   *         <code>false</code> otherwise.
   * @throws QuartzSchedulerFacadeException if exists attribute info retrieval fails.
   */
  protected boolean existsJmxAttribute( String attributeName )
  {
    try
    {
      MBeanServerConnection con = jmxConnection.getConnection();
      ObjectName schedulerMBeanName = getMBeanName();

      MBeanInfo mbeanInfo = con.getMBeanInfo( schedulerMBeanName );
      // Only the name is compared. The attribute's type and readability are not checked.
      for ( MBeanAttributeInfo mbeanAttrInfo : mbeanInfo.getAttributes() )
      {
        if ( mbeanAttrInfo.getName().equals( attributeName ) )
        {
          return true;
        }
      }

      return false;
    }
    catch ( JMException e )
    {
      throw new QuartzSchedulerFacadeException( e );
    }
    catch ( IOException e )
    {
      throw new QuartzSchedulerFacadeException( e );
    }
  }

  /**
   * Updates the trigger group state of the specified trigger.<br>
   * The state is set on the trigger's {@link TriggerGroup}.
   *
   * @param trigger trigger to update.
   * @param <T>     trigger type.
   */
  protected <T extends Trigger> void updateTriggerGroupState( T trigger )
  {
    List<Trigger> triggers = new ArrayList<Trigger>( 1 );
    triggers.add( trigger );

    updateTriggerGroupState( triggers );
  }

  /**
   * Updates the trigger group state of the specified triggers.<br>
   * The state is set on each trigger's {@link TriggerGroup}.
   *
   * @param triggers triggers to update.
   */
  protected void updateTriggerGroupState( List<? extends Trigger> triggers )
  {
    // Paused groups are fetched once for the whole list, not once per trigger.
    List<TriggerGroup> pausedTriggerGroups = getPausedTriggerGroups();

    for ( Trigger t : triggers )
    {
      TriggerGroup triggerGroup = t.getGroup();
      // Sets state on the TriggerGroup object the trigger holds. A group is PAUSED only if its
      // name is in the paused list, otherwise NORMAL.
      triggerGroup.setState( containsTriggerGroup( pausedTriggerGroups, triggerGroup.getName() ) ?
        TriggerGroupState.PAUSED : TriggerGroupState.NORMAL );
    }
  }

  /**
   * Updates the effective job data map of the specified trigger.<br>
   * The effective job data map is set through the trigger's <code>withEffectiveJobDataMap</code> method.
   *
   * @param trigger trigger to update.
   * @param <T>     trigger type.
   */
  protected <T extends Trigger> void updateTriggerEffectiveJobDataMap( T trigger )
  {
    List<Trigger> triggers = new ArrayList<Trigger>( 1 );
    triggers.add( trigger );

    updateTriggerEffectiveJobDataMap( triggers );
  }

  /**
   * Updates the effective job data map of the specified triggers.<br>
   * The effective job data map is set through each trigger's <code>withEffectiveJobDataMap</code> method.
   *
   * @param triggers triggers to update.
   * @param <T>      trigger type.
   */
  protected <T extends Trigger> void updateTriggerEffectiveJobDataMap( List<T> triggers )
  {
    for ( T trigger : triggers )
    {
      // One lookup per trigger, even when several triggers share a job. The job must exist,
      // because createEffectiveJobDataMap reads its data map directly.
      JobDetail jobDetail = getJobDetail( trigger.getJobGroup().getName(), trigger.getJobName() );

      JobDataMap effectiveJobDataMap = createEffectiveJobDataMap( jobDetail, trigger );

      trigger.withEffectiveJobDataMap( effectiveJobDataMap );
    }
  }

  /**
   * Checks whether the specified trigger group list contains the trigger group identified by the trigger group name.
   *
   * @param triggerGroups    trigger group list.
   * @param triggerGroupName trigger group name.
   * @return <code>true</code> if the trigger group list contains the trigger group, <code>false</code> otherwise.
   */
  protected boolean containsTriggerGroup( List<TriggerGroup> triggerGroups, String triggerGroupName )
  {
    for ( TriggerGroup triggerGroup : triggerGroups )
    {
      if ( triggerGroup.getName().equals( triggerGroupName ) )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Creates the effective job data map by merging job and trigger data map entries.
   * Trigger entries override job entries with the same name.
   */
  protected JobDataMap createEffectiveJobDataMap( JobDetail jobDetail, Trigger trigger )
  {
    // LinkedHashMap keeps first-insertion order. Job {a=1,b=2} plus trigger {b=3,c=4} gives
    // a=1,b=3,c=4: b keeps its job position but takes the trigger value.
    Map<String, String> map = new LinkedHashMap<String, String>();

    for ( JobDataMapEntry entry : jobDetail.getJobDataMap().getEntry() )
    {
      map.put( entry.getName(), entry.getValue() );
    }

    // Trigger entries are put second so they win on duplicate names. Within one map, a repeated
    // name keeps its last value.
    for ( JobDataMapEntry entry : trigger.getJobDataMap().getEntry() )
    {
      map.put( entry.getName(), entry.getValue() );
    }

    JobDataMap effectiveJobDataMap = new JobDataMap();
    for ( Map.Entry<String, String> entry : map.entrySet() )
    {
      effectiveJobDataMap.getEntry().add(
        new JobDataMapEntry().withName( entry.getKey() ).withValue( entry.getValue() ) );
    }

    return effectiveJobDataMap;
  }

  /**
   * Finds the job detail by job group name and job name in the list of job details.
   *
   * @param jobDetails   job detail list.
   * @param jobGroupName job group name identifying the job.
   * @param jobName      job name identifying the job.
   * @return job detail found or <code>null</code> if none.
   */
  protected JobDetail findJobDetail( List<JobDetail> jobDetails, String jobGroupName, String jobName )
  {
    for ( JobDetail jobDetail : jobDetails )
    {
      // Both job name and group must match. The first match in list order is returned.
      if ( jobDetail.getName().equals( jobName ) &&
        jobDetail.getGroup().getName().equals( jobGroupName ) )
      {
        return jobDetail;
      }
    }

    return null;
  }

  /**
   * Finds the trigger by trigger group name and trigger name in the list of triggers.
   *
   * @param triggers         trigger list.
   * @param triggerGroupName trigger group name identifying the trigger.
   * @param triggerName      trigger name identifying the trigger.
   * @return trigger found or <code>null</code> if none.
   */
  protected Trigger findTrigger( List<Trigger> triggers, String triggerGroupName, String triggerName )
  {
    for ( Trigger trigger : triggers )
    {
      if ( trigger.getName().equals( triggerName ) &&
        trigger.getGroup().getName().equals( triggerGroupName ) )
      {
        return trigger;
      }
    }

    return null;
  }
}
