package com.selnotec.core.scheduler.quartz.facade;

import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzScheduler;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.TriggerGroupState;

import com.selnotec.domain.model.common.ClassDesc;
import com.selnotec.domain.model.common.jvm.ThreadInfo;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecutingJob;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzPlannedJobExecution;
import com.selnotec.domain.model.scheduler.quartz.QuartzPlannedJobExecutions;
import com.selnotec.domain.model.scheduler.quartz.QuartzSchedulerListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerListener;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.jmx_connector.AgentJmxConnector;
import com.selnotec.jmx_connector.IAgentJmxConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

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
   * The state is set on the trigger's {@link QuartzTriggerGroup}.
   *
   * @param trigger trigger to update.
   * @param <T>     trigger type.
   */
  protected <T extends QuartzTrigger> void updateTriggerGroupState( T trigger )
  {
    List<QuartzTrigger> triggers = new ArrayList<QuartzTrigger>( 1 );
    triggers.add( trigger );

    updateTriggerGroupState( triggers );
  }

  /**
   * Updates the trigger group state of the specified triggers.<br>
   * The state is set on each trigger's {@link QuartzTriggerGroup}.
   *
   * @param triggers triggers to update.
   */
  protected void updateTriggerGroupState( List<? extends QuartzTrigger> triggers )
  {
    // Paused groups are fetched once for the whole list, not once per trigger.
    List<QuartzTriggerGroup> pausedTriggerGroups = getPausedTriggerGroups();

    for ( QuartzTrigger t : triggers )
    {
      QuartzTriggerGroup triggerGroup = t.getGroup();
      // Sets state on the QuartzTriggerGroup object the trigger holds. A group is PAUSED only if its
      // name is in the paused list, otherwise NORMAL.
      triggerGroup.setState( containsTriggerGroup( pausedTriggerGroups, triggerGroup.getName() ) ?
        TriggerGroupState.PAUSED : TriggerGroupState.NORMAL );
    }
  }

  /**
   * Updates the effective job data map of the specified trigger.<br>
   * The effective job data map is set through the trigger's <code>withMergedJobDataMap</code> method.
   *
   * @param trigger trigger to update.
   * @param <T>     trigger type.
   */
  protected <T extends QuartzTrigger> void updateTriggerMergedJobDataMap( T trigger )
  {
    List<QuartzTrigger> triggers = new ArrayList<QuartzTrigger>( 1 );
    triggers.add( trigger );

    updateTriggerMergedJobDataMap( triggers );
  }

  /**
   * Updates the effective job data map of the specified triggers.<br>
   * The effective job data map is set through each trigger's <code>withMergedJobDataMap</code> method.
   *
   * @param triggers triggers to update.
   * @param <T>      trigger type.
   */
  protected <T extends QuartzTrigger> void updateTriggerMergedJobDataMap( List<T> triggers )
  {
    for ( T trigger : triggers )
    {
      // One lookup per trigger, even when several triggers share a job. The job must exist,
      // because createEffectiveJobDataMap reads its data map directly.
      QuartzJobDetail jobDetail = getJobDetail( trigger.getJobGroup().getName(), trigger.getJobName() );

      QuartzJobDataMap effectiveJobDataMap = createEffectiveJobDataMap( jobDetail, trigger );

      trigger.withMergedJobDataMap( effectiveJobDataMap );
    }
  }

  /**
   * Checks whether the specified trigger group list contains the trigger group identified by the trigger group name.
   *
   * @param triggerGroups    trigger group list.
   * @param triggerGroupName trigger group name.
   * @return <code>true</code> if the trigger group list contains the trigger group, <code>false</code> otherwise.
   */
  protected boolean containsTriggerGroup( List<QuartzTriggerGroup> triggerGroups, String triggerGroupName )
  {
    for ( QuartzTriggerGroup triggerGroup : triggerGroups )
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
   * QuartzTrigger entries override job entries with the same name.
   */
  protected QuartzJobDataMap createEffectiveJobDataMap( QuartzJobDetail jobDetail, QuartzTrigger trigger )
  {
    // LinkedHashMap keeps first-insertion order. Job {a=1,b=2} plus trigger {b=3,c=4} gives
    // a=1,b=3,c=4: b keeps its job position but takes the trigger value.
    Map<String, String> map = new LinkedHashMap<String, String>();

    for ( QuartzJobDataMapEntry entry : jobDetail.getJobDataMap().getEntry() )
    {
      map.put( entry.getName(), entry.getValue() );
    }

    // QuartzTrigger entries are put second so they win on duplicate names. Within one map, a repeated
    // name keeps its last value.
    for ( QuartzJobDataMapEntry entry : trigger.getJobDataMap().getEntry() )
    {
      map.put( entry.getName(), entry.getValue() );
    }

    QuartzJobDataMap effectiveJobDataMap = new QuartzJobDataMap();
    for ( Map.Entry<String, String> entry : map.entrySet() )
    {
      effectiveJobDataMap.getEntry().add(
        new QuartzJobDataMapEntry().withName( entry.getKey() ).withValue( entry.getValue() ) );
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
  protected QuartzJobDetail findJobDetail( List<QuartzJobDetail> jobDetails, String jobGroupName, String jobName )
  {
    for ( QuartzJobDetail jobDetail : jobDetails )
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
  protected QuartzTrigger findTrigger( List<QuartzTrigger> triggers, String triggerGroupName, String triggerName )
  {
    for ( QuartzTrigger trigger : triggers )
    {
      if ( trigger.getName().equals( triggerName ) &&
        trigger.getGroup().getName().equals( triggerGroupName ) )
      {
        return trigger;
      }
    }

    return null;
  }

  // -------------------------------------------------------------------------
  //  Connector operations built on the reads of the Quartz line and the agent
  // -------------------------------------------------------------------------

  @Override
  public Integer getJobCount()
  {
    return getJobDetails( null ).size();
  }

  @Override
  public Integer getTriggerCount()
  {
    return getTriggers( null, Locale.US, TimeZone.getTimeZone( "UTC" ) ).size();
  }

  @Override
  public List<QuartzJobDetail> getJobDetails( String jobGroupName, String filterQuery, TimeZone timeZone )
  {
    List<QuartzJobDetail> jobDetails = new ArrayList<QuartzJobDetail>();
    for ( QuartzJobDetail jobDetail : getJobDetails( jobGroupName ) )
    {
      if ( matches( filterQuery, jobDetail.getGroup().getName(), jobDetail.getName(), jobDetail.getDescription(), jobDetail.getJobClass() ) )
      {
        jobDetails.add( jobDetail );
      }
    }
    return jobDetails;
  }

  @Override
  public QuartzJobDetail getJobDetail( String jobGroupName, String jobName, TimeZone timeZone )
  {
    return getJobDetail( jobGroupName, jobName );
  }

  @Override
  public <T extends QuartzTrigger> List<T> getTriggers( String triggerGroupName, String filterQuery, Locale locale, TimeZone timeZone )
  {
    return filterTriggers( this.<T>getTriggers( triggerGroupName, locale, timeZone ), filterQuery );
  }

  @Override
  public <T extends QuartzTrigger> List<T> getTriggersOfJob( String jobGroupName, String jobName, String filterQuery, Locale locale,
                                                             TimeZone timeZone )
  {
    return filterTriggers( this.<T>getTriggersOfJob( jobGroupName, jobName, locale, timeZone ), filterQuery );
  }

  @Override
  public QuartzExecutingJob getCurrentlyExecutingJob( String jobExecutionId, Locale locale, TimeZone timeZone )
  {
    for ( QuartzExecutingJob executingJob : getCurrentlyExecutingJobs( null, locale, timeZone ) )
    {
      if ( jobExecutionId.equals( executingJob.getJobExecutionId() ) )
      {
        return executingJob;
      }
    }
    return null;
  }

  @Override
  public ThreadInfo getCurrentlyExecutingJobThreadInfo( String jobExecutionId )
  {
    return getAgentConnector().getExecutingJobThreadInfo( getMBeanName(), toFireInstanceId( jobExecutionId ) );
  }

  @Override
  public List<ClassDesc> getAvailableJobClasses()
  {
    return getAgentConnector().getAvailableJobClasses( getMBeanName() );
  }

  @Override
  public List<QuartzJobListener> getJobListeners()
  {
    return getAgentConnector().getJobListeners( getMBeanName() );
  }

  @Override
  public List<QuartzTriggerListener> getTriggerListeners()
  {
    return getAgentConnector().getTriggerListeners( getMBeanName() );
  }

  @Override
  public List<QuartzSchedulerListener> getSchedulerListeners()
  {
    return getAgentConnector().getSchedulerListeners( getMBeanName() );
  }

  @Override
  public List<Calendar> getTriggerNextFireTimes( String triggerGroupName, String triggerName, Integer maxResults, TimeZone timeZone )
  {
    return getTriggerNextFireTimes( getExistingTrigger( triggerGroupName, triggerName, timeZone ), maxResults, timeZone );
  }

  @Override
  public <T extends QuartzTrigger> List<Calendar> getTriggerNextFireTimes( T trigger, Integer maxResults, TimeZone timeZone )
  {
    return QuartzTriggerFireTimes.compute( trigger, new Date(), null, maxResults, timeZone );
  }

  @Override
  public List<Calendar> getTriggerFireTimes( String triggerGroupName, String triggerName, TimePeriod timePeriod, Integer maxResults,
                                             TimeZone timeZone )
  {
    return QuartzTriggerFireTimes.compute( getExistingTrigger( triggerGroupName, triggerName, timeZone ),
                                           timePeriod.getFrom().toCalendar().getTime(), timePeriod.getTo().toCalendar().getTime(),
                                           maxResults, timeZone );
  }

  /**
   * The next fire times of all triggers of the job, earliest first.
   */
  @Override
  public List<Calendar> getJobNextFireTimes( String jobGroupName, String jobName, Integer maxResults, TimeZone timeZone )
  {
    List<Calendar> fireTimes = new ArrayList<Calendar>();
    for ( QuartzTrigger trigger : getTriggersOfJob( jobGroupName, jobName, Locale.US, timeZone ) )
    {
      fireTimes.addAll( getTriggerNextFireTimes( trigger, maxResults, timeZone ) );
    }
    Collections.sort( fireTimes );
    return maxResults == null || fireTimes.size() <= maxResults ? fireTimes : new ArrayList<Calendar>( fireTimes.subList( 0, maxResults ) );
  }

  /**
   * The executions of the jobs (of the group, or all) that their triggers plan within the period,
   * earliest first; the filter applies to the job and trigger names.
   */
  @Override
  public QuartzPlannedJobExecutions getPlannedJobExecutions( String jobGroupName, String filterQuery, TimePeriod timePeriod,
                                                             Integer maxResults, Locale locale, TimeZone timeZone )
  {
    Date from = timePeriod.getFrom().toCalendar().getTime();
    Date to = timePeriod.getTo().toCalendar().getTime();
    List<QuartzJobDetail> jobDetails = getJobDetails( jobGroupName );

    List<QuartzPlannedJobExecution> executions = new ArrayList<QuartzPlannedJobExecution>();
    for ( QuartzTrigger trigger : getTriggers( null, locale, timeZone ) )
    {
      QuartzJobDetail jobDetail = findJobDetail( jobDetails, trigger.getJobGroup().getName(), trigger.getJobName() );
      if ( jobDetail == null ||
           !matches( filterQuery, jobDetail.getGroup().getName(), jobDetail.getName(), trigger.getGroup().getName(), trigger.getName() ) )
      {
        continue;
      }
      for ( Calendar fireTime : QuartzTriggerFireTimes.compute( trigger, from, to, maxResults, timeZone ) )
      {
        executions.add( new QuartzPlannedJobExecution().withFireTime( fireTime )
                                                       .withJobDetail( jobDetail )
                                                       .withTriggerGroupName( trigger.getGroup().getName() )
                                                       .withTriggerName( trigger.getName() )
                                                       .withTriggerJobDataMap( trigger.getJobDataMap() )
                                                       .withMergedJobDataMap( trigger.getMergedJobDataMap() ) );
      }
    }
    Collections.sort( executions, new Comparator<QuartzPlannedJobExecution>()
    {
      @Override
      public int compare( QuartzPlannedJobExecution e1, QuartzPlannedJobExecution e2 )
      {
        return e1.getFireTime().compareTo( e2.getFireTime() );
      }
    } );

    QuartzPlannedJobExecutions plannedJobExecutions = new QuartzPlannedJobExecutions();
    plannedJobExecutions.getPlannedJobExecution().addAll(
      maxResults == null || executions.size() <= maxResults ? executions : executions.subList( 0, maxResults ) );
    return plannedJobExecutions;
  }

  /**
   * @return the fire instance id of a job execution id (fireInstanceId@MBean name).
   */
  protected String toFireInstanceId( String jobExecutionId )
  {
    String suffix = "@" + getMBeanName().toString();
    return jobExecutionId.endsWith( suffix ) ? jobExecutionId.substring( 0, jobExecutionId.length() - suffix.length() ) : jobExecutionId;
  }

  /**
   * @return true if every space-separated token of the filter query occurs in one of the values,
   *         ignoring case; true for a null or blank query.
   */
  protected static boolean matches( String filterQuery, String... values )
  {
    if ( filterQuery == null || filterQuery.trim().isEmpty() )
    {
      return true;
    }
    for ( String token : filterQuery.trim().toLowerCase( Locale.ROOT ).split( "\\s+" ) )
    {
      boolean found = false;
      for ( String value : values )
      {
        if ( value != null && value.toLowerCase( Locale.ROOT ).contains( token ) )
        {
          found = true;
          break;
        }
      }
      if ( !found )
      {
        return false;
      }
    }
    return true;
  }

  private <T extends QuartzTrigger> List<T> filterTriggers( List<T> triggers, String filterQuery )
  {
    List<T> result = new ArrayList<T>( triggers.size() );
    for ( T trigger : triggers )
    {
      if ( matches( filterQuery, trigger.getGroup().getName(), trigger.getName(), trigger.getJobGroup().getName(), trigger.getJobName(),
                    trigger.getDescription() ) )
      {
        result.add( trigger );
      }
    }
    return result;
  }

  private QuartzTrigger getExistingTrigger( String triggerGroupName, String triggerName, TimeZone timeZone )
  {
    QuartzTrigger trigger = getTrigger( triggerGroupName, triggerName, Locale.US, timeZone );
    if ( trigger == null )
    {
      throw new QuartzSchedulerFacadeException( "No trigger: " + triggerGroupName + "." + triggerName );
    }
    return trigger;
  }

  private IAgentJmxConnector getAgentConnector()
  {
    return new AgentJmxConnector( jmxConnection );
  }
}
