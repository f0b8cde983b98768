/*
 * Declares the operations on execution notification rules that belong to one scheduler, which is
 * reached through a SchedulerConnection: adding and updating rules, deleting them singly or by job
 * or trigger, reading them by id, by id set or by scope, and checking name uniqueness. Every
 * method takes the connection first, so a rule is always addressed within one scheduler.
 */
package com.selnotec.core.scheduler.quartz.notif;

import com.selnotec.core.IService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;

import java.util.List;
import java.util.Set;

/**
 * Local service interface for Quartz notification rule administration.
 */
public interface IQuartzExecNotificationRuleService extends IService
{
  /**
   * Returns the id under which the new rule was stored, so the caller can read or delete it later.
   */
  Long addRule( SchedulerConnection schedulerConnection, QuartzExecNotificationRule notificationRule );

  void deleteRule( SchedulerConnection schedulerConnection, Long notificationRuleId );

  void deleteRulesForJob( SchedulerConnection schedulerConnection, String jobGroupName, String jobName );

  void deleteRulesForTrigger( SchedulerConnection schedulerConnection, String triggerGroupName, String triggerName );

  QuartzExecNotificationRule getRule( SchedulerConnection schedulerConnection, Long notificationRuleId );

  List<QuartzExecNotificationRule> getRules( SchedulerConnection schedulerConnection, Set<Long> notificationRuleIds );

  /**
   * The job-wide, scheduler-wide and trigger-level list methods take a filter query string as
   * their last argument, which narrows the returned rules.
   */
  List<QuartzExecNotificationRule> getRulesForJob( SchedulerConnection schedulerConnection, String jobGroupName, String jobName, String filterQuery );

  List<QuartzExecNotificationRule> getRulesForJobs( SchedulerConnection schedulerConnection, String filterQuery );

  List<QuartzExecNotificationRule> getRulesForScheduler( SchedulerConnection schedulerConnection, String filterQuery );

  List<QuartzExecNotificationRule> getRulesForTrigger( SchedulerConnection schedulerConnection, String triggerGroupName, String triggerName, String filterQuery );

  List<QuartzExecNotificationRule> getRulesForTriggers( SchedulerConnection schedulerConnection, String filterQuery );

  /**
   * The job and trigger names choose the scope in which the name must be unique. The trailing ids
   * name rules to leave out of the comparison, such as the rule that is being updated under its
   * own name.
   */
  boolean isRuleNameUnique( SchedulerConnection schedulerConnection, String name, String jobGroupName, String jobName, String triggerGroupName, String triggerName, Long ... ignoreNotificationRuleIds );

  void updateRule( SchedulerConnection schedulerConnection, QuartzExecNotificationRule notificationRule );
}
