/*
 * Stand-in for the maker's agent (not available): a message that a notification rule queued.
 */
package com.selnotec.agent.mbean.quartz;

import com.selnotec.agent.scheduler.quartz.QuartzJobExecution;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;

import java.util.Calendar;

import javax.management.ObjectName;

/**
 * A message to send for an execution that matched a notification rule: the rule's channel
 * profile, recipient, subject and body templates, and the execution (its exec history id).
 */
public class QuartzExecNotificationMessage
{
  private final long id;

  private final Calendar createdAt = Calendar.getInstance();

  private final QuartzExecNotificationRule rule;

  private final QuartzJobExecution execution;

  QuartzExecNotificationMessage( long id, QuartzExecNotificationRule rule, QuartzJobExecution execution )
  {
    this.id = id;
    this.rule = rule;
    this.execution = execution;
  }

  public long getId()
  {
    return id;
  }

  public Calendar getCreatedAt()
  {
    return createdAt;
  }

  public ObjectName getSchedulerObjectName()
  {
    return execution.getSchedulerObjectName();
  }

  public QuartzExecNotificationRule getRule()
  {
    return rule;
  }

  public QuartzJobExecution getExecution()
  {
    return execution;
  }
}
