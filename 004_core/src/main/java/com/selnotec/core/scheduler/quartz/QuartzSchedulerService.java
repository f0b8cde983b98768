/*
 * Exposes management operations on a remote Quartz scheduler by handing each call to an
 * IQuartzSchedulerJmxConnector created from the given SchedulerConnection and released in a
 * finally block, so no connector outlives the call that created it. Read operations post-process
 * what the connector returns: job data maps go through sortJobDataMap, monitoring URLs are built
 * from two configured templates, and listing methods pass their lists to the license restriction
 * helper. Mutating operations read the "AuditTrail" licensed feature, optionally capture a
 * serialized before-snapshot, perform the change, and then write an audit entry naming the
 * scheduler's object name, name and instance id. Some of them call this class's own getJobDetail
 * or getTrigger, which open and release their own connectors, so one operation can use several
 * connections. The ignored job-class patterns and both URL templates are injected through setters
 * marked as required.
 */
package com.selnotec.core.scheduler.quartz;

import com.selnotec.common.CommonConst;
import com.selnotec.common.text.MacroExpander;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.ServiceException;
import com.selnotec.core.scheduler.common.CommonSchedulerService;
import com.selnotec.domain.QuartzDomainUtils;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.common.ClassDesc;
import com.selnotec.domain.model.common.jvm.ThreadInfo;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.ExecType;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendar;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecutingJob;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzPlannedJobExecutions;
import com.selnotec.domain.model.scheduler.quartz.QuartzScheduler;
import com.selnotec.domain.model.scheduler.quartz.QuartzSchedulerListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerWithJobDetail;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.jmx_connector.scheduler.quartz.IQuartzSchedulerJmxConnector;
import com.selnotec.license.v1_0.impl.product.selnotec.ProductEdition;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * The fields auditTrailService and agentService and helpers such as
 * createQuartzSchedulerConnector, sortJobDataMap, getLicensedProductFeatures and
 * getLicenseRestrictions are inherited from CommonSchedulerService. Every public method here
 * follows the same create, try, release-in-finally shape, and any new method should keep it so
 * that connectors are released even when the remote call throws.
 */
public class QuartzSchedulerService extends CommonSchedulerService implements IQuartzSchedulerService
{
  private static final Logger log = LoggerFactory.getLogger( QuartzSchedulerService.class );

  /**
   * Compiled from the comma-separated setter argument and read only by getAvailableJobClasses. An
   * empty list turns filtering off. The setter appends to this list rather than replacing it, so
   * calling it twice keeps the patterns from both calls.
   */
  private List<Pattern> availableJobClassNamesIgnoredPatterns = new ArrayList<Pattern>();

  /**
   * Expanded by getMonitoringUrlForJob with the macros connectionId, jobGroupName and jobName,
   * using a MacroExpander built with '%' as its macro character.
   */
  private String jobMonitoringUrlTemplate;
  /**
   * Expanded by getMonitoringUrlForTrigger with the macros connectionId, triggerGroupName and
   * triggerName, in the same way as the job template.
   */
  private String triggerMonitoringUrlTemplate;

  /**
   * Adds the job and, when auditing is licensed, re-reads it through getJobDetail so that the
   * after-details record what the scheduler actually stored rather than the caller's object. The
   * before-details are null because the job did not exist before the call.
   */
  @Override
  public void addJob( SchedulerConnection connection, QuartzJobDetail jobDetail )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      // The licensed feature flag is read before the change. If the change then throws, no audit
      // entry is written, and the finally block still releases the connector.
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.addJob( jobDetail );

      if ( updateAuditTrail )
      {
        // Supplies the object name, name and instance id that each audit entry uses to identify
        // the target scheduler.
        QuartzScheduler quartzScheduler = connector.getScheduler();

        // getJobDetail opens and releases its own connector, so this lookup runs on a second
        // connection while this method's connector is still held. It also sorts the data map and
        // sets the monitoring URL, and those changes become part of the serialized after-details.
        QuartzJobDetail addedJobDetail = getJobDetail( connection, jobDetail.getGroup().getName(), jobDetail.getName() );

        String targetObjectName = QuartzDomainUtils.formatJobName( addedJobDetail.getGroup().getName(), addedJobDetail.getName() );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB, AuditTrailEntryType.QUARTZ_JOB_ADD )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( addedJobDetail.getGroup().getName() )
            .withTargetJobName( addedJobDetail.getName() )
            .withBeforeDetails( null )
            .withAfterDetails( auditTrailService.serializeAuditedDomainObject( addedJobDetail ) ) );
      }
    }
    finally
    {
      // Runs on every path out of the try block, including exceptions from the connector or the
      // audit service.
      connector.release();
    }
  }

  /**
   * Mirrors addJob for triggers. The generic type T carries through to the re-read trigger, and
   * the audit entry records both the trigger's identity and the job it fires, which are taken from
   * the stored trigger.
   */
  @Override
  public <T extends QuartzTrigger> void addTrigger( SchedulerConnection connection, T trigger )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.addTrigger( trigger );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        // Locale.US is fixed here and in the other internal trigger lookups, so audit snapshots do
        // not depend on the caller's locale.
        T addedTrigger = getTrigger( connection, trigger.getGroup().getName(), trigger.getName(), Locale.US );

        String targetObjectName = QuartzDomainUtils.formatTriggerName( addedTrigger.getGroup().getName(), addedTrigger.getName() );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_TRIGGER, AuditTrailEntryType.QUARTZ_TRIGGER_ADD )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( addedTrigger.getJobGroup().getName() )
            .withTargetJobName( addedTrigger.getJobName() )
            .withTargetTriggerGroupName( addedTrigger.getGroup().getName() )
            .withTargetTriggerName( addedTrigger.getName() )
            .withBeforeDetails( null )
            .withAfterDetails( auditTrailService.serializeAuditedDomainObject( addedTrigger ) ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Returns the connector's result unchanged. An audit entry is written only if auditing is
   * licensed and the connector reports that something was actually deleted.
   */
  @Override
  public boolean deleteJob( SchedulerConnection connection, String jobGroupName, String jobName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      String auditBeforeDetails = null;

      if ( updateAuditTrail )
      {
        // The snapshot has to be taken before the delete, because once the job is removed it can
        // no longer be read for the audit before-details.
        QuartzJobDetail existingJobDetail = getJobDetail( connection, jobGroupName, jobName );
        auditBeforeDetails = auditTrailService.serializeAuditedDomainObject( existingJobDetail );
      }

      boolean wasDeleted = connector.deleteJob( jobGroupName, jobName );

      // When deleteJob returns false, for example because the job did not exist, the
      // before-snapshot captured above is discarded and nothing is logged.
      if ( updateAuditTrail && wasDeleted )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        String targetObjectName = QuartzDomainUtils.formatJobName( jobGroupName, jobName );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB, AuditTrailEntryType.QUARTZ_JOB_DELETE )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( jobGroupName )
            .withTargetJobName( jobName )
            .withBeforeDetails( auditBeforeDetails )
            .withAfterDetails( null ) );
      }

      return wasDeleted;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * The trigger is looked up before the delete, whether or not auditing is licensed, because its
   * job group and job name are needed for the audit entry and cannot be read after deletion.
   */
  @Override
  public boolean deleteTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      // This lookup goes through this class's getTrigger, so it uses its own connector and returns
      // a trigger whose maps are sorted and whose monitoring URL is set before serialization.
      QuartzTrigger trigger = getTrigger( connection, triggerGroupName, triggerName, Locale.US );

      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      String auditBeforeDetails = null;

      if ( updateAuditTrail )
      {
        auditBeforeDetails = auditTrailService.serializeAuditedDomainObject( trigger );
      }

      boolean wasDeleted = connector.deleteTrigger( triggerGroupName, triggerName );

      if ( updateAuditTrail && wasDeleted )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        // The object name comes from the fetched trigger, while the trigger group and name fields
        // below use the method parameters.
        String targetObjectName = QuartzDomainUtils.formatTriggerName( trigger.getGroup().getName(), trigger.getName() );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_TRIGGER, AuditTrailEntryType.QUARTZ_TRIGGER_DELETE )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( trigger.getJobGroup().getName() )
            .withTargetJobName( trigger.getJobName() )
            .withTargetTriggerGroupName( triggerGroupName )
            .withTargetTriggerName( triggerName )
            .withBeforeDetails( auditBeforeDetails )
            .withAfterDetails( null ) );
      }

      return wasDeleted;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Returns the connector's job classes in their original order, leaving out any class whose name
   * fully matches one of the ignored patterns. A new list is returned, so the connector's list is
   * never modified.
   */
  @Override
  public List<ClassDesc> getAvailableJobClasses( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      List<ClassDesc> availableJobClasses = connector.getAvailableJobClasses();

      // Sized for the case where nothing is filtered out.
      List<ClassDesc> result = new ArrayList<ClassDesc>( availableJobClasses.size() );

      // When no patterns are configured, the result is a straight copy of the connector's list.
      if ( availableJobClassNamesIgnoredPatterns.isEmpty() )
      {
        result.addAll( availableJobClasses );
      }
      else
      {
        // filter out job classes whose names match any of the ignored patterns
        for ( ClassDesc availableJobClass : availableJobClasses )
        {
          boolean included = true;

          for ( Pattern pattern : availableJobClassNamesIgnoredPatterns )
          {
            Matcher matcher = pattern.matcher( availableJobClass.getClassName() );
            // matches() requires the whole class name to match, not just a part of it. With the
            // pattern org\.quartz\..* the class org.quartz.jobs.NoOpJob is dropped, but with the
            // pattern quartz it is kept, because that pattern covers only part of the name.
            if ( matcher.matches() )
            {
              included = false;
              // One matching pattern is enough to exclude a class, so the remaining patterns are
              // skipped.
              break;
            }
          }

          if ( included )
          {
            result.add( availableJobClass );
          }
        }
      }

      return result;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Plain delegation with no post-processing, license restriction or auditing.
   */
  @Override
  public List<QuartzCalendar> getCalendars( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getCalendars();
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Looks up the thread of a running job by the execution id the connector assigns. The result is
   * returned unchanged.
   */
  @Override
  public ThreadInfo getCurrentlyExecutingJobThreadInfo( SchedulerConnection connection, String jobExecutionId )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getCurrentlyExecutingJobThreadInfo( jobExecutionId );
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Fetches the running jobs with times in UTC. Each result holds three separate data maps: the
   * execution's own map, its job detail's map and its trigger's map, so all three go through
   * sortJobDataMap. Monitoring URLs are set on the nested job detail and trigger, not on the
   * executing-job wrapper.
   */
  @Override
  public List<QuartzExecutingJob> getCurrentlyExecutingJobs( SchedulerConnection connection, String jobGroupName, Locale locale )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      List<QuartzExecutingJob> executingJobs =
        connector.getCurrentlyExecutingJobs( jobGroupName, locale, CommonConst.TIME_ZONE_UTC );

      // sort the job and trigger data map
      for ( QuartzExecutingJob executingJob : executingJobs )
      {
        sortJobDataMap( executingJob.getJobDataMap() );
        sortJobDataMap( executingJob.getJobDetail().getJobDataMap() );
        sortJobDataMap( executingJob.getTrigger().getJobDataMap() );

        // Both URLs are built from the same connection. If that connection has no id, null is
        // stored.
        executingJob.getJobDetail().setMonitoringUrl( getMonitoringUrlForJob( connection, executingJob.getJobDetail() ) );
        executingJob.getTrigger().setMonitoringUrl( getMonitoringUrlForTrigger( connection, executingJob.getTrigger() ) );
      }

      return executingJobs;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Plain delegation. No license restriction is applied to the count here.
   */
  @Override
  public Integer getJobCount( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getJobCount();
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Returns null when the connector finds no such job, and decoration is skipped in that case.
   * addJob, deleteJob and updateJob call this method for their audit snapshots, so those snapshots
   * carry sorted data maps and the monitoring URL.
   */
  @Override
  public QuartzJobDetail getJobDetail( SchedulerConnection connection, String jobGroupName, String jobName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      QuartzJobDetail jobDetail = connector.getJobDetail( jobGroupName, jobName, CommonConst.TIME_ZONE_UTC );

      if ( jobDetail != null )
      {
        // sort the job data map
        sortJobDataMap( jobDetail.getJobDataMap() );

        jobDetail.setMonitoringUrl( getMonitoringUrlForJob( connection, jobDetail ) );
      }

      return jobDetail;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * The connector does the group and filterQuery selection, with times in UTC. Every returned job
   * is decorated before the license restriction sees the list, so decoration is done even for
   * entries that the restriction may then act on.
   */
  @Override
  public List<QuartzJobDetail> getJobDetails( SchedulerConnection connection, String jobGroupName, String filterQuery )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      List<QuartzJobDetail> jobDetails = connector.getJobDetails( jobGroupName, filterQuery, CommonConst.TIME_ZONE_UTC );

      for ( QuartzJobDetail jobDetail : jobDetails )
      {
        // sort the job data map
        sortJobDataMap( jobDetail.getJobDataMap() );

        jobDetail.setMonitoringUrl( getMonitoringUrlForJob( connection, jobDetail ) );
      }

      // apply licensing constraints to the job details
      getLicenseRestrictions().applyLicenseMaxJobsPerScheduler( jobDetails );

      return jobDetails;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Plain delegation.
   */
  @Override
  public List<QuartzJobGroup> getJobGroups( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getJobGroups();
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Plain delegation.
   */
  @Override
  public List<QuartzJobListener> getJobListeners( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getJobListeners();
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Next fire times for a job, capped by maxResults and expressed in UTC. The result is returned
   * without license restriction.
   */
  @Override
  public List<Calendar> getJobNextFireTimes( SchedulerConnection connection, String jobGroupName, String jobName, Integer maxResults )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getJobNextFireTimes( jobGroupName, jobName, maxResults, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      connector.release();
    }
  }

  @Override
  public List<QuartzTriggerGroup> getPausedTriggerGroups( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getPausedTriggerGroups();
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Planned executions within the given time period, computed by the connector using the caller's
   * locale and UTC. The result is passed through without sorting, URLs or license restriction.
   */
  @Override
  public QuartzPlannedJobExecutions getPlannedJobExecutions(
    SchedulerConnection connection, String jobGroupName, String filterQuery, TimePeriod timePeriod,
    Integer maxResults, Locale locale )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getPlannedJobExecutions( jobGroupName, filterQuery, timePeriod, maxResults, locale, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Plain delegation.
   */
  @Override
  public List<QuartzSchedulerListener> getSchedulerListeners( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getSchedulerListeners();
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * The caller chooses T. Because of erasure the cast here is unchecked, so if the stored trigger
   * is a different subclass, the ClassCastException surfaces at the caller's assignment rather
   * than inside this method. A null result is returned as is.
   */
  @SuppressWarnings( "unchecked" )
  @Override
  public <T extends QuartzTrigger> T getTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName, Locale locale )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      T trigger = ( T ) connector.getTrigger( triggerGroupName, triggerName, locale, CommonConst.TIME_ZONE_UTC );

      if ( trigger != null )
      {
        // sort the trigger and merged job data map
        sortJobDataMap( trigger.getJobDataMap() );
        // Both the trigger's own map and the merged map are processed, because callers and audit
        // snapshots may serialize either.
        sortJobDataMap( trigger.getMergedJobDataMap() );

        trigger.setMonitoringUrl( getMonitoringUrlForTrigger( connection, trigger ) );
      }

      return trigger;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Plain delegation.
   */
  @Override
  public Integer getTriggerCount( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getTriggerCount();
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Fire times of a named trigger within a time period, capped by maxResults and expressed in UTC.
   */
  @Override
  public List<Calendar> getTriggerFireTimes(
    SchedulerConnection connection, String triggerGroupName, String triggerName, TimePeriod timePeriod, Integer maxResults )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getTriggerFireTimes( triggerGroupName, triggerName, timePeriod, maxResults, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Plain delegation.
   */
  @Override
  public List<QuartzTriggerGroup> getTriggerGroups( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getTriggerGroups();
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Derives the distinct trigger groups of one job from its triggers. The license restriction runs
   * on the trigger list before grouping, so the groups reflect the list as it stands afterwards.
   */
  @Override
  public List<QuartzTriggerGroup> getTriggerGroupsOfJob( SchedulerConnection connection, String jobGroupName, String jobName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      // A null filter query and Locale.US are used because only the group of each trigger is read
      // here.
      List<? extends QuartzTrigger> triggers =
        connector.getTriggersOfJob( jobGroupName, jobName, null, Locale.US, CommonConst.TIME_ZONE_UTC );

      // apply licensing constraints to the triggers
      getLicenseRestrictions().applyLicenseMaxTriggersPerJob( triggers );

      List<QuartzTriggerGroup> jobTriggerGroups = new ArrayList<QuartzTriggerGroup>();

      // Groups are compared by name, and the first trigger seen for a name supplies the group
      // object, so output follows first appearance. Triggers in groups A, B, A produce [A, B],
      // with A taken from the first trigger.
      for ( QuartzTrigger trigger : triggers )
      {
        boolean contains = false;

        for ( QuartzTriggerGroup jobTriggerGroup : jobTriggerGroups )
        {
          if ( jobTriggerGroup.getName().equals( trigger.getGroup().getName() ) )
          {
            contains = true;
            break;
          }
        }

        if ( !contains )
        {
          jobTriggerGroups.add( trigger.getGroup() );
        }
      }

      return jobTriggerGroups;
    }
    finally
    {
      connector.release();
    }
  }

  @Override
  public List<QuartzTriggerListener> getTriggerListeners( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getTriggerListeners();
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Computes fire times for a trigger that is looked up by group and name on the scheduler.
   */
  @Override
  public List<Calendar> getTriggerNextFireTimes( SchedulerConnection connection, String triggerGroupName, String triggerName, Integer maxResults )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getTriggerNextFireTimes( triggerGroupName, triggerName, maxResults, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * This overload passes the supplied trigger object to the connector instead of naming a stored
   * trigger, so the fire times are computed from the object's own settings.
   */
  @Override
  public <T extends QuartzTrigger> List<Calendar> getTriggerNextFireTimes( SchedulerConnection connection, T trigger, Integer maxResults )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      return connector.getTriggerNextFireTimes( trigger, maxResults, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Lists triggers matching the group and filter. The license restriction runs before decoration,
   * and each trigger then has both data maps processed and its monitoring URL set.
   */
  @Override
  public List<? extends QuartzTrigger> getTriggers( SchedulerConnection connection, String triggerGroupName, String filterQuery, Locale locale )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      List<? extends QuartzTrigger> triggers =
        connector.getTriggers( triggerGroupName, filterQuery, locale, CommonConst.TIME_ZONE_UTC );

      // apply licensing constraints to the triggers
      getLicenseRestrictions().applyLicenseMaxTriggersPerJob( triggers );

      for ( QuartzTrigger trigger : triggers )
      {
        // sort the trigger and merged job data map
        sortJobDataMap( trigger.getJobDataMap() );
        sortJobDataMap( trigger.getMergedJobDataMap() );

        trigger.setMonitoringUrl( getMonitoringUrlForTrigger( connection, trigger ) );
      }

      return triggers;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Same post-processing as getTriggers, but the list is the triggers of one job.
   */
  @Override
  public List<? extends QuartzTrigger> getTriggersOfJob( SchedulerConnection connection, String jobGroupName, String jobName, String filterQuery, Locale locale )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      List<? extends QuartzTrigger> triggers =
        connector.getTriggersOfJob( jobGroupName, jobName, filterQuery, locale, CommonConst.TIME_ZONE_UTC );

      // apply licensing constraints to the triggers
      getLicenseRestrictions().applyLicenseMaxTriggersPerJob( triggers );

      for ( QuartzTrigger trigger : triggers )
      {
        // sort the trigger and merged job data map
        sortJobDataMap( trigger.getJobDataMap() );
        sortJobDataMap( trigger.getMergedJobDataMap() );

        trigger.setMonitoringUrl( getMonitoringUrlForTrigger( connection, trigger ) );
      }

      return triggers;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Pairs each trigger with its job detail. All job details are fetched once, with no group or
   * filter, and matched in memory instead of being looked up per trigger.
   */
  @Override
  public List<QuartzTriggerWithJobDetail> getTriggersWithJobDetail(
    SchedulerConnection connection, String triggerGroupName, String filterQuery, Locale locale )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      List<? extends QuartzTrigger> triggers =
        connector.getTriggers( triggerGroupName, filterQuery, locale, CommonConst.TIME_ZONE_UTC );

      // apply licensing constraints to the triggers
      getLicenseRestrictions().applyLicenseMaxTriggersPerJob( triggers );

      // Null group and null filter are passed so that the job of any listed trigger can be found,
      // whichever trigger group was requested.
      List<QuartzJobDetail> jobDetails = connector.getJobDetails( null, null, CommonConst.TIME_ZONE_UTC );

      List<QuartzTriggerWithJobDetail> triggersWithJobDetail = new ArrayList<QuartzTriggerWithJobDetail>( triggers.size() );

      for ( QuartzTrigger trigger : triggers )
      {
        // A linear scan per trigger, so the cost grows with triggers times jobs. Several triggers
        // of one job receive the same job detail instance.
        QuartzJobDetail jobDetail = findJobDetail( trigger.getJobGroup().getName(), trigger.getJobName(), jobDetails );

        // sort the trigger and merged job data map
        sortJobDataMap( trigger.getJobDataMap() );
        sortJobDataMap( trigger.getMergedJobDataMap() );

        // A trigger whose job is not in the fetched list is still returned, with a null job
        // detail.
        if ( jobDetail != null )
        {
          jobDetail.setMonitoringUrl( getMonitoringUrlForJob( connection, jobDetail ) );
        }
        trigger.setMonitoringUrl( getMonitoringUrlForTrigger( connection, trigger ) );

        QuartzTriggerWithJobDetail triggerWithJobDetail = new QuartzTriggerWithJobDetail()
          .withTrigger( trigger )
          .withJobDetail( jobDetail );

        triggersWithJobDetail.add( triggerWithJobDetail );
      }

      return triggersWithJobDetail;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Only the execution id is supplied, so the running job is looked up first to get its job group
   * and name for the audit entry. If nothing is running under that id, false is returned without
   * asking the connector to interrupt.
   */
  @Override
  public boolean interruptJob( SchedulerConnection connection, String jobExecutionId )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      QuartzExecutingJob executingJob =
        connector.getCurrentlyExecutingJob( jobExecutionId, Locale.US, CommonConst.TIME_ZONE_UTC );

      if ( executingJob == null )
      {
        return false;
      }

      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      boolean wasInterrupted = connector.interruptJob( jobExecutionId );

      // The audit entry is written only when the connector reports that the interruption took
      // effect.
      if ( updateAuditTrail && wasInterrupted )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        QuartzJobDetail jobDetail = executingJob.getJobDetail();
        String targetObjectName = QuartzDomainUtils.formatJobName( jobDetail.getGroup().getName(), jobDetail.getName() );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB, AuditTrailEntryType.QUARTZ_JOB_INTERRUPT )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectId( jobExecutionId )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( jobDetail.getGroup().getName() )
            .withTargetJobName( jobDetail.getName() )
            .withBeforeDetails( null )
            .withAfterDetails( null ) );
      }

      return wasInterrupted;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Scheduler-wide operation, so the audit entry carries only the scheduler's identity and no
   * target object, job or trigger names.
   */
  @Override
  public void pauseAllTriggers( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.pauseAllTriggers();

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_SCHEDULER, AuditTrailEntryType.QUARTZ_SCHEDULER_PAUSE_TRIGGERS )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withBeforeDetails( null )
            .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * The connector method returns nothing, so whenever auditing is licensed an entry is written
   * after any call that did not throw. There is no check that the job exists.
   */
  @Override
  public void pauseJob( SchedulerConnection connection, String jobGroupName, String jobName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.pauseJob( jobGroupName, jobName );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        String targetObjectName = QuartzDomainUtils.formatJobName( jobGroupName, jobName );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB, AuditTrailEntryType.QUARTZ_JOB_PAUSE )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( jobGroupName )
            .withTargetJobName( jobName )
            .withBeforeDetails( null )
            .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * For group operations the group name serves both as the target object name and as the job group
   * name.
   */
  @Override
  public void pauseJobGroup( SchedulerConnection connection, String jobGroupName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.pauseJobGroup( jobGroupName );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB_GROUP, AuditTrailEntryType.QUARTZ_JOB_GROUP_PAUSE )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( jobGroupName )
            .withTargetJobGroupName( jobGroupName )
            .withBeforeDetails( null )
            .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * The trigger is fetched before pausing, whatever the audit flag, because the audit entry needs
   * the job it belongs to.
   */
  @Override
  public void pauseTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      QuartzTrigger trigger = getTrigger( connection, triggerGroupName, triggerName, Locale.US );

      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.pauseTrigger( triggerGroupName, triggerName );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        String targetObjectName = QuartzDomainUtils.formatTriggerName( trigger.getGroup().getName(), trigger.getName() );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_TRIGGER, AuditTrailEntryType.QUARTZ_TRIGGER_PAUSE )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( trigger.getJobGroup().getName() )
            .withTargetJobName( trigger.getJobName() )
            .withTargetTriggerGroupName( triggerGroupName )
            .withTargetTriggerName( triggerName )
            .withBeforeDetails( null )
            .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Audit entry fields mirror pauseJobGroup, with the trigger group set instead of the job group.
   */
  @Override
  public void pauseTriggerGroup( SchedulerConnection connection, String triggerGroupName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.pauseTriggerGroup( triggerGroupName );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_TRIGGER_GROUP, AuditTrailEntryType.QUARTZ_TRIGGER_GROUP_PAUSE )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( triggerGroupName )
            .withTargetTriggerGroupName( triggerGroupName )
            .withBeforeDetails( null )
            .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Counterpart of pauseAllTriggers, recorded under the scheduler category with only the
   * scheduler's identity.
   */
  @Override
  public void resumeAllTriggers( SchedulerConnection connection )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.resumeAllTriggers();

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_SCHEDULER, AuditTrailEntryType.QUARTZ_SCHEDULER_RESUME_TRIGGERS )
          .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
          .withTargetSchedulerName( quartzScheduler.getName() )
          .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
          .withBeforeDetails( null )
          .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Counterpart of pauseJob. An entry is written after any call that did not throw while auditing
   * is licensed.
   */
  @Override
  public void resumeJob( SchedulerConnection connection, String jobGroupName, String jobName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.resumeJob( jobGroupName, jobName );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        String targetObjectName = QuartzDomainUtils.formatJobName( jobGroupName, jobName );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB, AuditTrailEntryType.QUARTZ_JOB_RESUME )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( jobGroupName )
            .withTargetJobName( jobName )
            .withBeforeDetails( null )
            .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Counterpart of pauseJobGroup, using the group name as the target object name.
   */
  @Override
  public void resumeJobGroup( SchedulerConnection connection, String jobGroupName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.resumeJobGroup( jobGroupName );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB_GROUP, AuditTrailEntryType.QUARTZ_JOB_GROUP_RESUME )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( jobGroupName )
            .withTargetJobGroupName( jobGroupName )
            .withBeforeDetails( null )
            .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Counterpart of pauseTrigger. The trigger is read first so that its job group and name can be
   * audited.
   */
  @Override
  public void resumeTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      QuartzTrigger trigger = getTrigger( connection, triggerGroupName, triggerName, Locale.US );

      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.resumeTrigger( triggerGroupName, triggerName );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        String targetObjectName = QuartzDomainUtils.formatTriggerName( trigger.getGroup().getName(), trigger.getName() );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_TRIGGER, AuditTrailEntryType.QUARTZ_TRIGGER_RESUME )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( trigger.getJobGroup().getName() )
            .withTargetJobName( trigger.getJobName() )
            .withTargetTriggerGroupName( triggerGroupName )
            .withTargetTriggerName( triggerName )
            .withBeforeDetails( null )
            .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Counterpart of pauseTriggerGroup.
   */
  @Override
  public void resumeTriggerGroup( SchedulerConnection connection, String triggerGroupName )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      connector.resumeTriggerGroup( triggerGroupName );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_TRIGGER_GROUP, AuditTrailEntryType.QUARTZ_TRIGGER_GROUP_RESUME )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( triggerGroupName )
            .withTargetTriggerGroupName( triggerGroupName )
            .withBeforeDetails( null )
            .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Splits on commas, trims each entry, skips blank entries and compiles the rest. The value "
   * com\.x\..*Job , , org\..*Test " yields two patterns, and the empty middle entry is dropped. An
   * invalid regex makes Pattern.compile throw PatternSyntaxException, which aborts the injection.
   */
  @Required
  public void setAvailableJobClassNamesIgnoredPatterns( String availableJobClassNamesIgnoredPatterns )
  {
    if ( StringUtils.isNotBlank( availableJobClassNamesIgnoredPatterns ) )
    {
      // The regex \, matches a literal comma. A pattern therefore cannot contain a comma itself; a
      // quantifier such as {1,3} would be cut into two entries.
      String[] patternStrings = availableJobClassNamesIgnoredPatterns.split( "\\," );
      if ( patternStrings.length > 0 )
      {
        for ( String patternStr : patternStrings )
        {
          patternStr = patternStr.trim();
          if ( StringUtils.isNotBlank( patternStr ) )
          {
            this.availableJobClassNamesIgnoredPatterns.add( Pattern.compile( patternStr ) );
          }
        }
      }
    }
  }

  /**
   * Stored as given. The value is used only when a connection has an id.
   */
  @Required
  public void setQuartzJobMonitoringUrlTemplate( String jobMonitoringUrlTemplate )
  {
    this.jobMonitoringUrlTemplate = jobMonitoringUrlTemplate;
  }

  /**
   * Stored as given, in the same way as the job template.
   */
  @Required
  public void setQuartzTriggerMonitoringUrlTemplate( String triggerMonitoringUrlTemplate )
  {
    this.triggerMonitoringUrlTemplate = triggerMonitoringUrlTemplate;
  }

  /**
   * Fires a job in one of three ways. On the Lite edition, or when the agent or its public API is
   * not ready, the connector triggers the job directly. Otherwise a one-off trigger is built
   * according to execType and added. Whichever path is taken, an audit entry is written afterwards
   * if auditing is licensed.
   */
  @Override
  public void triggerJob( SchedulerConnection connection, ExecType execType, String jobGroupName, String jobName, QuartzJobDataMap jobDataMap )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      // The edition is compared as a string against ProductEdition.LITE's value, so any other
      // string, including null, skips the Lite path.
      String productEditionStr = getLicensedProductFeatures().getProductEdition();

      if ( ProductEdition.LITE.getValue().equals( productEditionStr ) )
      {
        // Lite edition: trigger the job directly through the connector
        connector.triggerJob( jobGroupName, jobName, jobDataMap );
      }
      else if ( agentService.isAgentReady( connection.getRemoteJmxService() ) )
      {
        // Checked only when the agent for the connection's remote JMX service is ready. Example
        // trace: not Lite, agent ready, API ready and QD_WEB_SERVICE give a platform web-service
        // trigger that is then added.
        if ( isPublicApiReady( connection ) )
        {
          QuartzTrigger trigger;

          // execType is read only on this path. On the direct paths it is ignored, and a null
          // value there does no harm.
          switch ( execType )
          {
            case QD_MANUAL:
              trigger = QuartzDomainUtils.createPlatformManualTrigger( jobGroupName, jobName, jobDataMap );
              break;
            case QD_WEB_SERVICE:
              trigger = QuartzDomainUtils.createPlatformWebServiceTrigger( jobGroupName, jobName, jobDataMap );
              break;
            // Any other execution type throws ServiceException before anything is fired or
            // audited, and the connector is still released by the finally block.
            default:
              throw new ServiceException( "Unexpected execution type value: " + execType );
          }

          // Firing happens by adding the built trigger, which carries the job's group, name and
          // the supplied data map.
          connector.addTrigger( trigger );
        }
        else
        {
          // public API not ready: trigger the job directly through the connector
          connector.triggerJob( jobGroupName, jobName, jobDataMap );
        }
      }
      else
      {
        // agent not ready: trigger the job directly through the connector
        connector.triggerJob( jobGroupName, jobName, jobDataMap );
      }

      // The supplied data map is serialized as the before-details so that the audit records the
      // parameters of the manual run.
      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        String targetObjectName = QuartzDomainUtils.formatJobName( jobGroupName, jobName );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB, AuditTrailEntryType.QUARTZ_JOB_MANUAL_TRIGGER )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( jobGroupName )
            .withTargetJobName( jobName )
            .withBeforeDetails( auditTrailService.serializeAuditedDomainObject( jobDataMap ) )
            .withAfterDetails( null ) );
      }
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Snapshots the job before and after the update through getJobDetail, which uses its own
   * connector each time. It returns the connector's result, and writes an audit entry only when
   * the update is reported as successful.
   */
  @Override
  public boolean updateJob( SchedulerConnection connection, QuartzJobDetail jobDetail )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      String auditBeforeDetails = null;
      if ( updateAuditTrail )
      {
        QuartzJobDetail existingJobDetail = getJobDetail( connection, jobDetail.getGroup().getName(), jobDetail.getName() );
        auditBeforeDetails = auditTrailService.serializeAuditedDomainObject( existingJobDetail );
      }

      boolean wasUpdated = connector.updateJob( jobDetail );

      if ( updateAuditTrail && wasUpdated )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        // Re-read after the update so that the after-details reflect the stored state, not the
        // caller's input.
        QuartzJobDetail updatedJobDetail = getJobDetail( connection, jobDetail.getGroup().getName(), jobDetail.getName() );

        String targetObjectName = QuartzDomainUtils.formatJobName( jobDetail.getGroup().getName(), jobDetail.getName() );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB, AuditTrailEntryType.QUARTZ_JOB_UPDATE )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( jobDetail.getGroup().getName() )
            .withTargetJobName( jobDetail.getName() )
            .withBeforeDetails( auditBeforeDetails )
            .withAfterDetails( auditTrailService.serializeAuditedDomainObject( updatedJobDetail ) ) );
      }

      return wasUpdated;
    }
    finally
    {
      connector.release();
    }
  }

  /**
   * Same before-and-after pattern as updateJob, using getTrigger with Locale.US for both
   * snapshots.
   */
  @Override
  public <T extends QuartzTrigger> boolean updateTrigger( SchedulerConnection connection, T trigger )
  {
    IQuartzSchedulerJmxConnector connector = createQuartzSchedulerConnector( connection );
    try
    {
      boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

      String auditBeforeDetails = null;
      if ( updateAuditTrail )
      {
        T existingTrigger = getTrigger( connection, trigger.getGroup().getName(), trigger.getName(), Locale.US );
        auditBeforeDetails = auditTrailService.serializeAuditedDomainObject( existingTrigger );
      }

      boolean wasUpdated = connector.updateTrigger( trigger );

      if ( updateAuditTrail && wasUpdated )
      {
        QuartzScheduler quartzScheduler = connector.getScheduler();

        T updatedTrigger = getTrigger( connection, trigger.getGroup().getName(), trigger.getName(), Locale.US );

        // Names come from the re-read trigger, so the audit entry matches what the scheduler holds
        // after the update.
        String targetObjectName = QuartzDomainUtils.formatTriggerName( updatedTrigger.getGroup().getName(), updatedTrigger.getName() );

        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_TRIGGER, AuditTrailEntryType.QUARTZ_TRIGGER_UPDATE )
            .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
            .withTargetSchedulerName( quartzScheduler.getName() )
            .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
            .withTargetObjectName( targetObjectName )
            .withTargetJobGroupName( updatedTrigger.getJobGroup().getName() )
            .withTargetJobName( updatedTrigger.getJobName() )
            .withTargetTriggerGroupName( updatedTrigger.getGroup().getName() )
            .withTargetTriggerName( updatedTrigger.getName() )
            .withBeforeDetails( auditBeforeDetails )
            .withAfterDetails( auditTrailService.serializeAuditedDomainObject( updatedTrigger ) ) );
      }

      return wasUpdated;
    }
    finally
    {
      connector.release();
    }
  }

  // -------------------------------------------------------------------------
  //                           Private methods
  // -------------------------------------------------------------------------

  private QuartzJobDetail findJobDetail( String jobGroupName, String jobName, List<QuartzJobDetail> jobDetails )
  {
    // Returns the first job whose group name and job name are equal to the arguments, or null if
    // none matches. Because equals is called on the stored values, a null argument never matches.
    for ( QuartzJobDetail jobDetail : jobDetails )
    {
      if ( jobDetail.getGroup().getName().equals( jobGroupName ) &&
           jobDetail.getName().equals( jobName ) )
      {
        return jobDetail;
      }
    }

    return null;
  }

  /**
   * Builds the job's monitoring URL by expanding the job template. Each macro value is URL-encoded
   * with UTF-8, so group "Reports A/B" becomes Reports+A%2FB. A new expander and macro map are
   * created on every call.
   */
  private String getMonitoringUrlForJob( SchedulerConnection connection, QuartzJobDetail jobDetail )
  {
    // no monitoring URL without a connection ID
    if ( connection.getId() == null )
    {
      return null;
    }

    // The macro character given to the expander must match the one used in the configured
    // template.
    MacroExpander expander = new MacroExpander( '%' );
    Map<String, Object> macros = new HashMap<String, Object>();

    try
    {
      macros.put( "connectionId", URLEncoder.encode( connection.getId().toString(), "UTF-8" ) );
      macros.put( "jobGroupName", URLEncoder.encode( jobDetail.getGroup().getName(), "UTF-8" ) );
      macros.put( "jobName", URLEncoder.encode( jobDetail.getName(), "UTF-8" ) );

      return expander.expandMacros( jobMonitoringUrlTemplate, macros );
    }
    catch ( UnsupportedEncodingException e )
    {
      // UTF-8 is supported on every Java platform, but URLEncoder.encode with a charset name still
      // declares this checked exception, so it is wrapped in the unchecked ServiceException.
      throw new ServiceException( "Error URL encoding job monitoring URL parameters.", e );
    }
  }

  /**
   * Trigger counterpart of getMonitoringUrlForJob. It returns null for a connection without an id
   * and otherwise expands the trigger template with UTF-8-encoded connection id, trigger group and
   * trigger name.
   */
  private <T extends QuartzTrigger> String getMonitoringUrlForTrigger( SchedulerConnection connection, T trigger )
  {
    // no monitoring URL without a connection ID
    if ( connection.getId() == null )
    {
      return null;
    }

    MacroExpander expander = new MacroExpander( '%' );
    Map<String, Object> macros = new HashMap<String, Object>();

    try
    {
      macros.put( "connectionId", URLEncoder.encode( connection.getId().toString(), "UTF-8" ) );
      // Form-style encoding turns spaces into '+' and reserved characters such as '/' or '&' into
      // percent escapes, so names cannot break the URL structure.
      macros.put( "triggerGroupName", URLEncoder.encode( trigger.getGroup().getName(), "UTF-8" ) );
      macros.put( "triggerName", URLEncoder.encode( trigger.getName(), "UTF-8" ) );

      return expander.expandMacros( triggerMonitoringUrlTemplate, macros );
    }
    catch ( UnsupportedEncodingException e )
    {
      // Wrapped as in the job variant. In practice this is not reached with UTF-8.
      throw new ServiceException( "Error URL encoding trigger monitoring URL parameters.", e );
    }
  }
}
