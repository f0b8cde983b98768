/*
 * Stand-in for the maker's agent (not available): the MBean interface of the execution notification rules,
 * with the members that the server calls.
 */
package com.selnotec.agent.api.mbean.scheduler.quartz;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

public interface QuartzExecNotificationRuleMBean
{
  Long insertRule( ObjectName schedulerObjectName, CompositeData rule );

  void updateRule( ObjectName schedulerObjectName, CompositeData rule );

  void deleteRule( ObjectName schedulerObjectName, Long ruleId );

  CompositeData getRule( ObjectName schedulerObjectName, Long ruleId );

  CompositeData[] getRules( ObjectName schedulerObjectName, Long[] ruleIds );

  CompositeData[] getRulesForJob( ObjectName schedulerObjectName, String jobGroupName, String jobName, String filterQuery );

  CompositeData[] getRulesForJobs( ObjectName schedulerObjectName, String filterQuery );

  CompositeData[] getRulesForScheduler( ObjectName schedulerObjectName, String filterQuery );

  CompositeData[] getRulesForTrigger( ObjectName schedulerObjectName, String triggerGroupName, String triggerName, String filterQuery );

  CompositeData[] getRulesForTriggers( ObjectName schedulerObjectName, String filterQuery );
}
