/*
 * Adapts a Quartz 2.x scheduler that is exposed as a JMX MBean to the facade interface. Reads go
 * through getJmxAttribute and actions through invokeJmxOperation on the connection and MBean name
 * handed to the superclass, and a shared static converter turns the open-MBean CompositeData and
 * TabularData replies into domain objects. Trigger reads first probe for "$"-prefixed operations
 * and decode them with TriggerMBeanTypeSupport, otherwise they fall back to the standard
 * operations. Each fetched trigger then gets its state by a separate getTriggerState call before
 * its group state and merged job data map are filled. Execution IDs of the form
 * fireInstanceId@MBean name are built by createJobExecutionId and turned back by toFireInstanceId
 * in interruptJob.
 */
package com.selnotec.core.scheduler.quartz.facade.v2;

import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.core.scheduler.quartz.facade.AbstractQuartzSchedulerFacade;
import com.selnotec.core.scheduler.quartz.facade.QuartzSchedulerFacadeException;
import com.selnotec.domain.convert.common.VersionConverter;
import com.selnotec.domain.jmx.scheduler.quartz.TriggerMBeanTypeSupport;
import com.selnotec.domain.model.common.Version;
import com.selnotec.domain.model.scheduler.SchedulerStatus;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecutingJob;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.core.scheduler.quartz.facade.JobExecutionContext;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.TriggerGroupState;
import com.selnotec.domain.model.scheduler.quartz.TriggerState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of the {@link com.selnotec.core.scheduler.quartz.facade.QuartzSchedulerFacade} interface
 * for Quartz 2.x.
 */
public class QuartzSchedulerFacadeV2
  extends AbstractQuartzSchedulerFacade
{
  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerFacadeV2.class );

  /**
   * One stateless-looking converter instance is shared by every facade instance and used for job
   * details, triggers, job data maps and execution contexts.
   */
  private static final OpenMBeanDataConverterV2 QUARTZ_DATA_CONVERTER = new OpenMBeanDataConverterV2();

  public QuartzSchedulerFacadeV2( JmxConnection jmxConnection, ObjectName schedulerMbeanName )
  {
    // The connection and MBean name are kept by the superclass, and every JMX call below goes
    // through its helpers.
    super( jmxConnection, schedulerMbeanName );
  }

  @Override
  public Version getVersion()
  {
    // The attribute is read as a string and parsed into a Version; interruptJob relies on this
    // value to decide whether the fire-instance overload is available.
    String versionStr = (String) getJmxAttribute( "Version" );
    return VersionConverter.INSTANCE.fromString( versionStr );
  }

  @Override
  public String getName()
  {
    return (String) getJmxAttribute( "SchedulerName" );
  }

  @Override
  public String getInstanceId()
  {
    return (String) getJmxAttribute( "SchedulerInstanceId" );
  }

  @Override
  public SchedulerStatus getStatus()
  {
    // The flags are tested in a fixed order, so Started wins over Shutdown and StandbyMode. For
    // example, Started false, Shutdown false and StandbyMode true gives PAUSED, and if all three
    // are false no status fits and an exception is thrown.
    boolean started = ( (Boolean) getJmxAttribute( "Started" ) );
    if ( started )
    {
      return SchedulerStatus.STARTED;
    }

    boolean shutdown = ( (Boolean) getJmxAttribute( "Shutdown" ) );
    if ( shutdown )
    {
      return SchedulerStatus.STOPPED;
    }

    boolean standBy = ( (Boolean) getJmxAttribute( "StandbyMode" ) );
    if ( standBy )
    {
      return SchedulerStatus.PAUSED;
    }

    throw new QuartzSchedulerFacadeException( "Cannot determine scheduler status." );
  }

  @Override
  public String getJobStoreClassName()
  {
    return (String) getJmxAttribute( "JobStoreClassName" );
  }

  @Override
  public String getThreadPoolClassName()
  {
    return (String) getJmxAttribute( "ThreadPoolClassName" );
  }

  @Override
  public int getThreadPoolSize()
  {
    return ( (Integer) getJmxAttribute( "ThreadPoolSize" ) );
  }

  @Override
  public void start()
  {
    // Operations without arguments pass null for both the parameter and signature arrays.
    invokeJmxOperation( "start", null, null );
  }

  @Override
  public void stop()
  {
    // Stopping is mapped to the MBean's shutdown operation, which the Shutdown flag in getStatus
    // then reports as STOPPED.
    invokeJmxOperation( "shutdown", null, null );
  }

  @Override
  public void pause()
  {
    // Pausing puts the scheduler into standby, which getStatus reports as PAUSED once Started is
    // false.
    invokeJmxOperation( "standby", null, null );
  }

  @Override
  public List<QuartzJobDetail> getJobDetails( String jobGroupName )
  {
    // All job details are read in a single attribute fetch and filtered on the client side, so a
    // null group name returns every job. The list is sized for the unfiltered count.
    TabularData tabularJobDetails = (TabularData) getJmxAttribute( "AllJobDetails" );

    List<QuartzJobDetail> jobDetails = new ArrayList<>( tabularJobDetails.size() );

    // TabularData.values() is typed as a collection of unknown elements, so it is cast through the
    // raw Collection to iterate the rows as CompositeData.
    for ( CompositeData compositeJobDetail : (Collection<CompositeData>) (Collection) tabularJobDetails.values() )
    {
      QuartzJobDetail jobDetail = QUARTZ_DATA_CONVERTER.compositeData2JobDetail( compositeJobDetail );

      if ( jobGroupName == null || jobGroupName.equals( jobDetail.getGroup().getName() ) )
      {
        jobDetails.add( jobDetail );
      }
    }

    return jobDetails;
  }

  @Override
  public QuartzJobDetail getJobDetail( String jobGroupName, String jobName )
  {
    try
    {
      // As with every job and trigger operation here, the JMX signature takes the name first and
      // the group second, the reverse of this method's parameters.
      CompositeData compositeJobDetail =
        (CompositeData)
          invokeJmxOperation( "getJobDetail",
                              new Object[] { jobName, jobGroupName },
                              new String[] { String.class.getName(), String.class.getName() } );

      return QUARTZ_DATA_CONVERTER.compositeData2JobDetail( compositeJobDetail );
    }
    catch ( RuntimeException e )
    {
      // A missing job surfaces as a RuntimeException wrapping a NullPointerException, and that
      // case is turned into a null result. Any other failure is rethrown unchanged, and updateJob
      // uses the null result as its existence test.
      Throwable cause = e.getCause();

      // if the job detail does not exist, cause is NPE
      if ( cause instanceof NullPointerException )
      {
        return null;
      }

      throw e;
    }
  }

  @Override
  public List<QuartzExecutingJob> getCurrentlyExecutingJobs( String groupName, Locale locale, TimeZone timeZone )
  {
    // The execution contexts are decoded with the caller's time zone so that their fire times
    // match the triggers fetched below.
    List<JobExecutionContext> jobExecutionContexts =
      QUARTZ_DATA_CONVERTER.tabularData2JobExecutionContext( (TabularData)
                                                               getJmxAttribute( "CurrentlyExecutingJobs" ),
                                                             timeZone );

    List<QuartzExecutingJob> executingJobs = new ArrayList<>( jobExecutionContexts.size() );

    // Job details are limited to the requested group, while triggers are fetched for every group
    // because a trigger's group can differ from its job's group. getTriggers also makes one
    // getTriggerState call per trigger, so this method costs more round trips as the trigger count
    // grows.
    List<QuartzJobDetail> allJobDetails = getJobDetails( groupName );
    List<QuartzTrigger> allTriggers = getTriggers( null, locale, timeZone );

    for ( JobExecutionContext jobExecutionContext : jobExecutionContexts )
    {
      // perform filtering based on job group name
      if ( groupName != null && !groupName.equals( jobExecutionContext.getJobGroupName() ) )
      {
        continue;
      }

      // exclude executing jobs with no job detail
      String ctxJobName = jobExecutionContext.getJobName();
      String ctxJobGroupName = jobExecutionContext.getJobGroupName();

      // The lookup matches on both group and name against the details fetched above, so a job
      // added after that fetch is not found.
      QuartzJobDetail jobDetail = findJobDetail( allJobDetails, ctxJobGroupName, ctxJobName );
      // An executing job whose QuartzJobDetail is not among the fetched details is left out of the
      // result rather than returned half filled.
      if ( jobDetail == null )
      {
        log.warn( "Cannot find QuartzJobDetail for currently executing job: {}.{}. " +
                    "Job excluded from the list of currently executing jobs.",
                  ctxJobGroupName,
                  ctxJobName );

        continue;
      }

      String ctxTriggerName = jobExecutionContext.getTriggerName();
      String ctxTriggerGroupName = jobExecutionContext.getTriggerGroupName();

      // The trigger is matched by its own group and name from the context, not by the job's names.
      QuartzTrigger trigger = findTrigger( allTriggers, ctxTriggerGroupName, ctxTriggerName );

      if ( trigger == null )
      {
        log.info( "Cannot find QuartzTrigger for currently executing trigger: {}.{}. " +
                    "Using dummy trigger populated from JobExecutionContext.",
                  ctxTriggerGroupName,
                  ctxTriggerName );

        // When no matching trigger is found, a simple trigger is built from the execution context
        // so that the executing job still carries the trigger names, calendar and fire times. Its
        // own job data map is left empty and the context's map is used as the merged map.
        trigger = new QuartzSimpleTrigger()
          .withGroup( new QuartzTriggerGroup().withName( ctxTriggerGroupName ) )
          .withName( ctxTriggerName )
          .withJobGroup( jobDetail.getGroup() )
          .withJobName( ctxJobName )
          .withJobDataMap( new QuartzJobDataMap() ) // just an empty static QuartzJobDataMap
          .withMergedJobDataMap( jobExecutionContext.getJobDataMap() )
          .withCalendar( new QuartzCalendar().withId( jobExecutionContext.getCalendarName() )
                           .withDisplayName( jobExecutionContext.getCalendarName() ) )
          .withPreviousFireTime( jobExecutionContext.getPreviousFireTime() )
          .withNextFireTime( jobExecutionContext.getNextFireTime() );
      }

      // Fire times, recovery flag and refire count come from the execution context rather than
      // from the trigger. The execution ID is null when the context has no fire instance ID.
      QuartzExecutingJob executingJob = new QuartzExecutingJob()
        .withJobDetail( jobDetail )
        .withTrigger( trigger )
        .withJobDataMap( jobExecutionContext.getJobDataMap() )
        .withCalendarName( jobExecutionContext.getCalendarName() )
        .withFireTime( jobExecutionContext.getFireTime() )
        .withScheduledFireTime( jobExecutionContext.getScheduledFireTime() )
        .withNextFireTime( jobExecutionContext.getNextFireTime() )
        .withPreviousFireTime( jobExecutionContext.getPreviousFireTime() )
        .withRecovering( jobExecutionContext.getRecovering() )
        .withRefireCount( jobExecutionContext.getRefireCount() )
        .withFireInstanceId( jobExecutionContext.getFireInstanceId() )
        .withJobExecutionId( createJobExecutionId( jobExecutionContext ) );

      executingJobs.add( executingJob );
    }

    return executingJobs;
  }

  @Override
  public void triggerJob( String jobGroupName, String jobName, QuartzJobDataMap jobDataMap )
  {
    // The domain job data map is converted to a plain Map because the operation's signature
    // declares java.util.Map.
    invokeJmxOperation(
      "triggerJob",
      new Object[] { jobName, jobGroupName, QUARTZ_DATA_CONVERTER.jobDataMap2Map( jobDataMap ) },
      new String[] { String.class.getName(), String.class.getName(), Map.class.getName() } );
  }

  @Override
  public void addJob( QuartzJobDetail jobDetail )
  {
    // A non-durable QuartzJobDetail is stored to the scheduler as durable first and its durability is
    // restored by an update afterwards.

    boolean durability = Boolean.TRUE.equals( jobDetail.getDurability() );

    // Quartz refuses to store a non-durable job that has no triggers, so the job is stored as
    // durable first. The caller's QuartzJobDetail is changed for the call and set back to non-durable
    // afterwards.
    if ( !durability )
    {
      jobDetail.setDurability( true );
    }

    // The conversion runs after the durability flag was forced to true, so the composite sent to
    // the scheduler always describes a durable job.
    CompositeData jobDetailComposite = QUARTZ_DATA_CONVERTER.jobDetail2CompositeData( jobDetail );

    // The boolean argument is Quartz's replace flag, so FALSE is passed here when adding, while
    // updateJob passes TRUE to overwrite an existing job.
    invokeJmxOperation( "addJob",
                        new Object[] { jobDetailComposite, Boolean.FALSE },
                        new String[] { CompositeData.class.getName(), boolean.class.getName() } );

    if ( !durability )
    {
      jobDetail.setDurability( false );

      // updateJob re-checks that the job exists and then stores it again as non-durable, and its
      // boolean result is ignored here. If the addJob call above throws, this branch is never
      // reached and the caller's object keeps durability true.
      updateJob( jobDetail );
    }
  }

  @Override
  public boolean updateJob( QuartzJobDetail jobDetail )
  {
    // A job that cannot be found returns false without writing anything, so this method never
    // creates a job.
    if ( getJobDetail( jobDetail.getGroup().getName(), jobDetail.getName() ) == null )
    {
      return false;
    }

    CompositeData jobDetailComposite = QUARTZ_DATA_CONVERTER.jobDetail2CompositeData( jobDetail );

    // Passing TRUE as the replace flag overwrites the stored job with the new detail.
    invokeJmxOperation( "addJob",
                        new Object[] { jobDetailComposite, Boolean.TRUE },
                        new String[] { CompositeData.class.getName(), boolean.class.getName() } );

    return true;
  }

  @Override
  public boolean deleteJob( String jobGroupName, String jobName )
  {
    // The operation's result is cast directly to Boolean and unboxed as the return value.
    return (Boolean) invokeJmxOperation( "deleteJob",
                                         new Object[] { jobName, jobGroupName },
                                         new String[] { String.class.getName(), String.class.getName() } );
  }

  @Override
  public void pauseJob( String jobGroupName, String jobName )
  {
    invokeJmxOperation( "pauseJob",
                        new Object[] { jobName, jobGroupName },
                        new String[] { String.class.getName(), String.class.getName() } );
  }

  @Override
  public void resumeJob( String jobGroupName, String jobName )
  {
    invokeJmxOperation( "resumeJob",
                        new Object[] { jobName, jobGroupName },
                        new String[] { String.class.getName(), String.class.getName() } );
  }

  @Override
  public boolean interruptJob( String jobExecutionId )
  {
    // the job execution ID is fireInstanceId@MBean name
    String fireInstanceId = toFireInstanceId( jobExecutionId );

    // The version is fetched on every call. Only minor and maintenance are compared: 2.0.5 fails
    // because minor 0 is below 1, 2.1.0 fails because maintenance 0 is below 1, while 2.1.1 and
    // 2.2.0 pass.
    Version schedulerVersion = getVersion();

    // "interruptJob(ji)" is only supported for Quartz 2.1.1+
    if ( ( schedulerVersion.getMinor().intValue() < 1 ) ||
         ( schedulerVersion.getMinor().intValue() == 1 &&
           schedulerVersion.getMaintenance().intValue() < 1 ) )
    {
      throw new QuartzSchedulerFacadeException(
        "Operation interruptJob not supported for Quartz " +
          VersionConverter.INSTANCE.toString( schedulerVersion ) );
    }

    // This overload is selected by its single-String signature, which takes only the fire instance
    // ID extracted above.
    return (Boolean) invokeJmxOperation( "interruptJob",
                                         new Object[] { fireInstanceId },
                                         new String[] { String.class.getName() } );
  }

  @Override
  public boolean interruptJob( String jobGroupName, String jobName )
  {
    // This overload is selected by its two-String signature, which takes the job name and then the
    // group, and it is not subject to the version check used for the fire-instance form.
    return (Boolean) invokeJmxOperation( "interruptJob",
                                         new Object[] { jobName, jobGroupName },
                                         new String[] { String.class.getName(), String.class.getName() } );
  }

  @Override
  public List<QuartzJobGroup> getJobGroups()
  {
    // The attribute is cast to a List of group names, and each name becomes a group object in the
    // same order.
    List<String> values = (List<String>) getJmxAttribute( "JobGroupNames" );

    List<QuartzJobGroup> jobGroups = new ArrayList<>( values.size() );

    for ( String value : values )
    {
      QuartzJobGroup jobGroup = new QuartzJobGroup();
      jobGroup.setName( value );

      // JobGroupState of QuartzJobGroup is not populated

      jobGroups.add( jobGroup );
    }

    return jobGroups;
  }

  @Override
  public void pauseJobGroup( String jobGroupName )
  {
    invokeJmxOperation( "pauseJobGroup",
                        new Object[] { jobGroupName },
                        new String[] { String.class.getName() } );
  }

  @Override
  public void resumeJobGroup( String jobGroupName )
  {
    invokeJmxOperation( "resumeJobGroup",
                        new Object[] { jobGroupName },
                        new String[] { String.class.getName() } );
  }

  @Override
  public List<QuartzTriggerGroup> getTriggerGroups()
  {
    // The paused groups are fetched once and reused for every name. For example, names [A, B] with
    // paused {B} give A as NORMAL and B as PAUSED.
    List<String> values = (List<String>) getJmxAttribute( "TriggerGroupNames" );
    List<QuartzTriggerGroup> pausedTriggerGroups = getPausedTriggerGroups();

    List<QuartzTriggerGroup> triggerGroups = new ArrayList<>( values.size() );

    for ( String value : values )
    {
      QuartzTriggerGroup triggerGroup = new QuartzTriggerGroup();
      triggerGroup.setName( value );

      triggerGroup.setState(
        containsTriggerGroup( pausedTriggerGroups, value ) ? TriggerGroupState.PAUSED : TriggerGroupState.NORMAL );

      triggerGroups.add( triggerGroup );
    }

    return triggerGroups;
  }

  @Override
  public List<QuartzTriggerGroup> getPausedTriggerGroups()
  {
    // The paused groups are read as a Set, so the order of the result follows that set's iteration
    // order, and every entry is marked PAUSED.
    Set<String> values = (Set<String>) getJmxAttribute( "PausedTriggerGroups" );

    List<QuartzTriggerGroup> triggerGroups = new ArrayList<>( values.size() );

    for ( String value : values )
    {
      QuartzTriggerGroup triggerGroup = new QuartzTriggerGroup();
      triggerGroup.setName( value );

      triggerGroup.setState( TriggerGroupState.PAUSED );

      triggerGroups.add( triggerGroup );
    }

    return triggerGroups;
  }

  @Override
  public void pauseTriggerGroup( String triggerGroupName )
  {
    invokeJmxOperation( "pauseTriggerGroup",
                        new Object[] { triggerGroupName },
                        new String[] { String.class.getName() } );
  }

  @Override
  public void resumeTriggerGroup( String triggerGroupName )
  {
    invokeJmxOperation( "resumeTriggerGroup",
                        new Object[] { triggerGroupName },
                        new String[] { String.class.getName() } );
  }

  @Override
  public boolean triggerExists( String triggerGroupName, String triggerName )
  {
    // Existence is checked in two steps: first the group names are scanned, and only for a
    // matching group are its trigger names fetched. A missing group therefore returns false
    // without a getTriggerNames call.
    List<String> existingTriggerGroupNames = (List<String>) getJmxAttribute( "TriggerGroupNames" );

    for ( String existingTriggerGroupName : existingTriggerGroupNames )
    {
      if ( existingTriggerGroupName.equals( triggerGroupName ) )
      {
        // trigger group exists, get trigger names
        List<String> existingTriggerNames =
          (List<String>) invokeJmxOperation( "getTriggerNames",
                                             new Object[] { triggerGroupName },
                                             new String[] { String.class.getName() } );

        for ( String existingTriggerName : existingTriggerNames )
        {
          if ( existingTriggerName.equals( triggerName ) )
          {
            // trigger exists
            return true;
          }
        }
      }
    }

    return false;
  }

  @Override
  public <T extends QuartzTrigger> List<T> getTriggers( String groupName, Locale locale, TimeZone timeZone )
  {
    List<T> triggers;

    // The "$"-prefixed operation is used only when the MBean offers it with a Locale signature.
    // Otherwise the standard AllTriggers attribute is read, and the locale is not used there.
    if ( existsJmxOperation( "$getAllTriggers", new String[] { Locale.class.getName() } ) )
    {
      // QD JVM Agent MBean
      CompositeData[] compositeTriggersArray =
        (CompositeData[])
          invokeJmxOperation( "$getAllTriggers",
                              new Object[] { locale },
                              new String[] { Locale.class.getName() } );

      triggers = new ArrayList<>( compositeTriggersArray.length );

      for ( CompositeData compositeTrigger : compositeTriggersArray )
      {
        // The element type is an unchecked cast to T, so a caller asking for a narrower trigger
        // type can get a ClassCastException only when it reads an element.
        T trigger = (T) TriggerMBeanTypeSupport.fromCompositeData( compositeTrigger, timeZone );

        if ( ( groupName == null ) ||
             ( groupName.equals( trigger.getGroup().getName() ) ) )
        {
          triggers.add( trigger );
        }
      }
    }
    else
    {
      // Quartz Standard MBean
      List<CompositeData> compositeTriggers = (List<CompositeData>) getJmxAttribute( "AllTriggers" );

      triggers = new ArrayList<>( compositeTriggers.size() );

      for ( CompositeData compositeTrigger : compositeTriggers )
      {
        T trigger = (T) QUARTZ_DATA_CONVERTER.compositeData2Trigger( compositeTrigger, timeZone );

        if ( groupName == null ||
             groupName.equals( trigger.getGroup().getName() ) )
        {
          triggers.add( trigger );
        }
      }
    }

    // get actual trigger state and update trigger instance
    for ( T trigger : triggers )
    {
      // Each trigger's state is fetched with its own JMX call before the group states are updated,
      // because those group states are derived from the trigger states.
      trigger.setState( getTriggerState( trigger.getGroup(),
                                         trigger.getName() ) );
    }

    // update trigger group states based on the trigger states
    updateTriggerGroupState( triggers );

    // update QuartzTrigger.effectiveJobDataMap property for each trigger
    updateTriggerMergedJobDataMap( triggers );

    return triggers;
  }

  @Override
  public <T extends QuartzTrigger> T getTrigger( String triggerGroupName, String triggerName, Locale locale, TimeZone timeZone )
  {
    T trigger = null;

    // The "$"-prefixed path is chosen when that three-argument operation exists, and the locale is
    // passed through to it.
    if ( existsJmxOperation( "$getTrigger",
                             new String[] { String.class.getName(), String.class.getName(), Locale.class.getName() } ) )
    {
      // QD JVM Agent MBean
      CompositeData compositeTrigger =
        (CompositeData)
          invokeJmxOperation( "$getTrigger",
                              new Object[] { triggerName, triggerGroupName, locale },
                              new String[] { String.class.getName(), String.class.getName(), Locale.class.getName() } );

      trigger = (T) TriggerMBeanTypeSupport.fromCompositeData( compositeTrigger, timeZone );
    }
    else if ( triggerExists( triggerGroupName, triggerName ) )
    {
      // Quartz Standard MBean
      CompositeData compositeTrigger =
        (CompositeData)
          invokeJmxOperation( "getTrigger",
                              new Object[] { triggerName, triggerGroupName },
                              new String[] { String.class.getName(), String.class.getName() } );

      trigger = (T) QUARTZ_DATA_CONVERTER.compositeData2Trigger( compositeTrigger, timeZone );
    }

    // The single-trigger result is enriched the same way as the list results: state first, then
    // group state, then merged job data map.
    if ( trigger != null )
    {
      // get actual trigger state and update trigger instance
      trigger.setState( getTriggerState( trigger.getGroup(),
                                         trigger.getName() ) );

      // update its trigger group state based on its trigger state
      updateTriggerGroupState( trigger );

      // update its QuartzTrigger.effectiveJobDataMap property
      updateTriggerMergedJobDataMap( trigger );
    }

    return trigger;
  }

  @Override
  public <T extends QuartzTrigger> List<T> getTriggersOfJob( String jobGroupName, String jobName, Locale locale, TimeZone timeZone )
  {
    List<T> triggers;

    // In both branches the job name comes before the group in the JMX arguments. The standard
    // branch applies no group filter because the scheduler already returns only this job's
    // triggers.
    if ( existsJmxOperation( "$getTriggersOfJob",
                             new String[] { String.class.getName(), String.class.getName(), Locale.class.getName() } ) )
    {
      // QD JVM Agent MBean
      CompositeData[] compositeTriggersArray =
        (CompositeData[])
          invokeJmxOperation( "$getTriggersOfJob",
                              new Object[] { jobName, jobGroupName, locale },
                              new String[] { String.class.getName(), String.class.getName(), Locale.class.getName() } );

      // The array is decoded in one call with the caller's time zone, unlike the loop used in the
      // standard branch.
      triggers = TriggerMBeanTypeSupport.fromCompositeDataArray( compositeTriggersArray, timeZone );
    }
    else
    {
      // Quartz Standard MBean
      List<CompositeData> compositeTriggers =
        (List<CompositeData>)
          invokeJmxOperation( "getTriggersOfJob",
                              new Object[] { jobName, jobGroupName },
                              new String[] { String.class.getName(), String.class.getName() } );

      triggers = new ArrayList<>( compositeTriggers.size() );

      for ( CompositeData compositeTrigger : compositeTriggers )
      {
        T trigger = (T) QUARTZ_DATA_CONVERTER.compositeData2Trigger( compositeTrigger, timeZone );

        triggers.add( trigger );
      }
    }

    // get actual trigger state and update trigger instance
    for ( T trigger : triggers )
    {
      // As in getTriggers, each trigger costs one extra getTriggerState call.
      trigger.setState( getTriggerState( trigger.getGroup(),
                                         trigger.getName() ) );
    }

    // update trigger group states based on the trigger states
    updateTriggerGroupState( triggers );

    // update QuartzTrigger.effectiveJobDataMap property for each trigger
    updateTriggerMergedJobDataMap( triggers );

    return triggers;
  }

  @Override
  public <T extends QuartzTrigger> void addTrigger( T trigger )
  {
    // Adding a trigger is supported only when the MBean offers the "$addTrigger" operation,
    // otherwise a facade exception is thrown without calling the scheduler.
    if ( existsJmxOperation( "$addTrigger", new String[] { CompositeData.class.getName() } ) )
    {
      CompositeData triggerComposite = TriggerMBeanTypeSupport.toCompositeData( trigger );
      invokeJmxOperation( "$addTrigger",
                          new Object[] { triggerComposite },
                          new String[] { CompositeData.class.getName() } );
    }
    else
    {
      throw new QuartzSchedulerFacadeException( "Adding of new triggers requires SelnoTec JVM Agent." );
    }
  }

  @Override
  public <T extends QuartzTrigger> boolean updateTrigger( T trigger )
  {
    // The "$updateTrigger" operation's boolean reply is returned, and without that operation an
    // exception is thrown instead.
    if ( existsJmxOperation( "$updateTrigger", new String[] { CompositeData.class.getName() } ) )
    {
      CompositeData triggerComposite = TriggerMBeanTypeSupport.toCompositeData( trigger );
      return ( (Boolean)
        invokeJmxOperation( "$updateTrigger",
                            new Object[] { triggerComposite },
                            new String[] { CompositeData.class.getName() } ) ).booleanValue();
    }
    else
    {
      throw new QuartzSchedulerFacadeException( "Updating of existing triggers requires SelnoTec JVM Agent." );
    }
  }

  @Override
  public boolean deleteTrigger( String triggerGroupName, String triggerName )
  {
    // Deleting a trigger uses the unscheduleJob operation, and its boolean reply is returned.
    return (Boolean) invokeJmxOperation( "unscheduleJob",
                                         new Object[] { triggerName, triggerGroupName },
                                         new String[] { String.class.getName(), String.class.getName() } );
  }

  @Override
  public void pauseTrigger( String triggerGroupName, String triggerName )
  {
    invokeJmxOperation( "pauseTrigger",
                        new Object[] { triggerName, triggerGroupName },
                        new String[] { String.class.getName(), String.class.getName() } );
  }

  @Override
  public void resumeTrigger( String triggerGroupName, String triggerName )
  {
    invokeJmxOperation( "resumeTrigger",
                        new Object[] { triggerName, triggerGroupName },
                        new String[] { String.class.getName(), String.class.getName() } );
  }

  @Override
  public void pauseAllTriggers()
  {
    // Pausing all triggers takes no arguments, so null arrays are passed, the same as in
    // resumeAllTriggers.
    invokeJmxOperation( "pauseAllTriggers", null, null );
  }

  @Override
  public void resumeAllTriggers()
  {
    invokeJmxOperation( "resumeAllTriggers", null, null );
  }

  @Override
  public List<QuartzCalendar> getCalendars()
  {
    // The list returned by the attribute is sorted in place in natural String order, so ["b", "A"]
    // becomes ["A", "b"]. Each calendar uses its name as both ID and display name.
    List<String> calendarNames = (List<String>) getJmxAttribute( "CalendarNames" );

    Collections.sort( calendarNames );

    List<QuartzCalendar> calendars = new ArrayList<>( calendarNames.size() );

    for ( String calendarName : calendarNames )
    {
      QuartzCalendar calendar = new QuartzCalendar()
        .withId( calendarName )
        .withDisplayName( calendarName );

      calendars.add( calendar );
    }

    return calendars;
  }

  private TriggerState getTriggerState( QuartzTriggerGroup triggerGroup, String triggerName )
  {
    // The state is looked up by trigger name and group name in that order, and the returned string
    // is mapped by convertTriggerState.
    String stateStr =
      (String) invokeJmxOperation( "getTriggerState",
                                   new Object[] { triggerName, triggerGroup.getName() },
                                   new String[] { String.class.getName(), String.class.getName() } );

    return convertTriggerState( stateStr );
  }

  /**
   * The scheduler's state names are mapped one to one onto TriggerState. For example, "PAUSED"
   * gives PAUSED, while null or any name not listed, such as "WAITING", raises a facade exception.
   */
  private TriggerState convertTriggerState( String triggerStateStr )
  {
    if ( "NONE".equals( triggerStateStr ) )
    {
      return TriggerState.NONE;
    }
    else if ( "NORMAL".equals( triggerStateStr ) )
    {
      return TriggerState.NORMAL;
    }
    else if ( "PAUSED".equals( triggerStateStr ) )
    {
      return TriggerState.PAUSED;
    }
    else if ( "COMPLETE".equals( triggerStateStr ) )
    {
      return TriggerState.COMPLETE;
    }
    else if ( "ERROR".equals( triggerStateStr ) )
    {
      return TriggerState.ERROR;
    }
    else if ( "BLOCKED".equals( triggerStateStr ) )
    {
      return TriggerState.BLOCKED;
    }
    else
    {
      throw new QuartzSchedulerFacadeException( "Unexpected value of the trigger state: " + triggerStateStr );
    }
  }

  private String createJobExecutionId( JobExecutionContext jobExecutionContext )
  {
    // synthesize a job execution ID as fireInstanceId@MBean name

    String fireInstanceId = jobExecutionContext.getFireInstanceId();

    // Without a fire instance ID no execution ID can be built, so null is returned and stored on
    // the executing job.
    if ( fireInstanceId == null )
    {
      return null;
    }

    // For example, fire instance "f1" on MBean "d:type=T" gives "f1@d:type=T", which interruptJob
    // later turns back into the fire instance ID.
    return fireInstanceId + '@' + getMBeanName().toString();
  }
}
