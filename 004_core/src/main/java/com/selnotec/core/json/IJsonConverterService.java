/*
 * Declares the conversions that turn core domain objects (connection folders, scheduler
 * connections, Quartz jobs, triggers and history, messages, configuration entries, navigation
 * tabs, users, groups and permissions) into JsonDataMap objects or lists of them. Most methods
 * take one domain object and return one map. A few also take context from the caller: a channel
 * profile, a Spring MessageSource with a Locale, or a chart time period helper. The interface
 * itself holds no state and needs no call order.
 */
package com.selnotec.core.json;

import com.selnotec.common.json.JsonDataMap;
import com.selnotec.core.util.ChartTimePeriodHelper;
import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.common.ClassDesc;
import com.selnotec.domain.model.config.ConfigEntry;
import com.selnotec.domain.model.config.MasterConfigEntry;
import com.selnotec.domain.model.connection.ConnectionFolder;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.customization.navigation.Tab;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.MessageChannelProfileFolder;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistory;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecutingJob;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobChain;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzMisfiredTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzPlannedJobExecution;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerWithJobDetail;
import com.selnotec.domain.model.scheduler.quartz.stats.QuartzExecStatData;
import com.selnotec.domain.model.security.EffectiveUserPermission;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupStub;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserStub;
import com.selnotec.domain.type.FixedTimePeriod;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.springframework.context.MessageSource;

/**
 * Provides common methods for converting SelnoTec Core domain model objects to JsonDataMap objects.
 *
 */
public interface IJsonConverterService
{
  /**
   * Takes only the folder, so any connections it relates to are converted separately through
   * schedulerConnection2Json.
   */
  JsonDataMap connectionFolder2Json( ConnectionFolder folder );

  JsonDataMap schedulerConnection2Json( SchedulerConnection connection );

  /**
   * Returns a list rather than one map, so a single job data map can yield zero or more JSON
   * entries.
   */
  List<JsonDataMap> quartzJobDataMap2Json( QuartzJobDataMap jobDataMap );

  JsonDataMap quartzJobDetail2Json( QuartzJobDetail jobDetail );

  /**
   * Planned executions are converted by this method, while those already running go through
   * quartzExecutingJob2Json and misfires through quartzMisfiredTrigger2Json.
   */
  JsonDataMap quartzPlannedJobExecution2Json( QuartzPlannedJobExecution plannedJobExecution );

  JsonDataMap quartzJobGroup2Json( QuartzJobGroup jobGroup );

  <T extends QuartzTrigger> JsonDataMap quartzTrigger2Json( T quartzTrigger );

  JsonDataMap quartzTriggerGroup2Json( QuartzTriggerGroup triggerGroup );

  JsonDataMap quartzTriggerWithJobDetail2Json( QuartzTriggerWithJobDetail quartzTriggerWithJobDetail );

  JsonDataMap quartzExecutingJob2Json( QuartzExecutingJob executingJob );

  JsonDataMap quartzMisfiredTrigger2Json( QuartzMisfiredTrigger misfiredTrigger );

  JsonDataMap quartzExecHistory2Json( QuartzExecHistory execHistory );

  JsonDataMap quartzJobChain2Json( QuartzJobChain jobChain );

  /**
   * The caller must supply the channel profile alongside the rule, because the rule alone is not
   * the only input to the conversion.
   */
  JsonDataMap quartzExecNotificationRule2Json( QuartzExecNotificationRule execNotificationRule, MessageChannelProfile messageChannelProfile );

  JsonDataMap auditTrailEntry2Json( AuditTrailEntry auditTrailEntry );

  /**
   * This overload takes a folder. Java chooses between it and the profile overload below by the
   * argument's compile-time type, so a call with a bare null literal is ambiguous and does not
   * compile.
   */
  JsonDataMap messageChannelProfile2Json( MessageChannelProfileFolder folder );

  JsonDataMap messageChannelProfile2Json( MessageChannelProfile messageChannelProfile );

  /**
   * The creator's name and the maximum processing error count are per-call arguments; they are
   * copied into the map as creatorName and maxErrorCount.
   */
  JsonDataMap message2Json( Message message,
                            MessageChannelProfile messageChannelProfile,
                            String creatorName,
                            int maxProcessingErrorCount );

  JsonDataMap messageAttachment2Json( MessageAttachment attachment );

  <T extends ConfigEntry> JsonDataMap configEntries2Json( Collection<T> configEntries );

  /**
   * Many master entries produce one map, not a list. Unlike configEntries2Json, the element type
   * is fixed, so it does not accept a collection of a MasterConfigEntry subtype.
   */
  JsonDataMap masterConfigEntries2Json( Collection<MasterConfigEntry> configEntries );

  /**
   * The caller passes Spring's MessageSource and the Locale, so message lookups depend on those
   * arguments rather than on any state in the service.
   */
  JsonDataMap timePeriod2Json( FixedTimePeriod timePeriod,
                               MessageSource messageSource,
                               Locale locale );

  /**
   * The caller-provided helper comes with the statistics, and the result is a list of maps.
   */
  List<JsonDataMap> convertExecStatData2Json( List<QuartzExecStatData> execStatData,
                                              ChartTimePeriodHelper chartTimePeriodHelper );

  /**
   * Takes a list and returns a list of maps.
   */
  List<JsonDataMap> classDescList2Json( List<ClassDesc> classDescList );

  <T extends Tab> List<JsonDataMap> navigationTabs2Json( List<T> navigationTabs );

  /**
   * User and group each have a stub form and a full form, converted by separate methods.
   */
  JsonDataMap userStub2Json( UserStub userStub );

  JsonDataMap user2Json( User user );

  JsonDataMap groupStub2Json( GroupStub groupStub );

  JsonDataMap group2Json( Group group );

  /**
   * The effective permission is converted by its own method, separate from user2Json and
   * group2Json.
   */
  JsonDataMap effectiveUserPermission2Json( EffectiveUserPermission effectiveUserPermission );
}
