/*
 * Adapts a remote Quartz 1.x scheduler, reached over JMX, to the facade's domain model. Scheduler
 * attributes are read by name, and operations are invoked by name with explicit signature arrays.
 * Open MBean results (CompositeData, TabularData, arrays and sets) are converted into the Quartz
 * domain objects. Most operation calls pass null as the first String argument ahead of the real
 * parameters. When the MBean registers an extension operation whose name starts with "$", trigger
 * reads use it with a Locale and decode through TriggerMBeanTypeSupport. Otherwise the standard
 * operations and OpenMBeanDataConverterV1 are used, and adding or updating triggers is refused.
 */
package com.selnotec.core.scheduler.quartz.facade.v1;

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
import java.util.Arrays;
import java.util.Collection;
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
 * Implementation of the Quartz scheduler facade for Quartz 1.x.
 */
public class QuartzSchedulerFacadeV1
    extends AbstractQuartzSchedulerFacade
{
    /**
     * Used only by getCurrentlyExecutingJobs, to report executing jobs it drops and triggers it
     * has to substitute.
     */
    private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerFacadeV1.class );

    /**
     * Quartz 1.x open data type (de)serializers.
     */
    private static final OpenMBeanDataConverterV1 QUARTZ_DATA_CONVERTER = new OpenMBeanDataConverterV1();

    /**
     * Creates an instance the scheduler facade for the given Quartz scheduler instance.
     *
     * @param jmxConnection     JMX connection to the remote server that hosts this scheduler instance; never <code>null</code>.
     * @param schedulerMBeanName the name of the MBean representing this scheduler instance; never <code>null</code>.
     */
    public QuartzSchedulerFacadeV1( JmxConnection jmxConnection, ObjectName schedulerMBeanName )
    {
        // The base class receives both the connection and the MBean name. Every attribute read,
        // operation call and existence check below goes through its inherited helpers, so this
        // class keeps no state of its own beyond the two static fields.
        super( jmxConnection, schedulerMBeanName );
    }

    @Override
    public Version getVersion()
    {
        // The raw attribute is a String and is parsed by VersionConverter. interruptJob(String)
        // also calls this method, only to build its error message.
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
        // The three flags are read in a fixed order and the first true one wins. A scheduler that
        // reports Started is STARTED even if StandbyMode is also true. Shutdown and StandbyMode
        // are only fetched when needed, so a started scheduler costs one remote read.
        boolean isStarted = (Boolean) getJmxAttribute( "Started" );
        if ( isStarted )
        {
            return SchedulerStatus.STARTED;
        }
        else
        {
            boolean isShutdown = (Boolean) getJmxAttribute( "Shutdown" );
            if ( isShutdown )
            {
                return SchedulerStatus.STOPPED;
            }
            else
            {
                boolean isStandBy = (Boolean) getJmxAttribute( "StandbyMode" );
                if ( isStandBy )
                {
                    // standby mode is reported as PAUSED
                    return SchedulerStatus.PAUSED;
                }
                else
                {
                    // Reached when Started, Shutdown and StandbyMode are all false. The status is
                    // then not guessed; the caller gets an exception.
                    throw new QuartzSchedulerFacadeException( "Cannot determine scheduler status." );
                }
            }
        }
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
        return (Integer) getJmxAttribute( "ThreadPoolSize" );
    }

    @Override
    public void start()
    {
        // Parameterless operations pass null for both the arguments and the signature.
        invokeJmxOperation( "start", null, null );
    }

    @Override
    public void stop()
    {
        // stop() maps to the remote "shutdown" operation, which getStatus later reports as STOPPED
        // through the Shutdown attribute.
        invokeJmxOperation( "shutdown", null, null );
    }

    @Override
    public void pause()
    {
        // pause() puts the scheduler in standby, which getStatus reports back as PAUSED.
        invokeJmxOperation( "standby", null, null );
    }

    @Override
    public List<QuartzJobDetail> getJobDetails( String jobGroupName )
    {
        // All job details are fetched in one call, whatever the group, and filtered on this side.
        // A null jobGroupName therefore returns every job.
        TabularData tabularJobDetails = (TabularData) invokeJmxOperation( "getAllJobDetails",
                                                                          new Object[] { null },
                                                                          new String[] { String.class.getName() } );

        // The capacity is only a hint; filtering can leave the list shorter than the table.
        List<QuartzJobDetail> jobDetails = new ArrayList<QuartzJobDetail>( tabularJobDetails.size() );

        // TabularData.values() is typed as Collection<?>, so the raw double cast lets the loop
        // treat each row as the CompositeData it holds.
        for ( CompositeData compositeJobDetail : (Collection<CompositeData>) (Collection) tabularJobDetails.values() )
        {
            QuartzJobDetail jobDetail = QUARTZ_DATA_CONVERTER.compositeData2JobDetail( compositeJobDetail );

            // Example: with jobGroupName "reports", a job in group "DEFAULT" is skipped and a job
            // in "reports" is kept. The comparison uses the group name of the converted detail,
            // not a value from the table key.
            if ( ( jobGroupName != null ) && ( !jobGroupName.equals( jobDetail.getGroup().getName() ) ) )
            {
                // skip jobDetails not in the requested group
                continue;
            }

            jobDetails.add( jobDetail );
        }

        return jobDetails;
    }

    @Override
    public QuartzJobDetail getJobDetail( String jobGroupName, String jobName )
    {
        try
        {
            // The argument order is null, then the job name, then the group name. This reverses
            // this method's own (group, name) parameter order, and the same reversal recurs in the
            // job and trigger operations below.
            CompositeData compositeJobDetail = (CompositeData) invokeJmxOperation( "getJobDetail",
                                                                                  new Object[] { null, jobName, jobGroupName },
                                                                                  new String[] { String.class.getName(),
                                                                                                 String.class.getName(),
                                                                                                 String.class.getName() } );

            return QUARTZ_DATA_CONVERTER.compositeData2JobDetail( compositeJobDetail );
        }
        catch ( RuntimeException e )
        {
            // Only the cause is inspected, not the RuntimeException itself, so the exception the
            // remote lookup raises must be wrapped by the JMX helper for this test to match.
            Throwable cause = e.getCause();

            // updateJob relies on this null result to tell a missing job from an existing one.
            if ( cause instanceof NullPointerException )
            {
                // a NullPointerException cause is treated as a non-existent job
                return null;
            }

            // Every other failure, including one with a different cause or no cause, is rethrown
            // unchanged.
            throw e;
        }
    }

    @Override
    public List<QuartzExecutingJob> getCurrentlyExecutingJobs( String jobGroupName, Locale locale, TimeZone timeZone )
    {
        // The executing job contexts are converted with the caller's time zone, so fire times are
        // shown in that zone.
        TabularData tabularJobExecutionContexts = (TabularData) getJmxAttribute( "CurrentlyExecutingJobs" );
        // The contexts are converted once, and the job details and triggers needed to resolve them
        // are fetched below before the loop starts. Each context is then matched in memory rather
        // than through one remote lookup per job.
        List<JobExecutionContext> jobExecutionContexts =
            QUARTZ_DATA_CONVERTER.tabularData2JobExecutionContext( tabularJobExecutionContexts, timeZone );
        List<QuartzExecutingJob> executingJobs = new ArrayList<QuartzExecutingJob>( jobExecutionContexts.size() );

        // fetch the job details of the requested group up front
        List<QuartzJobDetail> allJobDetails = getJobDetails( jobGroupName );

        // fetch all triggers up front
        List<QuartzTrigger> allTriggers = getTriggers( null, locale, timeZone );

        for ( JobExecutionContext jobExecutionContext : jobExecutionContexts )
        {
            // The contexts are not filtered remotely. This test applies the group filter, and
            // allJobDetails was already narrowed to the same group by getJobDetails.
            if ( ( jobGroupName != null ) && !jobGroupName.equals( jobExecutionContext.getJobGroupName() ) )
            {
                // skip jobDetails not in the requested group
                continue;
            }

            String ctxJobName = jobExecutionContext.getJobName();
            String ctxJobGroupName = jobExecutionContext.getJobGroupName();
            // findJobDetail searches the list fetched above by group and job name. A job deleted
            // between the two remote reads will not be found there.
            QuartzJobDetail jobDetail = findJobDetail( allJobDetails, ctxJobGroupName, ctxJobName );

            if ( jobDetail == null )
            {
                log.warn( "Cannot find QuartzJobDetail for currently executing job: {}.{}. " +
                          "Job excluded from the list of currently executing jobs.",
                          ctxJobGroupName,
                          ctxJobName );
                // A context without a matching job detail is dropped, so the result can be shorter
                // than the number of executing contexts.
                continue;
            }

            String ctxTriggerName = jobExecutionContext.getTriggerName();
            String ctxTriggerGroupName = jobExecutionContext.getTriggerGroupName();
            QuartzTrigger trigger = findTrigger( allTriggers, ctxTriggerGroupName, ctxTriggerName );

            // A missing trigger does not drop the job. A substitute built from the context keeps
            // the trigger name, group, calendar and fire times visible to the caller.
            if ( trigger == null )
            {
                log.info( "Cannot find QuartzTrigger for currently executing trigger: {}.{}. " +
                          "Using dummy trigger populated from JobExecutionContext.",
                          ctxTriggerGroupName,
                          ctxTriggerName );

                // build a substitute trigger from the data in the JobExecutionContext
                trigger =
                    new QuartzSimpleTrigger()
                        .withGroup( new QuartzTriggerGroup().withName( ctxTriggerGroupName ) )
                        .withName( ctxTriggerName )
                        .withJobGroup( jobDetail.getGroup() )
                        .withJobName( ctxJobName )
                        .withJobDataMap( new QuartzJobDataMap() )// no job data map
                        .withMergedJobDataMap( jobExecutionContext.getJobDataMap() )
                        .withCalendar( new QuartzCalendar().withId( jobExecutionContext.getCalendarName() )
                                                     .withDisplayName( jobExecutionContext.getCalendarName() ) )
                        .withPreviousFireTime( jobExecutionContext.getPreviousFireTime() )
                        .withNextFireTime( jobExecutionContext.getNextFireTime() );
            }

            // The executing job carries the context's own job data map and fire times, whether the
            // trigger is real or a substitute.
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
                .withRefireCount( jobExecutionContext.getRefireCount() );

            executingJobs.add( executingJob );
        }

        return executingJobs;
    }

    @Override
    public void triggerJob( String jobGroupName, String jobName, QuartzJobDataMap jobDataMap )
    {
        // The domain job data map is converted to a plain java.util.Map, so the signature names
        // Map rather than the domain type.
        invokeJmxOperation( "triggerJob",
                            new Object[] { null, jobName, jobGroupName, QUARTZ_DATA_CONVERTER.jobDataMap2Map( jobDataMap ) },
                            new String[] { String.class.getName(),
                                           String.class.getName(),
                                           String.class.getName(),
                                           Map.class.getName() } );
    }

    @Override
    public void addJob( QuartzJobDetail jobDetail )
    {
        // Quartz refuses to store a non-durable job that has no trigger. A non-durable job is
        // therefore stored as durable first and then rewritten with its real flag. The caller's
        // QuartzJobDetail is changed in place between the two calls.
        boolean durability = Boolean.TRUE.equals( jobDetail.getDurability() );

        // add the job as durable first; the original durability is restored afterwards
        if ( !durability )
        {
            jobDetail.setDurability( true );
        }

        CompositeData jobDetailComposite =
            QUARTZ_DATA_CONVERTER.jobDetail2CompositeData( jobDetail );

        // The third argument false means replace is off, so adding a job that already exists is
        // left for the remote side to handle.
        invokeJmxOperation( "addJob",
                            new Object[] { null, jobDetailComposite, false },
                            new String[] { String.class.getName(),
                                           CompositeData.class.getName(),
                                           boolean.class.getName() } );

        if ( !durability )
        {
            // revert jobDetail.durability back to false
            jobDetail.setDurability( false );
            // updateJob first confirms through getJobDetail that the add succeeded, then stores
            // the detail again with the durability now false. Its boolean result is ignored here.
            updateJob( jobDetail );
        }
    }

    @Override
    public boolean updateJob( QuartzJobDetail jobDetail )
    {
        // The existence check runs first, so no job is created when the target is missing, and the
        // method returns false. It costs one remote call before the write.
        if ( getJobDetail( jobDetail.getGroup().getName(), jobDetail.getName() ) == null )
        {
            return false;
        }

        CompositeData jobDetailComposite =
            QUARTZ_DATA_CONVERTER.jobDetail2CompositeData( jobDetail );

        // Same operation as addJob, but with replace set to true, so the stored job detail is
        // overwritten.
        invokeJmxOperation( "addJob",
                            new Object[] { null, jobDetailComposite, true },
                            new String[] { String.class.getName(),
                                           CompositeData.class.getName(),
                                           boolean.class.getName() } );

        return true;
    }

    @Override
    public boolean deleteJob( String jobGroupName, String jobName )
    {
        // The returned Boolean is unboxed directly, so the method returns exactly what the remote
        // deleteJob operation reports.
        return (Boolean) invokeJmxOperation( "deleteJob",
                                             new Object[] { null, jobName, jobGroupName },
                                             new String[] { String.class.getName(),
                                                            String.class.getName(),
                                                            String.class.getName() } );
    }

    @Override
    public void pauseJob( String jobGroupName, String jobName )
    {
        invokeJmxOperation( "pauseJob",
                            new Object[] { null, jobName, jobGroupName },
                            new String[] { String.class.getName(),
                                           String.class.getName(),
                                           String.class.getName() } );
    }

    @Override
    public void resumeJob( String jobGroupName, String jobName )
    {
        invokeJmxOperation( "resumeJob",
                            new Object[] { null, jobName, jobGroupName },
                            new String[] { String.class.getName(),
                                           String.class.getName(),
                                           String.class.getName() } );
    }

    /**
     * Interrupts a currently executing job identified by the given fire instance ID.
     * <p/>
     * This operation is not supported by this facade.
     *
     * @param fireInstanceId the fire instance ID of the job instance to interrupt; never <code>null</code>.
     *
     * @return never returns normally.
     *
     * @throws QuartzSchedulerFacadeException thrown always.
     *
     * @see #interruptJob(String, String)
     */
    @Override
    public boolean interruptJob( String fireInstanceId )
    {
        // Building the message reads the Version attribute remotely. A failure of that read
        // replaces this exception with the read error.
        throw new QuartzSchedulerFacadeException( "Operation interruptJob not supported for Quartz " +
                                                  VersionConverter.INSTANCE.toString( getVersion() ) );
    }

    @Override
    public boolean interruptJob( String jobGroupName, String jobName )
    {
        // The job-level interrupt is passed straight to the remote interruptJob operation and
        // returns its Boolean result.
        return (Boolean) invokeJmxOperation( "interruptJob",
                                             new Object[] { null, jobName, jobGroupName },
                                             new String[] { String.class.getName(),
                                                            String.class.getName(),
                                                            String.class.getName() } );
    }

    @Override
    public List<QuartzJobGroup> getJobGroups()
    {
        // The group names come back in whatever order the remote operation returns them. Each name
        // becomes a QuartzJobGroup with only its name set.
        String[] values = (String[]) invokeJmxOperation( "getJobGroupNames",
                                                         new Object[] { null },
                                                         new String[] { String.class.getName() } );

        List<QuartzJobGroup> jobGroups = new ArrayList<QuartzJobGroup>( values.length );

        for ( String value : values )
        {
            QuartzJobGroup jobGroup = new QuartzJobGroup();
            jobGroup.setName( value );

            jobGroups.add( jobGroup );
        }

        return jobGroups;
    }

    @Override
    public void pauseJobGroup( String jobGroupName )
    {
        invokeJmxOperation( "pauseJobGroup",
                            new Object[] { null, jobGroupName },
                            new String[] { String.class.getName(),
                                           String.class.getName() } );
    }

    @Override
    public void resumeJobGroup( String jobGroupName )
    {
        invokeJmxOperation( "resumeJobGroup",
                            new Object[] { null, jobGroupName },
                            new String[] { String.class.getName(),
                                           String.class.getName() } );
    }

    @Override
    public List<QuartzTriggerGroup> getTriggerGroups()
    {
        // The trigger group names and the paused groups come from two separate remote calls. A
        // group paused or resumed between them can get a stale state.
        String[] values = (String[]) invokeJmxOperation( "getTriggerGroupNames",
                                                         new Object[] { null },
                                                         new String[] { String.class.getName() } );

        List<QuartzTriggerGroup> pausedTriggerGroups = getPausedTriggerGroups();

        List<QuartzTriggerGroup> triggerGroups = new ArrayList<QuartzTriggerGroup>( values.length );

        for ( String value : values )
        {
            QuartzTriggerGroup triggerGroup = new QuartzTriggerGroup();
            triggerGroup.setName( value );

            // update the state of the trigger group if known to be paused
            triggerGroup.setState( containsTriggerGroup( pausedTriggerGroups, value ) ? TriggerGroupState.PAUSED : TriggerGroupState.NORMAL );

            triggerGroups.add( triggerGroup );
        }

        return triggerGroups;
    }

    /**
     * Returns a list of all currently paused trigger groups.
     *
     * @return a list of all currently paused trigger groups; never <code>null</code>.
     */
    @Override
    public List<QuartzTriggerGroup> getPausedTriggerGroups()
    {
        // The remote result is cast to a Set of names, so the list order follows that set's
        // iteration order and no name appears twice.
        Set<String> values = (Set<String>) invokeJmxOperation( "getPausedTriggerGroups",
                                                               new Object[] { null },
                                                               new String[] { String.class.getName() } ) ;

        List<QuartzTriggerGroup> triggerGroups = new ArrayList<QuartzTriggerGroup>( values.size() );

        for ( String value : values )
        {
            QuartzTriggerGroup triggerGroup = new QuartzTriggerGroup();
            triggerGroup.setName( value );
            // Every group in this list is marked PAUSED, since the remote call lists only paused
            // groups.
            triggerGroup.setState( TriggerGroupState.PAUSED );

            triggerGroups.add( triggerGroup );
        }

        return triggerGroups;
    }

    @Override
    public void pauseTriggerGroup( String triggerGroupName )
    {
        invokeJmxOperation( "pauseTriggerGroup",
                            new Object[] { null, triggerGroupName },
                            new String[] { String.class.getName(),
                                           String.class.getName() } );
    }

    @Override
    public void resumeTriggerGroup( String triggerGroupName )
    {
        invokeJmxOperation( "resumeTriggerGroup",
                            new Object[] { null, triggerGroupName },
                            new String[] { String.class.getName(),
                                           String.class.getName() } );
    }

    @Override
    public boolean triggerExists( String triggerGroupName, String triggerName )
    {
        // look the trigger up through the trigger group and trigger name listings
        String[] existingTriggerGroupNames = (String[]) invokeJmxOperation( "getTriggerGroupNames",
                                                                            new Object[] { null },
                                                                            new String[] { String.class.getName() } );

        for ( String existingTriggerGroupName : existingTriggerGroupNames )
        {
            // A null triggerGroupName never matches, because String.equals(null) is false, so the
            // method then returns false without listing any trigger names.
            if ( existingTriggerGroupName.equals( triggerGroupName ) )
            {
                // The trigger names are listed only for the matching group. Example: for group "g"
                // and name "t", with groups ["DEFAULT","g"], a single getTriggerNames call for "g"
                // follows, and the method returns true if "t" is among its results.
                String[] existingTriggerNames = (String[]) invokeJmxOperation( "getTriggerNames",
                                                                               new Object[] { null, triggerGroupName },
                                                                               new String[] { String.class.getName(),
                                                                                              String.class.getName() } );

                for ( String existingTriggerName : existingTriggerNames )
                {
                    if ( existingTriggerName.equals( triggerName ) )
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public <T extends QuartzTrigger> List<T> getTriggers( String triggerGroupName, Locale locale, TimeZone timeZone )
    {
        List<T> triggers;

        // The extension operation is used only if the MBean exposes it with exactly this (String,
        // Locale) signature. Otherwise the standard operation below is used.
        if ( existsJmxOperation( "$getAllTriggers", new String[] {String.class.getName(), Locale.class.getName()} ) )
        {
            // The extension path always fetches all triggers. The group filter is applied on this
            // side after decoding, and a null triggerGroupName keeps every trigger.
            CompositeData[] compositeTriggersArray =
                (CompositeData[]) invokeJmxOperation( "$getAllTriggers",
                                                      new Object[] { null, locale },
                                                      new String[] { String.class.getName(), Locale.class.getName() } );

            triggers = new ArrayList<T>( compositeTriggersArray.length );

            for ( CompositeData compositeTrigger : compositeTriggersArray )
            {
                // The cast to T is unchecked. If a caller asks for a more specific trigger type
                // than the one decoded, the ClassCastException shows up only where that caller
                // uses the element.
                T trigger = (T) TriggerMBeanTypeSupport.fromCompositeData( compositeTrigger, timeZone );

                if ( ( triggerGroupName == null ) || triggerGroupName.equals( trigger.getGroup().getName() ) )
                {
                    triggers.add( trigger );
                }
            }
        }
        else
        {
            // Unlike most operations here, the group name is the only argument and no leading null
            // is passed. The result is still filtered on this side below.
            TabularData compositeTriggers =
                (TabularData) invokeJmxOperation( "getAllTriggers",
                                                  new Object[] { triggerGroupName },
                                                  new String[] { String.class.getName() } );

            triggers = new ArrayList<T>( compositeTriggers.size() );

            for ( CompositeData compositeTrigger : (Collection<CompositeData>) (Collection) compositeTriggers.values() )
            {
                T trigger = (T) QUARTZ_DATA_CONVERTER.compositeData2Trigger( compositeTrigger, timeZone );

                if ( ( triggerGroupName != null ) && !triggerGroupName.equals( trigger.getGroup().getName() ) )
                {
                    // skip triggers from other trigger groups
                    continue;
                }

                triggers.add( trigger );
            }
        }

        // Each trigger costs one extra remote getTriggerState call, so this loop grows linearly
        // with the size of the result.
        for ( T trigger : triggers )
        {
            trigger.setState( getTriggerState( trigger.getGroup(), trigger.getName() ) );
        }

        // The group state and merged job data map updates run after each trigger has its state.
        // Both are inherited helpers applied to the whole list.
        updateTriggerGroupState( triggers );

        updateTriggerMergedJobDataMap( triggers );

        return triggers;
    }

    @Override
    public <T extends QuartzTrigger> T getTrigger( String triggerGroupName, String triggerName, Locale locale, TimeZone timeZone )
    {
        T trigger = null;

        // The extension path calls the remote operation directly, with no existence check. The
        // fallback path checks existence first, so a missing trigger there yields null rather than
        // a remote call.
        if ( existsJmxOperation( "$getTrigger",
                                 new String[] { String.class.getName(),
                                                String.class.getName(),
                                                String.class.getName(),
                                                Locale.class.getName() } ) )
        {
            CompositeData compositeTrigger =
                (CompositeData) invokeJmxOperation( "$getTrigger",
                                                    new Object[] { null, triggerName, triggerGroupName, locale },
                                                    new String[] { String.class.getName(),
                                                                   String.class.getName(),
                                                                   String.class.getName(),
                                                                   Locale.class.getName() } );

            // The value is decoded with TriggerMBeanTypeSupport, the same decoder getTriggers uses
            // on its extension path.
            trigger = (T) TriggerMBeanTypeSupport.fromCompositeData( compositeTrigger, timeZone );
        }
        else if ( triggerExists( triggerGroupName, triggerName ) )
        {
            CompositeData compositeTrigger =
                (CompositeData) invokeJmxOperation( "getTrigger",
                                                    new Object[] { null, triggerName, triggerGroupName },
                                                    new String[] { String.class.getName(),
                                                                   String.class.getName(),
                                                                   String.class.getName() } );

            // The fallback decoding uses OpenMBeanDataConverterV1. The concrete trigger class
            // therefore depends on which converter ran.
            trigger = (T) QUARTZ_DATA_CONVERTER.compositeData2Trigger( compositeTrigger, timeZone );
        }

        // Only a found trigger is enriched with its state, group state and merged data map. A
        // missing one is returned as null.
        if ( trigger != null )
        {
            trigger.setState( getTriggerState( trigger.getGroup(), trigger.getName() ) );

            updateTriggerGroupState( trigger );

            updateTriggerMergedJobDataMap( trigger );
        }

        return trigger;
    }

    @Override
    public <T extends QuartzTrigger> List<T> getTriggersOfJob( String jobGroupName, String jobName, Locale locale, TimeZone timeZone )
    {
        List<T> triggers;

        // Neither path filters the result, so every trigger returned for the job is kept, whatever
        // its group.
        if ( existsJmxOperation( "$getTriggersOfJob",
                                 new String[] { String.class.getName(),
                                                String.class.getName(),
                                                String.class.getName(),
                                                Locale.class.getName() } ) )
        {
            CompositeData[] compositeTriggersArray =
                (CompositeData[]) invokeJmxOperation( "$getTriggersOfJob",
                                                      new Object[] { null, jobName, jobGroupName, locale },
                                                      new String[] { String.class.getName(),
                                                                     String.class.getName(),
                                                                     String.class.getName(),
                                                                     Locale.class.getName() } );
            // The whole array is decoded at once here, while the fallback path below converts one
            // row at a time.
            triggers = TriggerMBeanTypeSupport.fromCompositeDataArray( compositeTriggersArray, timeZone );
        }
        else
        {
            TabularData tabularTriggers =
                (TabularData) invokeJmxOperation( "getTriggersOfJob",
                                                  new Object[] { null, jobName, jobGroupName },
                                                  new String[] { String.class.getName(),
                                                                 String.class.getName(),
                                                                 String.class.getName() } );

            triggers = new ArrayList<T>( tabularTriggers.size() );

            for ( CompositeData compositeTrigger : (Collection<CompositeData>) (Collection) tabularTriggers.values() )
            {
                T trigger = (T) QUARTZ_DATA_CONVERTER.compositeData2Trigger( compositeTrigger, timeZone );
                triggers.add( trigger );
            }
        }

        // As in getTriggers, each trigger costs one remote getTriggerState call before the group
        // state and merged job data map updates.
        for ( T trigger : triggers )
        {
            trigger.setState( getTriggerState( trigger.getGroup(), trigger.getName() ) );
        }

        updateTriggerGroupState( triggers );

        updateTriggerMergedJobDataMap( triggers );

        return triggers;
    }

    @Override
    public <T extends QuartzTrigger> void addTrigger( T trigger )
    {
        // This method is implemented as extension to Quartz 1.x JMX API.
        // This extension requires SelnoTec JVM Agent deployed in the JVM hosting the Quartz scheduler.
        if ( existsJmxOperation( "$addTrigger", new String[] {String.class.getName(), CompositeData.class.getName()} ) )
        {
            // The trigger is encoded with the same TriggerMBeanTypeSupport that decodes triggers
            // on the extension read paths.
            CompositeData triggerComposite = TriggerMBeanTypeSupport.toCompositeData( trigger );

            invokeJmxOperation( "$addTrigger",
                                new Object[] { null, triggerComposite },
                                new String[] { String.class.getName(),
                                               CompositeData.class.getName() } );
        }
        else
        {
            throw new QuartzSchedulerFacadeException( "Adding of new triggers requires SelnoTec JVM Agent." );
        }
    }

    @Override
    public <T extends QuartzTrigger> boolean updateTrigger( T trigger )
    {
        // This method is implemented as extension to Quartz 1.x JMX API.
        // This extension requires SelnoTec JVM Agent deployed in the JVM hosting the Quartz scheduler.
        if ( existsJmxOperation( "$updateTrigger", new String[] {String.class.getName(), CompositeData.class.getName()} ) )
        {
            CompositeData triggerComposite = TriggerMBeanTypeSupport.toCompositeData( trigger );

            return (Boolean) invokeJmxOperation( "$updateTrigger",
                                                 new Object[] { null, triggerComposite },
                                                 new String[] { String.class.getName(),
                                                                CompositeData.class.getName() } );
        }
        else
        {
            throw new QuartzSchedulerFacadeException( "Updating of existing triggers requires SelnoTec JVM Agent." );
        }
    }

    @Override
    public boolean deleteTrigger( String triggerGroupName, String triggerName )
    {
        // Deleting a trigger maps to the remote unscheduleJob operation, and the method returns
        // its Boolean result.
        return (Boolean) invokeJmxOperation( "unscheduleJob",
                                             new Object[] { null, triggerName, triggerGroupName },
                                             new String[] { String.class.getName(),
                                                            String.class.getName(),
                                                            String.class.getName() } );
    }

    @Override
    public void pauseTrigger( String triggerGroupName, String triggerName )
    {
        invokeJmxOperation( "pauseTrigger",
                            new Object[] { null, triggerName, triggerGroupName },
                            new String[] { String.class.getName(),
                                           String.class.getName(),
                                           String.class.getName() } );
    }

    @Override
    public void resumeTrigger( String triggerGroupName, String triggerName )
    {
        invokeJmxOperation( "resumeTrigger",
                            new Object[] { null, triggerName, triggerGroupName },
                            new String[] { String.class.getName(),
                                           String.class.getName(),
                                           String.class.getName() } );
    }

    @Override
    public void pauseAllTriggers()
    {
        // Pausing or resuming all triggers takes only the leading null argument, so there is no
        // group or name to pass.
        invokeJmxOperation( "pauseAllTriggers",
                            new Object[] { null },
                            new String[] { String.class.getName() } );
    }

    @Override
    public void resumeAllTriggers()
    {
        invokeJmxOperation( "resumeAllTriggers",
                            new Object[] { null },
                            new String[] { String.class.getName() } );
    }

    @Override
    public List<QuartzCalendar> getCalendars()
    {
        String[] calendarNames = (String[]) invokeJmxOperation( "getCalendarNames",
                                                                new Object[] { null },
                                                                new String[] { String.class.getName() } );

        // sort in ascending order
        Arrays.sort( calendarNames );

        List<QuartzCalendar> calendars = new ArrayList<QuartzCalendar>( calendarNames.length );

        for ( String calendarName : calendarNames )
        {
            // Each calendar's id and display name are both set to its name. Only names are fetched
            // here, not calendar contents.
            calendars.add( new QuartzCalendar()
                               .withId( calendarName )
                               .withDisplayName( calendarName ) );
        }

        return calendars;
    }

    /**
     * Returns the state of the trigger identified by the given trigger group and trigger name.
     *
     * @param triggerGroup the trigger group.
     * @param triggerName  the trigger name.
     *
     * @return the state of the trigger identified by the given trigger name within the given trigger group.
     *
     * @throws QuartzSchedulerFacadeException if this facade doesn't support the specific state of the trigger.
     */
    private TriggerState getTriggerState( QuartzTriggerGroup triggerGroup, String triggerName )
    {
        // One remote call per trigger, identified by the trigger name and the group's name.
        // getTriggers, getTrigger and getTriggersOfJob call this for every trigger they return.
        Integer stateInt =
            (Integer) invokeJmxOperation( "getTriggerState",
                                          new Object[] { null, triggerName, triggerGroup.getName() },
                                          new String[] { String.class.getName(), String.class.getName(), String.class.getName() } );

        return convertTriggerState( stateInt );
    }

    /**
     * Converts the Quartz 1.x trigger state constant to an appropriate {@link TriggerState} enum constant instance.
     *
     * @param triggerStateInt the Quartz trigger state constant.
     *
     * @return a {@link TriggerState} instance that corresponds to the given Quartz trigger state constant.
     *
     * @throws QuartzSchedulerFacadeException if this facade doesn't support the specific state of the trigger.
     */
    private TriggerState convertTriggerState( Integer triggerStateInt )
    {
        // The switch unboxes the Integer. Each value from -1 to 4 maps to exactly one
        // TriggerState; for example, 1 becomes PAUSED and 4 becomes BLOCKED.
        switch ( triggerStateInt )
        {
            case -1:
                return TriggerState.NONE;

            case 0:
                return TriggerState.NORMAL;

            case 1:
                return TriggerState.PAUSED;

            case 2:
                return TriggerState.COMPLETE;

            case 3:
                return TriggerState.ERROR;

            case 4:
                return TriggerState.BLOCKED;

            default:
                // Any other value, for example 7, makes the calling getTrigger or getTriggers fail
                // instead of returning a partial result.
                throw new QuartzSchedulerFacadeException( "Unexpected value of the trigger state: " + triggerStateInt );
        }
    }
}
