/*
 * Manages Quartz job chains kept on a remote agent by calling a job chain MBean over JMX. Each
 * public method runs the JobChaining license check, opens a JmxConnection with the configured
 * timeout, builds a proxy for jobChainMBeanName and passes the scheduler ObjectName taken from the
 * SchedulerConnection. The connection is closed in a finally block. Reads turn CompositeData into
 * QuartzJobChain objects using UTC and fill in names for REMOTE targets from the connection list.
 * Add, update and delete check that the chain exists or that its name is unique, and, when the
 * AuditTrail feature is licensed, write an audit entry with the chain's serialized state before
 * and after.
 */
package com.selnotec.core.scheduler.quartz.chain;

import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzJobChainMBean;
import com.selnotec.common.CommonConst;
import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.JobChainTargetType;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobChain;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobChainTarget;
import com.selnotec.domain.model.scheduler.quartz.QuartzScheduler;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.scheduler.quartz.support.chain.QuartzJobChainMBeanTypeSupport;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class QuartzJobChainService extends AbstractService implements IQuartzJobChainService
{
  private static final Logger log = LoggerFactory.getLogger( QuartzJobChainService.class );

  /**
   * Receives one entry per add, update or delete, and only when the General/AuditTrail feature
   * value is true at the start of that call.
   */
  private IAuditTrailService auditTrailService;

  /**
   * Used only to fetch the scheduler for audit entries. The result is cast to QuartzScheduler, so
   * it must be one for audited writes to work.
   */
  private ICommonSchedulerService commonSchedulerService;

  /**
   * Supplies the full connection list that maybeSetTargetRemoteConnectionNames uses to turn remote
   * connection IDs into names.
   */
  private IConnectionManagementService connectionManagementService;

  /**
   * The JMX connect timeout.
   */
  private long jmxConnectTimeout;

  /**
   * Names the job chain MBean on the agent. Every proxy is built against it, while the scheduler a
   * call acts on is passed separately as an ObjectName built from the connection.
   */
  private ObjectName jobChainMBeanName;

  /**
   * {@inheritDoc}
   */
  @Override
  public Long addJobChain( SchedulerConnection connection, QuartzJobChain jobChain )
  {
    // The same JobChaining license check opens every public method. Nested calls such as
    // getJobChain and isJobChainNameUnique run it again.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    // Runs before this method opens its own connection, and does its lookups over a separate
    // connection. The scope comes from the chain's job and trigger names, so a chain that sets
    // both pairs makes this call throw ServiceException. No IDs are ignored because the new chain
    // is not stored yet.
    boolean jobChainNameUnique = isJobChainNameUnique( connection, jobChain.getName(),
                                                       jobChain.getJobGroupName(), jobChain.getJobName(),
                                                       jobChain.getTriggerGroupName(), jobChain.getTriggerName() );

    if ( !jobChainNameUnique )
    {
      throw new ServiceException( "Job chain with name: " + jobChain.getName() + " already exists." );
    }

    // Read before the insert. When false, the scheduler lookup and the reload of the new chain are
    // skipped after the insert.
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    // Opened for this call only. The finally block closes it whether the MBean call returns or
    // throws.
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      // The proxy forwards each interface call to the remote MBean over this connection. An
      // agent-side failure reaches the caller as the exception thrown by the proxy call.
      QuartzJobChainMBean quartzJobChainMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                   jobChainMBeanName,
                                                                   QuartzJobChainMBean.class );

      // Converts the chain into open-type data so it can cross JMX. The ID the chain is stored
      // under comes back from the insert.
      CompositeData jobChainCompositeData = QuartzJobChainMBeanTypeSupport.toCompositeData( jobChain );

      // invokes QuartzJobChainMBean.insertJobChain()
      Long jobChainId = quartzJobChainMBean.insertJobChain( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                            jobChainCompositeData );

      // The chain is reloaded by its new ID through getJobChain, which opens a second connection
      // while this one is still open. This makes the audited state the one the agent stored, with
      // remote connection names filled in.
      if ( updateAuditTrail )
      {
        // add an audit trail record for adding the job chain

        QuartzScheduler quartzScheduler = ( QuartzScheduler ) commonSchedulerService.getScheduler( connection );
        QuartzJobChain addedJobChain = getJobChain( connection, jobChainId );

        // Before-details are null because nothing existed before the add. After-details hold the
        // serialized reloaded chain, and the target fields are copied from that same reloaded
        // copy.
        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB_CHAIN,
                                                AuditTrailEntryType.QUARTZ_JOB_CHAIN_ADD )
                           .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
                           .withTargetSchedulerName( quartzScheduler.getName() )
                           .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
                           .withTargetObjectId( addedJobChain.getId().toString() )
                           .withTargetObjectName( addedJobChain.getName() )
                           .withTargetJobGroupName( addedJobChain.getJobGroupName() )
                           .withTargetJobName( addedJobChain.getJobName() )
                           .withTargetTriggerGroupName( addedJobChain.getTriggerGroupName() )
                           .withTargetTriggerName( addedJobChain.getTriggerName() )
                           .withBeforeDetails( null )
                           .withAfterDetails( auditTrailService.serializeAuditedDomainObject( addedJobChain ) ) );
      }

      // The ID comes from the agent, not from the passed chain. The finally block closes the
      // connection after this value has been computed.
      return jobChainId;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteJobChain( SchedulerConnection connection, Long jobChainId )
  {
    // A missing chain is reported before anything is deleted, and the loaded copy stays usable for
    // the audit entry after the agent has removed it.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    // Read up front, so the audit decision does not depend on the chain once it has been deleted.
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    // Closed in the finally block. getJobChain below opens its own connection while this one stays
    // open.
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzJobChainMBean quartzJobChainMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                   jobChainMBeanName,
                                                                   QuartzJobChainMBean.class );

      // The lookup happens before the delete for two reasons: deleting an unknown ID throws here
      // instead of reaching the agent, and the loaded copy provides the audit before-details once
      // the chain is gone.
      QuartzJobChain jobChain = getJobChain( connection, jobChainId );

      if ( jobChain == null )
      {
        // No MBean delete is attempted and no audit entry is written for an ID that does not
        // resolve.
        throw new ServiceException( "Job chain with ID: " + jobChainId + " not found." );
      }

      // delete the job chain
      quartzJobChainMBean.deleteJobChain( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                          jobChainId );

      // The scheduler is fetched after the delete. Its object name, name and instance ID fill the
      // audit target fields.
      if ( updateAuditTrail )
      {
        // add an audit trail record for deleting the job chain

        QuartzScheduler quartzScheduler = ( QuartzScheduler ) commonSchedulerService.getScheduler( connection );

        // Mirrors the add entry: before-details hold the chain as it was loaded before the delete,
        // and after-details are null.
        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB_CHAIN,
                                                AuditTrailEntryType.QUARTZ_JOB_CHAIN_DELETE )
                           .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
                           .withTargetSchedulerName( quartzScheduler.getName() )
                           .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
                           .withTargetObjectId( jobChain.getId().toString() )
                           .withTargetObjectName( jobChain.getName() )
                           .withTargetJobGroupName( jobChain.getJobGroupName() )
                           .withTargetJobName( jobChain.getJobName() )
                           .withTargetTriggerGroupName( jobChain.getTriggerGroupName() )
                           .withTargetTriggerName( jobChain.getTriggerName() )
                           .withBeforeDetails( auditTrailService.serializeAuditedDomainObject( jobChain ) )
                           .withAfterDetails( null ) );
      }
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteJobChainsForJob( SchedulerConnection connection, String jobGroupName, String jobName )
  {
    // This check runs once here, and again inside each getJobChainsForJob and deleteJobChain call.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    // A null filter query asks for the job's chains without a caller filter, so every chain listed
    // for the job is deleted.
    List<QuartzJobChain> jobChains = getJobChainsForJob( connection, jobGroupName, jobName, null );

    // Each chain goes through deleteJobChain. That means a fresh lookup, a new connection and,
    // when licensed, an audit entry per chain. If one delete throws, the loop stops and the chains
    // already deleted are not restored here.
    for ( QuartzJobChain jobChain : jobChains )
    {
      // delete the job chain
      deleteJobChain( connection, jobChain.getId() );
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteJobChainsForTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName )
  {
    // Works the same way as deleteJobChainsForJob, but the chains are selected by trigger group
    // and name.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    // A null filter query is passed so that all chains listed for the trigger are removed.
    List<QuartzJobChain> jobChains = getJobChainsForTrigger( connection, triggerGroupName, triggerName, null );

    // Chains are deleted one at a time through deleteJobChain, each with its own lookup,
    // connection and audit entry.
    for ( QuartzJobChain jobChain : jobChains )
    {
      // delete the job chain
      deleteJobChain( connection, jobChain.getId() );
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public QuartzJobChain getJobChain( SchedulerConnection connection, Long jobChainId )
  {
    // This check also runs when add, update or delete call this method internally.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    // A new connection is opened even when the caller already holds one open, as add, update and
    // delete do.
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzJobChainMBean quartzJobChainMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                   jobChainMBeanName,
                                                                   QuartzJobChainMBean.class );

      // The agent's null answer for an unknown ID is passed on as null, which matches the
      // interface contract.
      CompositeData jobChainCompositeData = quartzJobChainMBean.getJobChain( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                             jobChainId );

      // Date and time values are decoded with the UTC zone constant. Null CompositeData
      // short-circuits to null instead of being converted.
      QuartzJobChain jobChain = jobChainCompositeData == null ? null :
        QuartzJobChainMBeanTypeSupport.fromCompositeData( jobChainCompositeData, CommonConst.TIME_ZONE_UTC );

      // Names are filled in only for a found chain. Without this guard, the null case would reach
      // the target loop.
      if ( jobChain != null )
      {
        // set remote connection names (if any)
        maybeSetTargetRemoteConnectionNames( jobChain );
      }

      // return DTO
      return jobChain;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<QuartzJobChain> getJobChains( SchedulerConnection connection, Set<Long> jobChainIds )
  {
    // Batch form of getJobChain. Missing IDs are dropped rather than returned as null entries, so
    // the list may be shorter than the set.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzJobChainMBean quartzJobChainMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                   jobChainMBeanName,
                                                                   QuartzJobChainMBean.class );

      // The set is copied into a Long array for the MBean call. The set must not be null, since
      // size() and toArray() are called on it.
      CompositeData[] compositeDataArray = quartzJobChainMBean.getJobChains( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                             jobChainIds.toArray( new Long[jobChainIds.size()] ) );

      // The whole array is converted with the UTC zone, in the order the agent returned it.
      List<QuartzJobChain> jobChains = QuartzJobChainMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );

      // set remote connection names (if any)
      maybeSetTargetRemoteConnectionNames( jobChains.toArray( new QuartzJobChain[jobChains.size()] ) );

      // return DTOs
      return jobChains;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<QuartzJobChain> getJobChainsForJob( SchedulerConnection connection,
                                                  String jobGroupName,
                                                  String jobName,
                                                  String filterQuery )
  {
    // Lists the chains attached to one job, identified by its group and name.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzJobChainMBean quartzJobChainMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                   jobChainMBeanName,
                                                                   QuartzJobChainMBean.class );

      // filterQuery is passed to the agent unchanged. The internal callers pass null when they
      // need every chain for the job.
      CompositeData[] compositeDataArray = quartzJobChainMBean.
        getJobChainsForJob( JmxUtils.createObjectName( connection.getSchedulerObjectName() ), jobGroupName, jobName, filterQuery );

      // Each returned item is converted with UTC, like the other list methods.
      List<QuartzJobChain> jobChains = QuartzJobChainMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );

      // set remote connection names (if any)
      maybeSetTargetRemoteConnectionNames( jobChains.toArray( new QuartzJobChain[jobChains.size()] ) );

      // return DTOs
      return jobChains;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<QuartzJobChain> getJobChainsForJobs( SchedulerConnection connection, String filterQuery )
  {
    // Lists the job-scoped chains across all jobs of the scheduler. Only the optional filter
    // narrows the result.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      QuartzJobChainMBean quartzJobChainMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                   jobChainMBeanName,
                                                                   QuartzJobChainMBean.class );

      // Only the scheduler ObjectName and the filter go to the agent. No job identity is passed.
      CompositeData[] compositeDataArray = quartzJobChainMBean.
        getJobChainsForJobs( JmxUtils.createObjectName( connection.getSchedulerObjectName() ), filterQuery );

      List<QuartzJobChain> jobChains = QuartzJobChainMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );

      // set remote connection names (if any)
      maybeSetTargetRemoteConnectionNames( jobChains.toArray( new QuartzJobChain[jobChains.size()] ) );

      // return DTOs
      return jobChains;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Lists every chain of the scheduler. isJobChainNameUnique calls it with a null filter when no
   * job or trigger names are given.
   */
  @Override
  public List<QuartzJobChain> getJobChainsForScheduler( SchedulerConnection connection, String filterQuery )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      QuartzJobChainMBean quartzJobChainMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                   jobChainMBeanName,
                                                                   QuartzJobChainMBean.class );

      // The agent is asked for all chains under the scheduler ObjectName, narrowed only by
      // filterQuery.
      CompositeData[] compositeDataArray = quartzJobChainMBean.
        getJobChainsForScheduler( JmxUtils.createObjectName( connection.getSchedulerObjectName() ), filterQuery );

      List<QuartzJobChain> jobChains = QuartzJobChainMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );

      // set remote connection names (if any)
      maybeSetTargetRemoteConnectionNames( jobChains.toArray( new QuartzJobChain[jobChains.size()] ) );

      // return DTOs
      return jobChains;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<QuartzJobChain> getJobChainsForTrigger( SchedulerConnection connection,
                                                      String triggerGroupName,
                                                      String triggerName,
                                                      String filterQuery )
  {
    // Trigger counterpart of getJobChainsForJob. triggerDeletion and name checks call it with a
    // null filter.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      QuartzJobChainMBean quartzJobChainMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                   jobChainMBeanName,
                                                                   QuartzJobChainMBean.class );

      // The trigger group and name select the chains, and filterQuery is forwarded as given.
      CompositeData[] compositeDataArray = quartzJobChainMBean
        .getJobChainsForTrigger( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                 triggerGroupName, triggerName, filterQuery );

      List<QuartzJobChain> jobChains = QuartzJobChainMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );

      // set remote connection names (if any)
      maybeSetTargetRemoteConnectionNames( jobChains.toArray( new QuartzJobChain[jobChains.size()] ) );

      // return DTOs
      return jobChains;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<QuartzJobChain> getJobChainsForTriggers( SchedulerConnection connection, String filterQuery )
  {
    // Lists the trigger-scoped chains across all triggers of the scheduler.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      QuartzJobChainMBean quartzJobChainMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                   jobChainMBeanName,
                                                                   QuartzJobChainMBean.class );

      // Same as getJobChainsForJobs, but the agent selects the chains attached to triggers.
      CompositeData[] compositeDataArray = quartzJobChainMBean
        .getJobChainsForTriggers( JmxUtils.createObjectName( connection.getSchedulerObjectName() ), filterQuery );

      List<QuartzJobChain> jobChains = QuartzJobChainMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );

      // set remote connection names (if any)
      maybeSetTargetRemoteConnectionNames( jobChains.toArray( new QuartzJobChain[jobChains.size()] ) );

      // return DTOs
      return jobChains;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isJobChainNameUnique( SchedulerConnection connection,
                                       String name,
                                       String jobGroupName,
                                       String jobName,
                                       String triggerGroupName,
                                       String triggerName,
                                       Long... ignoreJobChainIds )
  {
    // The result depends on the chains the agent lists at call time. Nothing is reserved, so a
    // concurrent add could still create a duplicate.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    // Collects the IDs whose own name must not count as a clash. update passes the chain's own ID
    // here.
    Set<Long> ignoredIds = new HashSet<>();

    // A caller may pass an explicit null array instead of no arguments. That case is treated as an
    // empty ignore set.
    if ( ignoreJobChainIds != null )
    {
      ignoredIds.addAll( Arrays.asList( ignoreJobChainIds ) );
    }

    List<QuartzJobChain> jobChains;

    // The scope comes from which name pairs are set. Both job names alone means job scope, both
    // trigger names alone means trigger scope, and none means the whole scheduler. Any other mix,
    // such as a job group without a job name or job and trigger names together, throws
    // ServiceException before any lookup.
    if ( jobGroupName != null && jobName != null && triggerGroupName == null && triggerName == null )
    {
      // Job scope: only names of chains on this job can clash.
      jobChains = getJobChainsForJob( connection, jobGroupName, jobName, null );
    }
    else if ( jobGroupName == null && jobName == null && triggerGroupName != null && triggerName != null )
    {
      // Trigger scope: only names of chains on this trigger can clash.
      jobChains = getJobChainsForTrigger( connection, triggerGroupName, triggerName, null );
    }
    else if ( jobGroupName == null && jobName == null && triggerGroupName == null && triggerName == null )
    {
      // Scheduler scope covers every chain, so a chain with no job or trigger is checked against
      // all of them.
      jobChains = getJobChainsForScheduler( connection, null );
    }
    else
    {
      throw new ServiceException( "Unexpected combination of input parameters, " +
                                     "jobGroupName=" + jobGroupName + ", jobName=" + jobName +
                                     ", triggerGroupName=" + triggerGroupName + ", triggerName=" + triggerName );
    }

    // The name match is exact and case-sensitive. For example, with chains "A" (ID 5) and "B" (ID
    // 7), checking "A" returns false. The same check with ignore ID 5 returns true, and checking
    // "a" returns true.
    for ( QuartzJobChain jobChain : jobChains )
    {
      if ( jobChain.getName().equals( name ) && !ignoredIds.contains( jobChain.getId() ) )
      {
        return false;
      }
    }

    // Also reached when the scope holds no chains at all.
    return true;
  }

  @Required
  public void setAuditTrailService( IAuditTrailService auditTrailService )
  {
    this.auditTrailService = auditTrailService;
  }

  @Required
  public void setCommonSchedulerService( ICommonSchedulerService commonSchedulerService )
  {
    this.commonSchedulerService = commonSchedulerService;
  }

  @Required
  public void setConnectionManagementService( IConnectionManagementService connectionManagementService )
  {
    this.connectionManagementService = connectionManagementService;
  }

  /**
   * Passed to every JmxConnection.forRemoteService call in this class. Its unit is whatever
   * JmxConnection expects.
   */
  @Required
  public void setJmxConnectTimeout( long jmxConnectTimeout )
  {
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  /**
   * The MBean every proxy is built for. The scheduler is identified separately on each call.
   */
  @Required
  public void setJobChainMBeanName( ObjectName jobChainMBeanName )
  {
    this.jobChainMBeanName = jobChainMBeanName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateJobChain( SchedulerConnection connection, QuartzJobChain jobChain )
  {
    // Only a chain that already exists can be updated, and its ID locates it. The new name must be
    // unique in the scope given by the new job and trigger names.
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "JobChaining", true );

    // Read before anything changes. When it is false, the reload after the update is skipped.
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      // first load the original job chain

      QuartzJobChainMBean quartzJobChainMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                   jobChainMBeanName,
                                                                   QuartzJobChainMBean.class );

      // Loaded through a separate connection for two reasons: to reject an unknown ID before
      // writing, and to keep the prior state for the audit before-details.
      QuartzJobChain originalJobChain = getJobChain( connection, jobChain.getId() );

      if ( originalJobChain == null )
      {
        throw new ServiceException( "Job chain with ID: " + jobChain.getId() + " not found." );
      }

      // The chain's own ID is ignored, so keeping the same name is not a clash. For example,
      // renaming chain 7 from "B" to "A" fails when chain 5 is named "A", while saving chain 7 as
      // "B" passes.
      boolean jobChainNameUnique = isJobChainNameUnique( connection, jobChain.getName(),
                                                         jobChain.getJobGroupName(), jobChain.getJobName(),
                                                         jobChain.getTriggerGroupName(), jobChain.getTriggerName(),
                                                         jobChain.getId() );

      if ( !jobChainNameUnique )
      {
        throw new ServiceException( "Job chain with name: " + jobChain.getName() + " already exists." );
      }

      // update the job chain

      quartzJobChainMBean.updateJobChain( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                          QuartzJobChainMBeanTypeSupport.toCompositeData( jobChain ) );

      // The chain is reloaded by ID after the update so that the after-details show what the agent
      // stored, not the caller's object.
      if ( updateAuditTrail )
      {
        // add an audit trail record for updating the job chain

        QuartzScheduler quartzScheduler = ( QuartzScheduler ) commonSchedulerService.getScheduler( connection );
        QuartzJobChain updatedJobChain = getJobChain( connection, jobChain.getId() );

        // Before-details come from the copy loaded before the update. After-details and target
        // fields come from the reloaded copy.
        auditTrailService.addQuartzEntry(
          auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB_CHAIN,
                                                AuditTrailEntryType.QUARTZ_JOB_CHAIN_UPDATE )
                           .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
                           .withTargetSchedulerName( quartzScheduler.getName() )
                           .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
                           .withTargetObjectId( updatedJobChain.getId().toString() )
                           .withTargetObjectName( updatedJobChain.getName() )
                           .withTargetJobGroupName( updatedJobChain.getJobGroupName() )
                           .withTargetJobName( updatedJobChain.getJobName() )
                           .withTargetTriggerGroupName( updatedJobChain.getTriggerGroupName() )
                           .withTargetTriggerName( updatedJobChain.getTriggerName() )
                           .withBeforeDetails( auditTrailService.serializeAuditedDomainObject( originalJobChain ) )
                           .withAfterDetails( auditTrailService.serializeAuditedDomainObject( updatedJobChain ) ) );
      }
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Sets remote connection names to the given job chain targets.
   *
   * @param jobChains the job chains whose targets will be updated
   */
  private void maybeSetTargetRemoteConnectionNames( QuartzJobChain... jobChains )
  {
    // the set of connections to be cached in a map (ID => name), so we don't
    // have to load them over and over inside of the following for loop
    Map<Long, String> connectionNameMap = new ConcurrentHashMap<>();

    // load the connections and cache them
    for ( Connection connection : connectionManagementService.getAllConnections() )
    {
      // The map is rebuilt from every connection on each call, even when no chain is given.
      // Because ConcurrentHashMap rejects null keys and values, a connection with a null ID or
      // name makes put throw NullPointerException.
      connectionNameMap.put( connection.getId(), connection.getName() );
    }

    // iterate over all provided job chains
    for ( QuartzJobChain jobChain : jobChains )
    {
      // iterate over all targets
      for ( QuartzJobChainTarget target : jobChain.getTarget() )
      {
        // Only REMOTE targets get a name. Targets of other types are left unchanged.
        if ( target.getType() == JobChainTargetType.REMOTE )
        {
          // A REMOTE target without a connection ID keeps its current name.
          Long remoteConnectionId = target.getRemoteConnectionId();

          // if there is a remote connection ID
          if ( remoteConnectionId != null )
          {
            // An ID that matches no known connection sets the name to null. This overwrites any
            // value the target carried before.
            target.setRemoteConnectionName( connectionNameMap.get( remoteConnectionId ) );
          }
        }
      }
    }
  }
}
