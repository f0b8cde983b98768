package com.selnotec.domain;

import com.selnotec.domain.model.scheduler.ExecType;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerKey;

import java.util.Calendar;
import java.util.UUID;

/**
 * Quartz helpers of the domain model: display names of jobs and triggers, and the one-off triggers and
 * trigger keys that the platform itself creates.
 * <p>
 * A platform trigger has a unique (random UUID) name in a group that tells who created it: the
 * {@link ExecType} name for manual and web-service executions, "QD_SYSTEM" for the platform's internal
 * jobs.
 */
public final class QuartzDomainUtils
{
  /**
   * The group of the triggers of the platform's own (internal) job executions.
   */
  private static final String PLATFORM_SYSTEM_TRIGGER_GROUP_NAME = "QD_SYSTEM";

  /**
   * Quartz's default trigger priority.
   */
  private static final int DEFAULT_PRIORITY = 5;

  /**
   * Quartz's smart misfire policy.
   */
  private static final int MISFIRE_INSTRUCTION_SMART_POLICY = 0;

  private QuartzDomainUtils()
  {
  }

  /**
   * @return the display name of a job: its group and name joined by a dot, as Quartz shows job keys.
   */
  public static String formatJobName( String jobGroupName, String jobName )
  {
    return jobGroupName + '.' + jobName;
  }

  /**
   * @return the display name of a trigger: its group and name joined by a dot, as Quartz shows trigger
   *         keys.
   */
  public static String formatTriggerName( String triggerGroupName, String triggerName )
  {
    return triggerGroupName + '.' + triggerName;
  }

  /**
   * @return a new unique key of a trigger of one of the platform's internal job executions.
   */
  public static QuartzTriggerKey createPlatformSystemTriggerKey()
  {
    return new QuartzTriggerKey()
        .withTriggerGroupName( PLATFORM_SYSTEM_TRIGGER_GROUP_NAME )
        .withTriggerName( UUID.randomUUID().toString() );
  }

  /**
   * @return a trigger that fires the job once, now, for a manual execution started by a user.
   */
  public static QuartzTrigger createPlatformManualTrigger( String jobGroupName, String jobName, QuartzJobDataMap jobDataMap )
  {
    return createPlatformOneOffTrigger( ExecType.QD_MANUAL, jobGroupName, jobName, jobDataMap );
  }

  /**
   * @return a trigger that fires the job once, now, for an execution requested through the web service.
   */
  public static QuartzTrigger createPlatformWebServiceTrigger( String jobGroupName, String jobName, QuartzJobDataMap jobDataMap )
  {
    return createPlatformOneOffTrigger( ExecType.QD_WEB_SERVICE, jobGroupName, jobName, jobDataMap );
  }

  private static QuartzTrigger createPlatformOneOffTrigger( ExecType execType,
                                                            String jobGroupName,
                                                            String jobName,
                                                            QuartzJobDataMap jobDataMap )
  {
    return new QuartzSimpleTrigger()
        .withRepeatCount( 0 )
        .withRepeatInterval( 0L )
        .withName( UUID.randomUUID().toString() )
        .withGroup( new QuartzTriggerGroup().withName( execType.name() ) )
        .withJobName( jobName )
        .withJobGroup( new QuartzJobGroup().withName( jobGroupName ) )
        .withPriority( DEFAULT_PRIORITY )
        .withMisfireInstruction( MISFIRE_INSTRUCTION_SMART_POLICY )
        .withStartTime( Calendar.getInstance() )
        .withJobDataMap( jobDataMap );
  }
}
