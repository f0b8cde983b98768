/*
 * Manages Quartz execution notification rules that an agent holds, by calling its notification
 * rule MBean over JMX for one scheduler at a time. Each rule operation first runs the
 * Quartz/ExecutionNotifications licence check, then opens a JmxConnection to the connection's
 * remote service and builds an MBean proxy. It passes the scheduler's object name on each MBean
 * call, converts rules to and from CompositeData, and closes the connection in a finally block.
 * Add, update and delete first check name uniqueness or existence. When the AuditTrail feature is
 * licensed, they read the stored rule back through getRule to write before and after snapshots.
 * The bulk deletes list the matching rules and then call deleteRule once per rule. The four
 * injected setters must be set before any call.
 */
package com.selnotec.core.scheduler.quartz.notif;

import com.selnotec.agent.api.mbean.scheduler.quartz.QuartzExecNotificationRuleMBean;
import com.selnotec.common.CommonConst;
import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;
import com.selnotec.domain.model.scheduler.quartz.QuartzScheduler;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.scheduler.quartz.support.notif.QuartzExecNotificationRuleMBeanTypeSupport;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class QuartzExecNotificationRuleService
    extends AbstractService
    implements IQuartzExecNotificationRuleService
{
  private static final Logger log = LoggerFactory.getLogger( QuartzExecNotificationRuleService.class );

  /**
   * Used only to build and store audit entries for add, update and delete. It also turns the rules
   * into their serialized before and after details.
   */
  private IAuditTrailService auditTrailService;

  /**
   * Used to look up the scheduler whose object name, name and instance id are copied into each
   * audit entry.
   */
  private ICommonSchedulerService commonSchedulerService;

  /**
   * Passed unchanged to JmxConnection.forRemoteService on every call. It stays 0 if the setter is
   * never called.
   */
  private long jmxConnectTimeout;

  /**
   * Name of the agent-side notification rule MBean that every proxy targets. The scheduler itself
   * is chosen per call by the object name taken from the SchedulerConnection.
   */
  private ObjectName notificationRuleMBeanName;

  @Override
  public Long addRule( SchedulerConnection connection, QuartzExecNotificationRule rule )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    // check the notification rule name for uniqueness
    boolean ruleNameUnique = isRuleNameUnique( connection,
                                               rule.getName(),
                                               rule.getJobGroupName(),
                                               rule.getJobName(),
                                               rule.getTriggerGroupName(),
                                               rule.getTriggerName() );
    if ( !ruleNameUnique )
    {
      // the notification rule with this name already exists
      throw new ServiceException( "Execution notification rule with name: " + rule.getName() + " already exists." );
    }

    // The audit flag is read before the connection is opened. When the flag is false, none of the
    // extra scheduler lookup or rule read-back happens.
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    // The connection opened here is closed in the finally block even when the insert or the audit
    // step throws. Nested calls such as getRule open their own separate connections.
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      // The proxy only forwards method calls. The remote MBean is first contacted by insertRule
      // below.
      QuartzExecNotificationRuleMBean quartzNotificationRuleMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                       notificationRuleMBeanName,
                                                                                       QuartzExecNotificationRuleMBean.class );

      // The caller's rule is serialized as it stands. Its id is not used here, because insertRule
      // returns the id the agent assigned.
      CompositeData notificationRuleCompositeData = QuartzExecNotificationRuleMBeanTypeSupport.toCompositeData( rule );

      Long ruleId = quartzNotificationRuleMBean.insertRule( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                            notificationRuleCompositeData );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = (QuartzScheduler) commonSchedulerService.getScheduler( connection );
        // The rule is read back over a second connection, so that the audit entry records what the
        // agent stored rather than the caller's object.
        QuartzExecNotificationRule addedNotificationRule = getRule( connection, ruleId );

        // An add has no previous state, so the before details are null and only the after details
        // carry the serialized rule.
        auditTrailService.addQuartzEntry(
            auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_EXEC_NOTIF_RULE,
                                                  AuditTrailEntryType.QUARTZ_EXEC_NOTIF_RULE_ADD )
                .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
                .withTargetSchedulerName( quartzScheduler.getName() )
                .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
                .withTargetObjectId( addedNotificationRule.getId().toString() )
                .withTargetObjectName( addedNotificationRule.getName() )
                .withTargetJobGroupName( addedNotificationRule.getJobGroupName() )
                .withTargetJobName( addedNotificationRule.getJobName() )
                .withTargetTriggerGroupName( addedNotificationRule.getTriggerGroupName() )
                .withTargetTriggerName( addedNotificationRule.getTriggerName() )
                .withBeforeDetails( null )
                .withAfterDetails( auditTrailService.serializeAuditedDomainObject( addedNotificationRule ) )
        );
      }

      // The id is returned only after auditing. If the audit step throws, the rule stays inserted
      // and the exception propagates instead of the id.
      return ruleId;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public void deleteRule( SchedulerConnection connection, Long ruleId )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzExecNotificationRuleMBean quartzNotificationRuleMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                       notificationRuleMBeanName,
                                                                                       QuartzExecNotificationRuleMBean.class
      );

      // The rule is fetched before deleting for two reasons: an unknown id is rejected without
      // calling the MBean, and this copy is the only snapshot left for the audit entry once the
      // rule is gone.
      QuartzExecNotificationRule notificationRule = getRule( connection, ruleId );
      if ( notificationRule == null )
      {
        throw new ServiceException( "Execution notification rule with ID: " + ruleId + " not found." );
      }

      // delete
      quartzNotificationRuleMBean.deleteRule( JmxUtils.createObjectName( connection.getSchedulerObjectName() ), ruleId );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = (QuartzScheduler) commonSchedulerService.getScheduler( connection );

        // A delete has no state afterwards, so the snapshot taken before the delete becomes the
        // before details and the after details are null.
        auditTrailService.addQuartzEntry(
            auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_EXEC_NOTIF_RULE,
                                                  AuditTrailEntryType.QUARTZ_EXEC_NOTIF_RULE_DELETE )
                .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
                .withTargetSchedulerName( quartzScheduler.getName() )
                .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
                .withTargetObjectId( notificationRule.getId().toString() )
                .withTargetObjectName( notificationRule.getName() )
                .withTargetJobGroupName( notificationRule.getJobGroupName() )
                .withTargetJobName( notificationRule.getJobName() )
                .withTargetTriggerGroupName( notificationRule.getTriggerGroupName() )
                .withTargetTriggerName( notificationRule.getTriggerName() )
                .withBeforeDetails( auditTrailService.serializeAuditedDomainObject( notificationRule ) )
                .withAfterDetails( null )
        );
      }
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public void deleteRulesForJob( SchedulerConnection connection, String jobGroupName, String jobName )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    // A null filter query is passed, so the listing is not narrowed by a filter.
    List<QuartzExecNotificationRule> notificationRules = getRulesForJob( connection, jobGroupName, jobName, null );

    // Each deleteRule call re-checks the licence, opens its own connection, re-reads the rule and
    // audits it separately. For example, three rules cost one listing connection plus two
    // connections per rule, seven in all. If one deletion throws, the rules already deleted stay
    // deleted.
    for ( QuartzExecNotificationRule notificationRule : notificationRules )
    {
      deleteRule( connection, notificationRule.getId() );
    }
  }

  @Override
  public void deleteRulesForTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    // The trigger variant works the same way: a null filter query is passed, and the rules are
    // then removed one by one through deleteRule.
    List<QuartzExecNotificationRule> notificationRules = getRulesForTrigger( connection, triggerGroupName, triggerName, null );

    for ( QuartzExecNotificationRule notificationRule : notificationRules )
    {
      deleteRule( connection, notificationRule.getId() );
    }
  }

  @Override
  public QuartzExecNotificationRule getRule( SchedulerConnection connection, Long ruleId )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzExecNotificationRuleMBean quartzNotificationRuleMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                       notificationRuleMBeanName,
                                                                                       QuartzExecNotificationRuleMBean.class );

      // The scheduler object name string is turned into an ObjectName on every call, so the agent
      // can pick the scheduler that owns the rule.
      CompositeData notificationRuleCompositeData = quartzNotificationRuleMBean.getRule( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                        ruleId );

      // A null CompositeData comes back as a null rule rather than an exception. deleteRule and
      // updateRule turn that null into a "not found" ServiceException. The UTC time zone constant
      // is passed to the conversion in this method and in every list method.
      return notificationRuleCompositeData == null ? null
                                                   : QuartzExecNotificationRuleMBeanTypeSupport.fromCompositeData( notificationRuleCompositeData, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public List<QuartzExecNotificationRule> getRules( SchedulerConnection connection, Set<Long> ruleIds )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzExecNotificationRuleMBean quartzNotificationRuleMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                       notificationRuleMBeanName,
                                                                                       QuartzExecNotificationRuleMBean.class );

      // The set is copied into a Long array of exactly its size, in the set's iteration order. An
      // empty set sends an empty array, and a null set fails with a NullPointerException at
      // ruleIds.size().
      CompositeData[] compositeDataArray = quartzNotificationRuleMBean.getRules( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                 ruleIds.toArray( new Long[ ruleIds.size() ] ) );

      return QuartzExecNotificationRuleMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public List<QuartzExecNotificationRule> getRulesForJob( SchedulerConnection connection, String jobGroupName, String jobName, String filterQuery )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzExecNotificationRuleMBean quartzNotificationRuleMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                       notificationRuleMBeanName,
                                                                                       QuartzExecNotificationRuleMBean.class );

      // The job group name, job name and filter query are forwarded unchanged. The agent returns
      // an array that fromCompositeDataArray turns into domain rules.
      CompositeData[] compositeDataArray = quartzNotificationRuleMBean.getRulesForJob( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                       jobGroupName,
                                                                                       jobName,
                                                                                       filterQuery );

      return QuartzExecNotificationRuleMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public List<QuartzExecNotificationRule> getRulesForJobs( SchedulerConnection connection, String filterQuery )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzExecNotificationRuleMBean quartzNotificationRuleMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                       notificationRuleMBeanName,
                                                                                       QuartzExecNotificationRuleMBean.class );

      // Only the scheduler object name and filter query are sent, so the agent decides which rules
      // count as job rules.
      CompositeData[] compositeDataArray = quartzNotificationRuleMBean.getRulesForJobs( JmxUtils.createObjectName( connection.getSchedulerObjectName() ), filterQuery );

      return QuartzExecNotificationRuleMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public List<QuartzExecNotificationRule> getRulesForScheduler( SchedulerConnection connection, String filterQuery )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzExecNotificationRuleMBean quartzNotificationRuleMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                       notificationRuleMBeanName,
                                                                                       QuartzExecNotificationRuleMBean.class );

      // Same pattern at scheduler scope. isRuleNameUnique calls this method with a null filter
      // query when all four job and trigger names are null.
      CompositeData[] compositeDataArray = quartzNotificationRuleMBean.getRulesForScheduler( JmxUtils.createObjectName( connection.getSchedulerObjectName() ), filterQuery );

      return QuartzExecNotificationRuleMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public List<QuartzExecNotificationRule> getRulesForTrigger( SchedulerConnection connection, String triggerGroupName, String triggerName, String filterQuery )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzExecNotificationRuleMBean quartzNotificationRuleMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                       notificationRuleMBeanName,
                                                                                       QuartzExecNotificationRuleMBean.class );

      // The trigger group and trigger name are forwarded as given, together with the optional
      // filter query.
      CompositeData[] compositeDataArray = quartzNotificationRuleMBean.getRulesForTrigger( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                                           triggerGroupName,
                                                                                           triggerName,
                                                                                           filterQuery );

      return QuartzExecNotificationRuleMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public List<QuartzExecNotificationRule> getRulesForTriggers( SchedulerConnection connection, String filterQuery )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzExecNotificationRuleMBean quartzNotificationRuleMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                       notificationRuleMBeanName,
                                                                                       QuartzExecNotificationRuleMBean.class );

      // Only the scheduler object name and filter query are sent, so the agent decides which rules
      // count as trigger rules.
      CompositeData[] compositeDataArray = quartzNotificationRuleMBean.getRulesForTriggers( JmxUtils.createObjectName( connection.getSchedulerObjectName() ), filterQuery );

      return QuartzExecNotificationRuleMBeanTypeSupport.fromCompositeDataArray( compositeDataArray, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  @Override
  public boolean isRuleNameUnique( SchedulerConnection connection, String name, String jobGroupName, String jobName, String triggerGroupName, String triggerName, Long ... ignoreRuleIds )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    // Varargs arrive as an empty array when no ids are given, as in addRule. They arrive as null
    // only if a caller passes null explicitly, and both cases leave the ignore set empty.
    Set<Long> ignoredIds = new HashSet<>();
    if ( ignoreRuleIds != null )
    {
      ignoredIds.addAll( Arrays.asList( ignoreRuleIds ) );
    }

    List<QuartzExecNotificationRule> notificationRules;

    // The scope comes from which names are null. Job group and job set with both trigger names
    // null gives job scope. The reverse gives trigger scope, and all four null gives scheduler
    // scope. Any other mix, such as a job group with a null job name, falls through to the
    // exception below.
    if ( jobGroupName != null && jobName != null && triggerGroupName == null && triggerName == null )
    {
      // check job-level name uniqueness
      notificationRules = getRulesForJob( connection, jobGroupName, jobName, null );
    }
    else if ( jobGroupName == null && jobName == null && triggerGroupName != null && triggerName != null )
    {
      // check trigger-level name uniqueness
      notificationRules = getRulesForTrigger( connection, triggerGroupName, triggerName, null );
    }
    else if ( jobGroupName == null && jobName == null && triggerGroupName == null && triggerName == null )
    {
      // check scheduler-level name uniqueness
      notificationRules = getRulesForScheduler( connection, null );
    }
    else
    {
      throw new ServiceException( "Unexpected combination of input parameters, jobGroupName=" + jobGroupName +
                                   ", jobName=" + jobName +
                                   ", triggerGroupName=" + triggerGroupName +
                                   ", triggerName=" + triggerName );
    }

    // Only rules in the chosen scope are compared, so the same name may exist under a different
    // job, trigger or the scheduler.
    for ( QuartzExecNotificationRule notificationRule : notificationRules )
    {
      // The comparison uses case-sensitive String.equals. For example, when rule 7 named "A" is
      // updated, 7 is ignored and the result is true unless another rule, say id 9, is also named
      // "A". A null name equals no rule name, so the method returns true.
      if ( notificationRule.getName().equals( name ) && !ignoredIds.contains( notificationRule.getId() ) )
      {
        return false;
      }
    }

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
  public void setJmxConnectTimeout( long jmxConnectTimeout )
  {
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  @Required
  public void setNotificationRuleMBeanName( ObjectName notificationRuleMBeanName )
  {
    this.notificationRuleMBeanName = notificationRuleMBeanName;
  }

  @Override
  public void updateRule( SchedulerConnection connection, QuartzExecNotificationRule rule )
  {
    getLicenseRestrictions().checkFeatureBoolean( "Quartz", "ExecutionNotifications", true );

    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(), jmxConnectTimeout );

    try
    {
      QuartzExecNotificationRuleMBean quartzNotificationRuleMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                                                       notificationRuleMBeanName,
                                                                                       QuartzExecNotificationRuleMBean.class );


      // The original is read before anything changes. It serves both to reject an unknown id and
      // as the audit before snapshot, which can no longer be read once the update is sent.
      QuartzExecNotificationRule originalNotificationRule = getRule( connection, rule.getId() );
      if ( originalNotificationRule == null )
      {
        throw new ServiceException( "Execution notification rule with ID: " + rule.getId() + " not found." );
      }

      // Passing the rule's own id lets a rule keep its current name. The scope is taken from the
      // job and trigger names in the new rule, not from the original.
      boolean notificationRuleNameUnique = isRuleNameUnique( connection,
                                                             rule.getName(),
                                                             rule.getJobGroupName(),
                                                             rule.getJobName(),
                                                             rule.getTriggerGroupName(),
                                                             rule.getTriggerName(),
                                                             rule.getId() );
      if ( !notificationRuleNameUnique )
      {
        throw new ServiceException( "Execution notification rule with name: " + rule.getName() + " already exists." );
      }

      // The whole rule, including its id, is sent as one CompositeData value.
      CompositeData notificationRuleCompositeData = QuartzExecNotificationRuleMBeanTypeSupport.toCompositeData( rule );

      // The update is sent only after both the existence check and the name check have passed.
      quartzNotificationRuleMBean.updateRule( JmxUtils.createObjectName( connection.getSchedulerObjectName() ), notificationRuleCompositeData );

      if ( updateAuditTrail )
      {
        QuartzScheduler quartzScheduler = (QuartzScheduler) commonSchedulerService.getScheduler( connection );
        // The rule is read back after the update, so the after details show what the agent stored.
        // The before details come from the snapshot taken before the change.
        QuartzExecNotificationRule updatedNotificationRule = getRule( connection, rule.getId() );

        auditTrailService.addQuartzEntry(
            auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_EXEC_NOTIF_RULE,
                                                  AuditTrailEntryType.QUARTZ_EXEC_NOTIF_RULE_UPDATE )
                .withTargetSchedulerObjectName( quartzScheduler.getObjectName() )
                .withTargetSchedulerName( quartzScheduler.getName() )
                .withTargetSchedulerInstanceId( quartzScheduler.getInstanceId() )
                .withTargetObjectId( updatedNotificationRule.getId().toString() )
                .withTargetObjectName( updatedNotificationRule.getName() )
                .withTargetJobGroupName( updatedNotificationRule.getJobGroupName() )
                .withTargetJobName( updatedNotificationRule.getJobName() )
                .withTargetTriggerGroupName( updatedNotificationRule.getTriggerGroupName() )
                .withTargetTriggerName( updatedNotificationRule.getTriggerName() )
                .withBeforeDetails( auditTrailService.serializeAuditedDomainObject( originalNotificationRule ) )
                .withAfterDetails( auditTrailService.serializeAuditedDomainObject( updatedNotificationRule ) )
        );
      }
    }
    finally
    {
      // Only this method's own connection is closed here. The getRule and isRuleNameUnique calls
      // above close their connections themselves.
      jmxConnection.close();
    }
  }
}
