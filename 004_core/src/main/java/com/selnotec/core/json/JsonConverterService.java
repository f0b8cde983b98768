/*
 * Converts scheduler, messaging, configuration, navigation and security domain objects into
 * JsonDataMap trees. Each public method builds a fresh map, copies getter values under fixed keys,
 * and calls other converters in this class for nested objects, so one call can yield a deep tree
 * such as a trigger with its groups and job detail. Objects that come in several subtypes are
 * dispatched with instanceof chains; most throw on an unrecognized subtype, while the trigger
 * converter just leaves out the type-specific keys. The only shared state is the injected
 * application configuration service, which the execution statistics conversion reads on every
 * item.
 */
package com.selnotec.core.json;

import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.config.IApplicationConfigService;
import com.selnotec.core.util.ChartTimePeriodHelper;
import com.selnotec.core.util.TimePeriodUtils;
import com.selnotec.domain.DomainUtils;
import com.selnotec.domain.convert.security.PermissionConverter;
import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.audit.GeneralAuditTrailEntry;
import com.selnotec.domain.model.common.ClassDesc;
import com.selnotec.domain.model.common.ValueType;
import com.selnotec.domain.model.common.Weekday;
import com.selnotec.domain.model.config.ConfigEntry;
import com.selnotec.domain.model.config.MasterConfigEntry;
import com.selnotec.domain.model.connection.ConnectionFolder;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.customization.navigation.CustomFolderNode;
import com.selnotec.domain.model.customization.navigation.CustomLinkNode;
import com.selnotec.domain.model.customization.navigation.CustomNode;
import com.selnotec.domain.model.customization.navigation.CustomTab;
import com.selnotec.domain.model.customization.navigation.Link;
import com.selnotec.domain.model.customization.navigation.Tab;
import com.selnotec.domain.model.customization.navigation.XTypeTab;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.MessageChannelProfileFolder;
import com.selnotec.domain.model.message.channel.Proxy;
import com.selnotec.domain.model.message.channel.collaboration.HipChatConfig;
import com.selnotec.domain.model.message.channel.collaboration.SlackConfig;
import com.selnotec.domain.model.message.channel.email.EmailConfig;
import com.selnotec.domain.model.message.channel.im.AimConfig;
import com.selnotec.domain.model.message.channel.im.GTalkConfig;
import com.selnotec.domain.model.message.channel.im.IcqConfig;
import com.selnotec.domain.model.message.channel.im.XmppConfig;
import com.selnotec.domain.model.message.channel.im.YahooConfig;
import com.selnotec.domain.model.message.channel.sms.ClickatellCentralConfig;
import com.selnotec.domain.model.message.channel.sms.ClickatellPlatformConfig;
import com.selnotec.domain.model.message.channel.sms.ClockworkConfig;
import com.selnotec.domain.model.message.channel.sms.NexmoConfig;
import com.selnotec.domain.model.message.channel.sms.FenleRixConfig;
import com.selnotec.domain.model.message.channel.sms.TwilioConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV1TrapConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV2CTrapConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3Security;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthNoPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityNoAuthNoPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3TrapConfig;
import com.selnotec.domain.model.message.channel.web_service.MessageReceiverWSConfig;
import com.selnotec.domain.model.message.channel.web_service.WSAuthentication;
import com.selnotec.domain.model.message.channel.web_service.WSBasicAuthentication;
import com.selnotec.domain.model.message.channel.web_service.WSUsernameTokenAuthentication;
import com.selnotec.domain.model.scheduler.ExecHealthIndicator;
import com.selnotec.domain.model.scheduler.ExecHealthIndicatorEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzAuditTrailEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzCronTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDailyTimeIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzDateIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistory;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecutingJob;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobChain;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobChainTarget;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzMisfiredTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzNthIncludedDayTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzPlannedJobExecution;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerWithJobDetail;
import com.selnotec.domain.model.scheduler.quartz.stats.QuartzExecStatData;
import com.selnotec.domain.model.security.EffectiveUserPermission;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupPermission;
import com.selnotec.domain.model.security.GroupStub;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserPermission;
import com.selnotec.domain.model.security.UserStub;
import com.selnotec.domain.type.FixedTimePeriod;
import com.selnotec.domain.type.TimestampWithTZ;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.MessageSource;

/**
 * Default implementation of the JSON converter service.
 *
 * @see IJsonConverterService
 */
public class JsonConverterService
    extends AbstractService
    implements IJsonConverterService
{
  private static final Logger log = LoggerFactory.getLogger( JsonConverterService.class );

  // ------------------------------------------------- SERVICE DEPENDENCIES -------------------------------------------

  private IApplicationConfigService applicationConfigService;

  // ------------------------------------------------------------------------------------------------------------------

  /**
   * Injects a reference to an application configuration service.
   *
   * @param applicationConfigService reference to an application configuration service to be set
   */
  @Required
  public void setApplicationConfigService( IApplicationConfigService applicationConfigService )
  {
    // Stored for execStatData2Json, which reads the statistics display settings from it for each
    // data item. The setter is marked @Required, so Spring's required-property check reports a
    // missing injection; without the service, converting statistics data throws
    // NullPointerException.
    this.applicationConfigService = applicationConfigService;
  }

  // ------------------------------------------------------------------------------------------------------------------

  @Override
  public JsonDataMap connectionFolder2Json( ConnectionFolder folder )
  {
    // A connection folder comes down to its id and name, the same two keys the message channel
    // profile folder overload writes.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", folder.getId() );
    jsResult.put( "name", folder.getName() );

    return jsResult;
  }

  @Override
  public JsonDataMap schedulerConnection2Json( SchedulerConnection connection )
  {
    // Connection identity and timestamps are copied straight from the connection; every
    // JMX-related key below comes from its remote JMX service.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", connection.getId() );
    jsResult.put( "createdAt", connection.getCreatedAt() );
    jsResult.put( "updatedAt", connection.getUpdatedAt() );
    jsResult.put( "name", connection.getName() );

    // The remote JMX service is dereferenced without a null check, so a connection without one
    // throws NullPointerException before any JMX key is written.
    RemoteJmxService remoteJmxService = connection.getRemoteJmxService();

    // Each optional JMX property is only put when set, so the client sees a missing key instead of
    // a null value. The protocol goes out as its enum constant name string, not the enum object.
    if ( remoteJmxService.getProtocol() != null )
    {
      jsResult.put( "protocol", remoteJmxService.getProtocol().name() );
    }

    if ( remoteJmxService.getHost() != null )
    {
      jsResult.put( "host", remoteJmxService.getHost() );
    }

    if ( remoteJmxService.getPort() != null )
    {
      jsResult.put( "port", remoteJmxService.getPort() );
    }

    if ( remoteJmxService.getServiceUrl() != null )
    {
      jsResult.put( "serviceUrl", remoteJmxService.getServiceUrl() );
    }

    // Username and password come as a pair from the authentication object; when no authentication
    // is configured, both keys are absent.
    if ( remoteJmxService.getAuthentication() != null )
    {
      jsResult.put( "username", remoteJmxService.getAuthentication().getUsername() );
      jsResult.put( "password", remoteJmxService.getAuthentication().getPassword() );
    }

    // Unlike the optional properties above, the secure flag is written unconditionally, whatever
    // the other JMX settings hold.
    jsResult.put( "secure", remoteJmxService.isSecure() );

    // Scheduler type and scheduler object name belong to the connection itself, not to its JMX
    // service.
    jsResult.put( "schedulerType", connection.getSchedulerType() );
    jsResult.put( "schedulerObjectName", connection.getSchedulerObjectName() );

    return jsResult;
  }

  // ------------------------------------------------------------------------------------------------------------------

  @Override
  public List<JsonDataMap> quartzJobDataMap2Json( QuartzJobDataMap jobDataMap )
  {
    // Each data map entry becomes its own one-key map, so the result is a list of single
    // name/value pairs in entry order. For example, entries "a"="1" and "b"="2" give
    // [{a:"1"},{b:"2"}], and an empty data map gives an empty list. The detail, trigger and
    // execution converters in this class don't use this method; they put the raw list from
    // getEntry() instead.
    List<JsonDataMap> jsEntryList = new ArrayList<JsonDataMap>();

    for ( QuartzJobDataMapEntry entry : jobDataMap.getEntry() )
    {
      JsonDataMap jsEntry = new JsonDataMap();

      jsEntry.put( entry.getName(), entry.getValue() );

      jsEntryList.add( jsEntry );
    }

    return jsEntryList;
  }

  @Override
  public JsonDataMap quartzJobDetail2Json( QuartzJobDetail jobDetail )
  {
    // The job detail's scalar flags are copied as they are, while the group and the health
    // indicator go through helper conversions.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "name", jobDetail.getName() );
    // The job group is nested as a one-key map holding only its name, the same shape
    // quartzTrigger2Json uses for a trigger's job group.
    jsResult.put( "group", quartzJobGroup2Json( jobDetail.getGroup() ) );
    jsResult.put( "description", jobDetail.getDescription() );

    jsResult.put( "jobClass", jobDetail.getJobClass() );
    jsResult.put( "durability", jobDetail.getDurability() );
    jsResult.put( "shouldRecover", jobDetail.getShouldRecover() );

    // The job data map is dereferenced without a check, so a job detail must always carry one; a
    // null map throws NullPointerException.
    jsResult.put( "jobDataMap", jobDetail.getJobDataMap().getEntry() );

    jsResult.put( "volatility", jobDetail.getVolatility() );
    jsResult.put( "concurrentExecutionDisallowed", jobDetail.getConcurrentExecutionDisallowed() );
    jsResult.put( "persistJobDataAfterExecution", jobDetail.getPersistJobDataAfterExecution() );

    jsResult.put( "nextFireTime", jobDetail.getNextFireTime() );

    jsResult.put( "monitoringUrl", jobDetail.getMonitoringUrl() );

    // The health indicator becomes a compact list of signed durations via
    // convertExecHealthIndicatorValues, and a job without an indicator gets a null value under
    // this key.
    jsResult.put( "execHealthIndicatorValues", convertExecHealthIndicatorValues( jobDetail.getExecHealthIndicator() ) );

    return jsResult;
  }

  @Override
  public JsonDataMap quartzPlannedJobExecution2Json( QuartzPlannedJobExecution plannedJobExecution )
  {
    // A planned execution pairs a fire time with a fully converted job detail, plus the name and
    // data map of the trigger that will fire it.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "fireTime", plannedJobExecution.getFireTime() );

    // Reusing quartzJobDetail2Json means each planned execution carries the job's group, data map
    // and health values too.
    jsResult.put( "jobDetail", quartzJobDetail2Json( plannedJobExecution.getJobDetail() ) );

    jsResult.put( "triggerGroupName", plannedJobExecution.getTriggerGroupName() );
    jsResult.put( "triggerName", plannedJobExecution.getTriggerName() );
    // The trigger data map and the merged data map are both dereferenced directly and must be
    // non-null here, unlike the misfire and history converters, which check theirs.
    jsResult.put( "triggerJobDataMap", plannedJobExecution.getTriggerJobDataMap().getEntry() );

    jsResult.put( "mergedJobDataMap", plannedJobExecution.getMergedJobDataMap().getEntry() );

    return jsResult;
  }

  @Override
  public JsonDataMap quartzJobGroup2Json( QuartzJobGroup jobGroup )
  {
    // Only the group name is kept; this shape is shared by job details and by the jobGroup key of
    // triggers.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "name", jobGroup.getName() );

    return jsResult;
  }

  @Override
  public <T extends QuartzTrigger> JsonDataMap quartzTrigger2Json( T trigger )
  {
    // The fields common to every trigger kind are written first; the instanceof chain at the end
    // then adds the keys specific to the concrete class.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "name", trigger.getName() );
    // The trigger group goes through quartzTriggerGroup2Json and so carries both name and state,
    // while the job group carries only its name.
    jsResult.put( "group", quartzTriggerGroup2Json( trigger.getGroup() ) );
    jsResult.put( "state", trigger.getState() );
    jsResult.put( "jobName", trigger.getJobName() );
    jsResult.put( "jobGroup", quartzJobGroup2Json( trigger.getJobGroup() ) );
    jsResult.put( "calendar", trigger.getCalendar() );
    jsResult.put( "description", trigger.getDescription() );
    jsResult.put( "priority", trigger.getPriority() );
    jsResult.put( "misfireInstruction", trigger.getMisfireInstruction() );
    jsResult.put( "startTime", trigger.getStartTime() );
    jsResult.put( "endTime", trigger.getEndTime() );
    jsResult.put( "previousFireTime", trigger.getPreviousFireTime() );
    jsResult.put( "nextFireTime", trigger.getNextFireTime() );
    jsResult.put( "finalFireTime", trigger.getFinalFireTime() );
    // Both the trigger's own data map and its merged data map are dereferenced without checks, so
    // either being null throws NullPointerException.
    jsResult.put( "jobDataMap", trigger.getJobDataMap().getEntry() );
    jsResult.put( "mergedJobDataMap", trigger.getMergedJobDataMap().getEntry() );
    jsResult.put( "volatility", trigger.getVolatility() );

    jsResult.put( "monitoringUrl", trigger.getMonitoringUrl() );

    // This uses the same signed-duration encoding as the job detail, so a client can render
    // trigger and job health the same way.
    jsResult.put( "execHealthIndicatorValues", convertExecHealthIndicatorValues( trigger.getExecHealthIndicator() ) );

    // The first matching subtype wins. A trigger of none of the listed classes keeps only the
    // common keys and gets no "type" key, since this chain has no final else that throws.
    if ( trigger instanceof QuartzCronTrigger )
    {
      jsResult.put( "type", QuartzTriggerType.CRON );
      jsResult.put( "cronExpression", ( (QuartzCronTrigger) trigger ).getCronExpression() );
      jsResult.put( "timeZone", ( (QuartzCronTrigger) trigger ).getTimeZone() );
    }
    else if ( trigger instanceof QuartzSimpleTrigger )
    {
      // The key names repeatInterval and repeatCount recur across several trigger kinds with
      // different companion keys, so a client must read "type" to know how to interpret them.
      jsResult.put( "type", QuartzTriggerType.SIMPLE );
      jsResult.put( "repeatCount", ( (QuartzSimpleTrigger) trigger ).getRepeatCount() );
      jsResult.put( "repeatInterval", ( (QuartzSimpleTrigger) trigger ).getRepeatInterval() );
    }
    else if ( trigger instanceof QuartzCalendarIntervalTrigger )
    {
      // Calendar interval triggers add the time zone and the two daylight-saving handling flags to
      // the interval and its unit.
      jsResult.put( "type", QuartzTriggerType.CALENDAR_INTERVAL );
      jsResult.put( "repeatInterval", ( (QuartzCalendarIntervalTrigger) trigger ).getRepeatInterval() );
      jsResult.put( "repeatIntervalUnit", ( (QuartzCalendarIntervalTrigger) trigger ).getRepeatIntervalUnit() );
      jsResult.put( "timeZone", ( (QuartzCalendarIntervalTrigger) trigger ).getTimeZone() );
      jsResult.put( "preserveHourOfDayAcrossDaylightSavings",
                    ( (QuartzCalendarIntervalTrigger) trigger ).getPreserveHourOfDayAcrossDaylightSavings() );
      jsResult.put( "skipDayIfHourDoesNotExist",
                    ( (QuartzCalendarIntervalTrigger) trigger ).getSkipDayIfHourDoesNotExist() );
    }
    else if ( trigger instanceof QuartzDailyTimeIntervalTrigger )
    {
      // Daily time interval triggers add a time-of-day window, the weekdays, and a repeat count
      // alongside the interval and its unit.
      jsResult.put( "type", QuartzTriggerType.DAILY_TIME_INTERVAL );
      jsResult.put( "repeatInterval", ( (QuartzDailyTimeIntervalTrigger) trigger ).getRepeatInterval() );
      jsResult.put( "repeatIntervalUnit", ( (QuartzDailyTimeIntervalTrigger) trigger ).getRepeatIntervalUnit() );
      jsResult.put( "repeatCount", ( (QuartzDailyTimeIntervalTrigger) trigger ).getRepeatCount() );
      jsResult.put( "startTimeOfDay", ( (QuartzDailyTimeIntervalTrigger) trigger ).getStartTimeOfDay() );
      jsResult.put( "endTimeOfDay", ( (QuartzDailyTimeIntervalTrigger) trigger ).getEndTimeOfDay() );
      jsResult.put( "daysOfWeek", ( (QuartzDailyTimeIntervalTrigger) trigger ).getDaysOfWeek() );
    }
    else if ( trigger instanceof QuartzDateIntervalTrigger )
    {
      jsResult.put( "type", QuartzTriggerType.DATE_INTERVAL );
      jsResult.put( "repeatInterval", ( (QuartzDateIntervalTrigger) trigger ).getRepeatInterval() );
      jsResult.put( "repeatIntervalUnit", ( (QuartzDateIntervalTrigger) trigger ).getRepeatIntervalUnit() );
    }
    else if ( trigger instanceof QuartzNthIncludedDayTrigger )
    {
      // The nth-included-day trigger writes its own set of keys and none of the repeatInterval
      // keys used by the interval-based kinds.
      jsResult.put( "type", QuartzTriggerType.NTH_INCLUDED_DAY );
      jsResult.put( "nthDay", ( (QuartzNthIncludedDayTrigger) trigger ).getNthDay() );
      jsResult.put( "intervalType", ( (QuartzNthIncludedDayTrigger) trigger ).getIntervalType() );
      jsResult.put( "fireAt", ( (QuartzNthIncludedDayTrigger) trigger ).getFireAt() );
      jsResult.put( "timeZone", ( (QuartzNthIncludedDayTrigger) trigger ).getTimeZone() );
      jsResult.put( "nextFireCutoffInterval", ( (QuartzNthIncludedDayTrigger) trigger ).getNextFireCutoffInterval() );
    }

    return jsResult;
  }

  @Override
  public JsonDataMap quartzTriggerGroup2Json( QuartzTriggerGroup triggerGroup )
  {
    // Unlike a job group, a trigger group also reports its state.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "name", triggerGroup.getName() );
    jsResult.put( "state", triggerGroup.getState() );

    return jsResult;
  }

  @Override
  public JsonDataMap quartzTriggerWithJobDetail2Json( QuartzTriggerWithJobDetail triggerWithJobDetail )
  {
    // Trigger and job detail each go through their full converters, so both halves carry their own
    // execHealthIndicatorValues.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "trigger", quartzTrigger2Json( triggerWithJobDetail.getTrigger() ) );
    jsResult.put( "jobDetail", quartzJobDetail2Json( triggerWithJobDetail.getJobDetail() ) );

    return jsResult;
  }

  @Override
  public JsonDataMap quartzExecutingJob2Json( QuartzExecutingJob executingJob )
  {
    // Trigger and job detail are converted fully; the keys that follow describe this particular
    // running execution.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "trigger", quartzTrigger2Json( executingJob.getTrigger() ) );
    jsResult.put( "jobDetail", quartzJobDetail2Json( executingJob.getJobDetail() ) );

    jsResult.put( "execType", executingJob.getExecType() );

    // The executing job's data map is dereferenced without a check and must be non-null.
    jsResult.put( "jobDataMap", executingJob.getJobDataMap().getEntry() );

    jsResult.put( "calendarName", executingJob.getCalendarName() );

    // The fire instance id and the job execution id are both copied; neither is derived from the
    // other here.
    jsResult.put( "fireInstanceId", executingJob.getFireInstanceId() );
    jsResult.put( "jobExecutionId", executingJob.getJobExecutionId() );

    jsResult.put( "fireTime", executingJob.getFireTime() );
    jsResult.put( "scheduledFireTime", executingJob.getScheduledFireTime() );
    jsResult.put( "nextFireTime", executingJob.getNextFireTime() );
    jsResult.put( "previousFireTime", executingJob.getPreviousFireTime() );

    jsResult.put( "recovering", executingJob.getRecovering() );
    jsResult.put( "refireCount", executingJob.getRefireCount() );

    // The three job chain keys are copied as they are, so for an execution not started by a chain
    // they hold whatever the getters return.
    jsResult.put( "jobChainId", executingJob.getJobChainId() );
    jsResult.put( "jobChainFlowId", executingJob.getJobChainFlowId() );
    jsResult.put( "jobChainSrcExecHistoryId", executingJob.getJobChainSrcExecHistoryId() );

    return jsResult;
  }

  @Override
  public JsonDataMap quartzMisfiredTrigger2Json( QuartzMisfiredTrigger misfiredTrigger )
  {
    // A misfire record carries flat trigger and job names rather than nested group maps, unlike
    // quartzTrigger2Json.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", misfiredTrigger.getId() );

    jsResult.put( "detectedAt", misfiredTrigger.getDetectedAt() );
    jsResult.put( "missedFireTime", misfiredTrigger.getMissedFireTime() );

    jsResult.put( "schedulerName", misfiredTrigger.getSchedulerName() );
    jsResult.put( "schedulerInstanceId", misfiredTrigger.getSchedulerInstanceId() );
    jsResult.put( "schedulerObjectName", misfiredTrigger.getSchedulerObjectName() );
    jsResult.put( "schedulerVersion", misfiredTrigger.getSchedulerVersion() );

    jsResult.put( "triggerGroupName", misfiredTrigger.getTriggerGroupName() );
    jsResult.put( "triggerName", misfiredTrigger.getTriggerName() );
    jsResult.put( "triggerType", misfiredTrigger.getTriggerType() );

    // The trigger data map is optional here; when it is absent the key is left out rather than
    // written as null.
    if ( misfiredTrigger.getTriggerJobDataMap() != null )
    {
      jsResult.put( "triggerJobDataMap", misfiredTrigger.getTriggerJobDataMap().getEntry() );
    }

    jsResult.put( "triggerMisfireInstruction", misfiredTrigger.getTriggerMisfireInstruction() );

    jsResult.put( "jobGroupName", misfiredTrigger.getJobGroupName() );
    jsResult.put( "jobName", misfiredTrigger.getJobName() );

    jsResult.put( "refireStatus", misfiredTrigger.getRefireStatus() );

    // The refireEh* group is copied field by field as stored in the misfire record; its data map
    // below is optional, just like the trigger's.
    jsResult.put( "refireEhId", misfiredTrigger.getRefireEhId() );
    jsResult.put( "refireEhStartedAt", misfiredTrigger.getRefireEhStartedAt() );
    jsResult.put( "refireEhFinishedAt", misfiredTrigger.getRefireEhFinishedAt() );
    jsResult.put( "refireEhExecStatus", misfiredTrigger.getRefireEhExecStatus() );
    jsResult.put( "refireEhExecType", misfiredTrigger.getRefireEhExecType() );
    jsResult.put( "refireEhTriggerGroupName", misfiredTrigger.getRefireEhTriggerGroupName() );
    jsResult.put( "refireEhTriggerName", misfiredTrigger.getRefireEhTriggerName() );

    if ( misfiredTrigger.getRefireEhJobDataMap() != null )
    {
      jsResult.put( "refireEhJobDataMap", misfiredTrigger.getRefireEhJobDataMap().getEntry() );
    }

    // The host, JVM and OS keys use the same names as in quartzExecHistory2Json.
    jsResult.put( "hostName", misfiredTrigger.getHostName() );
    jsResult.put( "jvmPid", misfiredTrigger.getJvmPid() );
    jsResult.put( "jvmName", misfiredTrigger.getJvmName() );
    jsResult.put( "jvmVendor", misfiredTrigger.getJvmVendor() );
    jsResult.put( "jvmVersion", misfiredTrigger.getJvmVersion() );
    jsResult.put( "jvmRuntimeVersion", misfiredTrigger.getJvmRuntimeVersion() );
    jsResult.put( "osName", misfiredTrigger.getOsName() );
    jsResult.put( "osVersion", misfiredTrigger.getOsVersion() );
    jsResult.put( "osArch", misfiredTrigger.getOsArch() );

    jsResult.put( "jobChainId", misfiredTrigger.getJobChainId() );
    jsResult.put( "jobChainFlowId", misfiredTrigger.getJobChainFlowId() );
    jsResult.put( "jobChainSrcExecHistoryId", misfiredTrigger.getJobChainSrcExecHistoryId() );

    return jsResult;
  }

  @Override
  public JsonDataMap quartzExecHistory2Json( QuartzExecHistory execHistoryItem )
  {
    // A history record is written flat, with scheduler, job, trigger, thread and host details all
    // as top-level keys.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", execHistoryItem.getId() );

    jsResult.put( "startedAt", execHistoryItem.getStartedAt() );
    jsResult.put( "finishedAt", execHistoryItem.getFinishedAt() );
    // The duration is copied from the record, not computed from startedAt and finishedAt.
    jsResult.put( "duration", execHistoryItem.getDuration() );

    jsResult.put( "execStatus", execHistoryItem.getExecStatus() );
    jsResult.put( "execType", execHistoryItem.getExecType() );

    jsResult.put( "schedulerName", execHistoryItem.getSchedulerName() );
    jsResult.put( "schedulerInstanceId", execHistoryItem.getSchedulerInstanceId() );
    jsResult.put( "schedulerObjectName", execHistoryItem.getSchedulerObjectName() );
    jsResult.put( "schedulerVersion", execHistoryItem.getSchedulerVersion() );

    jsResult.put( "jobGroupName", execHistoryItem.getJobGroupName() );
    jsResult.put( "jobName", execHistoryItem.getJobName() );

    jsResult.put( "jobClassName", execHistoryItem.getJobClassName() );
    jsResult.put( "jobClassLocation", execHistoryItem.getJobClassLocation() );

    // The job data map is optional, so a record without one simply has no jobDataMap key.
    if ( execHistoryItem.getJobDataMap() != null )
    {
      jsResult.put( "jobDataMap", execHistoryItem.getJobDataMap().getEntry() );
    }

    jsResult.put( "jobExecutionId", execHistoryItem.getJobExecutionId() );

    jsResult.put( "triggerGroupName", execHistoryItem.getTriggerGroupName() );
    jsResult.put( "triggerName", execHistoryItem.getTriggerName() );

    jsResult.put( "calendarName", execHistoryItem.getCalendarName() );

    // Result, user data and log appear only as the resultNull, userDataNull and logNull flags,
    // while error is copied as it is.
    jsResult.put( "resultNull", execHistoryItem.getResultNull() );
    jsResult.put( "error", execHistoryItem.getError() );
    jsResult.put( "userDataNull", execHistoryItem.getUserDataNull() );
    jsResult.put( "logNull", execHistoryItem.getLogNull() );

    jsResult.put( "threadGroupName", execHistoryItem.getThreadGroupName() );
    jsResult.put( "threadName", execHistoryItem.getThreadName() );
    jsResult.put( "threadPriority", execHistoryItem.getThreadPriority() );

    jsResult.put( "hostName", execHistoryItem.getHostName() );
    jsResult.put( "jvmPid", execHistoryItem.getJvmPid() );
    jsResult.put( "jvmName", execHistoryItem.getJvmName() );
    jsResult.put( "jvmVendor", execHistoryItem.getJvmVendor() );
    jsResult.put( "jvmVersion", execHistoryItem.getJvmVersion() );
    jsResult.put( "jvmRuntimeVersion", execHistoryItem.getJvmRuntimeVersion() );
    jsResult.put( "osName", execHistoryItem.getOsName() );
    jsResult.put( "osVersion", execHistoryItem.getOsVersion() );
    jsResult.put( "osArch", execHistoryItem.getOsArch() );

    jsResult.put( "jobChainId", execHistoryItem.getJobChainId() );
    jsResult.put( "jobChainFlowId", execHistoryItem.getJobChainFlowId() );
    jsResult.put( "jobChainSrcExecHistoryId", execHistoryItem.getJobChainSrcExecHistoryId() );

    return jsResult;
  }

  @Override
  public JsonDataMap quartzJobChain2Json( QuartzJobChain jobChain )
  {
    // Job chain metadata and its enable window and condition settings are copied directly; the
    // targets are converted one by one at the end.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", jobChain.getId() );

    jsResult.put( "createdAt", jobChain.getCreatedAt() );
    jsResult.put( "updatedAt", jobChain.getUpdatedAt() );

    jsResult.put( "schedulerObjectName", jobChain.getSchedulerObjectName() );

    jsResult.put( "jobGroupName", jobChain.getJobGroupName() );
    jsResult.put( "jobName", jobChain.getJobName() );

    jsResult.put( "triggerGroupName", jobChain.getTriggerGroupName() );
    jsResult.put( "triggerName", jobChain.getTriggerName() );

    jsResult.put( "name", jobChain.getName() );
    jsResult.put( "description", jobChain.getDescription() );

    jsResult.put( "enabled", jobChain.getEnabled() );
    jsResult.put( "enabledOnWeekday", jobChain.getEnabledOnWeekday() );
    jsResult.put( "enabledFromTime", jobChain.getEnabledFromTime() );
    jsResult.put( "enabledToTime", jobChain.getEnabledToTime() );

    jsResult.put( "conditionType", jobChain.getConditionType() );
    jsResult.put( "conditionExecStatus", jobChain.getConditionExecStatus() );
    jsResult.put( "conditionMaxDuration", jobChain.getConditionMaxDuration() );
    jsResult.put( "conditionExpression", jobChain.getConditionExpression() );

    // The list is sized to the target count, and each target goes through
    // quartzJobChainTarget2Json in its original order; a chain with no targets gets an empty list.
    List<JsonDataMap> jsTargets = new ArrayList<JsonDataMap>( jobChain.getTarget().size() );

    for ( QuartzJobChainTarget target : jobChain.getTarget() )
    {
      jsTargets.add( quartzJobChainTarget2Json( target ) );
    }

    jsResult.put( "target", jsTargets );

    return jsResult;
  }

  @Override
  public JsonDataMap quartzExecNotificationRule2Json( QuartzExecNotificationRule notificationRule,
                                                      MessageChannelProfile msgChannelProfile )
  {
    // The rule's own fields are copied as they are, and the optional profile argument only adds
    // display data for the channel.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", notificationRule.getId() );

    jsResult.put( "createdAt", notificationRule.getCreatedAt() );
    jsResult.put( "updatedAt", notificationRule.getUpdatedAt() );

    jsResult.put( "name", notificationRule.getName() );
    jsResult.put( "description", notificationRule.getDescription() );
    jsResult.put( "severity", notificationRule.getSeverity() );

    jsResult.put( "enabled", notificationRule.getEnabled() );
    jsResult.put( "enabledOnWeekday", notificationRule.getEnabledOnWeekday() );
    jsResult.put( "enabledFromTime", notificationRule.getEnabledFromTime() );
    jsResult.put( "enabledToTime", notificationRule.getEnabledToTime() );

    jsResult.put( "schedulerObjectName", notificationRule.getSchedulerObjectName() );
    jsResult.put( "jobGroupName", notificationRule.getJobGroupName() );
    jsResult.put( "jobName", notificationRule.getJobName() );
    jsResult.put( "triggerGroupName", notificationRule.getTriggerGroupName() );
    jsResult.put( "triggerName", notificationRule.getTriggerName() );

    jsResult.put( "conditionType", notificationRule.getConditionType() );
    jsResult.put( "conditionExecStatus", notificationRule.getConditionExecStatus() );
    jsResult.put( "conditionMaxDuration", notificationRule.getConditionMaxDuration() );
    jsResult.put( "conditionExpression", notificationRule.getConditionExpression() );

    // The profile id is always written, but its channel and name are added only when the caller
    // passes a resolved profile. For example, a rule with profile id 7 and a null profile argument
    // yields messageChannelProfileId=7 and neither of the two profile keys.
    jsResult.put( "messageChannelProfileId", notificationRule.getMessageChannelProfileId() );

    if ( msgChannelProfile != null )
    {
      jsResult.put( "messageChannelProfileChannel", msgChannelProfile.getChannel() );
      jsResult.put( "messageChannelProfileName", msgChannelProfile.getName() );
    }

    // The subject and body templates are passed through unexpanded, together with the four attach
    // flags.
    jsResult.put( "messageToAddr", notificationRule.getMessageToAddr() );
    jsResult.put( "messageSubjectTemplate", notificationRule.getMessageSubjectTemplate() );
    jsResult.put( "messageBodyTemplate", notificationRule.getMessageBodyTemplate() );
    jsResult.put( "messageAttachLog", notificationRule.getMessageAttachLog() );
    jsResult.put( "messageAttachError", notificationRule.getMessageAttachError() );
    jsResult.put( "messageAttachResult", notificationRule.getMessageAttachResult() );
    jsResult.put( "messageAttachUserData", notificationRule.getMessageAttachUserData() );

    return jsResult;
  }

  @Override
  public JsonDataMap auditTrailEntry2Json( AuditTrailEntry entry )
  {
    // A null entry fails both instanceof tests and then throws NullPointerException at
    // entry.getClass() in the else branch, not IllegalArgumentException.
    if ( entry instanceof GeneralAuditTrailEntry )
    {
      return generalAuditTrailEntry2Json( (GeneralAuditTrailEntry) entry );
    }
    else if ( entry instanceof QuartzAuditTrailEntry )
    {
      return quartzAuditTrailEntry2Json( (QuartzAuditTrailEntry) entry );
    }
    else
    {
      throw new IllegalArgumentException( "Unsupported audit trail entry type: " + entry.getClass().getName() );
    }
  }

  private JsonDataMap generalAuditTrailEntry2Json( GeneralAuditTrailEntry entry )
  {
    JsonDataMap jsResult = new JsonDataMap();

    // The prefix keeps ids apart between the two entry kinds, whose raw ids may be equal. For
    // example, id 42 becomes "GENERAL-42" here and "QUARTZ-42" in quartzAuditTrailEntry2Json.
    jsResult.put( "generatedId", "GENERAL-" + entry.getId() );

    jsResult.put( "id", entry.getId() );
    jsResult.put( "createdAt", entry.getCreatedAt() );

    jsResult.put( "sessionToken", entry.getSessionToken() );
    jsResult.put( "sessionOrigin", entry.getSessionOrigin() );
    jsResult.put( "sessionLocalHost", entry.getSessionLocalHost() );
    jsResult.put( "sessionHttpServerHost", entry.getSessionHttpServerHost() );
    jsResult.put( "sessionHttpClientHost", entry.getSessionHttpClientHost() );

    jsResult.put( "userId", entry.getUserId() );
    jsResult.put( "externalUserId", entry.getExternalUserId() );
    jsResult.put( "username", entry.getUsername() );

    jsResult.put( "category", entry.getCategory() );
    jsResult.put( "type", entry.getType() );
    jsResult.put( "beforeDetails", entry.getBeforeDetails() );
    jsResult.put( "afterDetails", entry.getAfterDetails() );

    jsResult.put( "targetObjectId", entry.getTargetObjectId() );
    jsResult.put( "targetObjectName", entry.getTargetObjectName() );
    jsResult.put( "targetObjectPath", entry.getTargetObjectPath() );

    return jsResult;
  }

  private JsonDataMap quartzAuditTrailEntry2Json( QuartzAuditTrailEntry entry )
  {
    JsonDataMap jsResult = new JsonDataMap();

    // The keys match generalAuditTrailEntry2Json except for the "QUARTZ-" prefix and the
    // scheduler, job and trigger target keys added at the end.
    jsResult.put( "generatedId", "QUARTZ-" + entry.getId() );

    jsResult.put( "id", entry.getId() );
    jsResult.put( "createdAt", entry.getCreatedAt() );

    jsResult.put( "sessionToken", entry.getSessionToken() );
    jsResult.put( "sessionOrigin", entry.getSessionOrigin() );
    jsResult.put( "sessionLocalHost", entry.getSessionLocalHost() );
    jsResult.put( "sessionHttpServerHost", entry.getSessionHttpServerHost() );
    jsResult.put( "sessionHttpClientHost", entry.getSessionHttpClientHost() );

    jsResult.put( "userId", entry.getUserId() );
    jsResult.put( "externalUserId", entry.getExternalUserId() );
    jsResult.put( "username", entry.getUsername() );

    jsResult.put( "category", entry.getCategory() );
    jsResult.put( "type", entry.getType() );
    jsResult.put( "beforeDetails", entry.getBeforeDetails() );
    jsResult.put( "afterDetails", entry.getAfterDetails() );

    jsResult.put( "targetObjectId", entry.getTargetObjectId() );
    jsResult.put( "targetObjectName", entry.getTargetObjectName() );
    jsResult.put( "targetObjectPath", entry.getTargetObjectPath() );

    // These target keys are what set a scheduler audit entry apart from a general one in the
    // output.
    jsResult.put( "targetSchedulerObjectName", entry.getTargetSchedulerObjectName() );
    jsResult.put( "targetSchedulerName", entry.getTargetSchedulerName() );
    jsResult.put( "targetSchedulerInstanceId", entry.getTargetSchedulerInstanceId() );

    jsResult.put( "targetJobGroupName", entry.getTargetJobGroupName() );
    jsResult.put( "targetJobName", entry.getTargetJobName() );

    jsResult.put( "targetTriggerGroupName", entry.getTargetTriggerGroupName() );
    jsResult.put( "targetTriggerName", entry.getTargetTriggerName() );

    return jsResult;
  }

  // ------------------------------------------------------------------------------------------------------------------

  @Override
  public JsonDataMap messageChannelProfile2Json( MessageChannelProfileFolder folder )
  {
    // This overload takes a profile folder and writes only its id and name, with no channel data.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", folder.getId() );
    jsResult.put( "name", folder.getName() );

    return jsResult;
  }

  @Override
  public JsonDataMap messageChannelProfile2Json( MessageChannelProfile profile )
  {
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", profile.getId() );
    jsResult.put( "name", profile.getName() );
    jsResult.put( "channel", profile.getChannel() );
    // The channel config goes through channelConfig2Json, which throws IllegalArgumentException
    // for an unsupported config class, so the profile conversion fails with it.
    jsResult.put( "channelConfig", channelConfig2Json( profile.getChannelConfig() ) );

    return jsResult;
  }

  @Override
  public JsonDataMap message2Json( Message message,
                                   MessageChannelProfile profile,
                                   String creatorName,
                                   int maxProcessingErrorCount )
  {
    // Message fields are copied directly; the profile, creator name and error limit come from the
    // caller rather than from the message.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", message.getId() );

    jsResult.put( "schedulerObjectName", message.getSchedulerObjectName() );

    jsResult.put( "channelProfileId", message.getChannelProfileId() );

    // As in quartzExecNotificationRule2Json, the channel and profile name appear only when the
    // caller resolved the profile; the profile id is written either way.
    if ( profile != null )
    {
      jsResult.put( "channelProfileChannel", profile.getChannel() );
      jsResult.put( "channelProfileName", profile.getName() );
    }

    jsResult.put( "toAddr", message.getToAddr() );
    jsResult.put( "subject", message.getSubject() );
    jsResult.put( "body", message.getBody() );

    jsResult.put( "status", message.getStatus() );
    jsResult.put( "correlationId", message.getCorrelationId() );

    jsResult.put( "creatorId", message.getCreatorId() );
    jsResult.put( "creatorType", message.getCreatorType() );
    // The creator name is supplied by the caller, since the message itself only holds creator id
    // and type.
    jsResult.put( "creatorName", creatorName );

    jsResult.put( "createdAt", message.getCreatedAt() );
    jsResult.put( "createdBy", message.getCreatedBy() );
    jsResult.put( "postponedTill", message.getPostponedTill() );
    jsResult.put( "processingStartedAt", message.getProcessingStartedAt() );
    jsResult.put( "processingFinishedAt", message.getProcessingFinishedAt() );
    jsResult.put( "processedBy", message.getProcessedBy() );

    jsResult.put( "errorCount", message.getErrorCount() );
    // The limit comes from the parameter, so a client can compare it with errorCount; for example
    // errorCount 2 and maxErrorCount 5 leave three more processing failures before the limit is
    // reached.
    jsResult.put( "maxErrorCount", maxProcessingErrorCount );
    jsResult.put( "lastErrorAt", message.getLastErrorAt() );
    jsResult.put( "lastErrorDesc", message.getLastErrorDesc() );

    // Attachments keep their order and are each converted with messageAttachment2Json; a message
    // without attachments gets an empty list.
    List<JsonDataMap> jsMessageAttachments = new ArrayList<JsonDataMap>( message.getAttachment().size() );

    for ( MessageAttachment attachment : message.getAttachment() )
    {
      jsMessageAttachments.add( messageAttachment2Json( attachment ) );
    }

    jsResult.put( "attachment", jsMessageAttachments );

    return jsResult;
  }

  @Override
  public JsonDataMap messageAttachment2Json( MessageAttachment attachment )
  {
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", attachment.getId() );
    jsResult.put( "name", attachment.getName() );
    jsResult.put( "mimeType", attachment.getMimeType() );
    jsResult.put( "encoding", attachment.getEncoding() );
    // Contents and encoding are copied unchanged; no decoding happens here.
    jsResult.put( "contents", attachment.getContents() );

    return jsResult;
  }

  // ------------------------------------------------------------------------------------------------------------------

  @Override
  public <T extends ConfigEntry> JsonDataMap configEntries2Json( Collection<T> entries )
  {
    // Entry names become keys and their string values are turned into typed values by
    // convertConfigEntryValue. For example, name "x", value "15" and type INTEGER put the Integer
    // 15 under "x". A value that fails to parse throws RuntimeException and aborts the whole map,
    // while an empty collection gives an empty map.
    JsonDataMap jsResult = new JsonDataMap();

    for ( ConfigEntry entry : entries )
    {
      jsResult.put( entry.getName(), convertConfigEntryValue( entry.getValue(), entry.getValueType() ) );
    }

    return jsResult;
  }

  @Override
  public JsonDataMap masterConfigEntries2Json( Collection<MasterConfigEntry> entries )
  {
    // This uses the same name-to-typed-value conversion as configEntries2Json, applied to master
    // entries.
    JsonDataMap jsResult = new JsonDataMap();

    for ( MasterConfigEntry entry : entries )
    {
      jsResult.put( entry.getName(), convertConfigEntryValue( entry.getValue(), entry.getValueType() ) );
    }

    return jsResult;
  }

  @Override
  public JsonDataMap timePeriod2Json( FixedTimePeriod timePeriod,
                                      MessageSource messageSource,
                                      Locale locale )
  {
    // The display name comes from TimePeriodUtils using the given message source and locale. The
    // private overload below writes the same keys but takes the display name from a chart helper.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "displayName", TimePeriodUtils.getDisplayName( timePeriod, messageSource, locale ) );
    // Both bounds go out as Calendar values, turned from the period's timestamp type by
    // toCalendar.
    jsResult.put( "from", timePeriod.getFrom().toCalendar() );
    jsResult.put( "to", timePeriod.getTo().toCalendar() );
    jsResult.put( "length", timePeriod.getLength() );

    return jsResult;
  }

  @Override
  public List<JsonDataMap> convertExecStatData2Json( List<QuartzExecStatData> dataList,
                                                     ChartTimePeriodHelper chartTimePeriodHelper )
  {
    // The output list keeps the input order and is sized to it; each item goes through
    // execStatData2Json, which reads configuration once per item.
    List<JsonDataMap> jsDataList = new ArrayList<JsonDataMap>( dataList.size() );

    for ( QuartzExecStatData data : dataList )
    {
      JsonDataMap jsData = execStatData2Json( data, chartTimePeriodHelper );

      jsDataList.add( jsData );
    }

    return jsDataList;
  }

  @Override
  public List<JsonDataMap> classDescList2Json( List<ClassDesc> classDescList )
  {
    // Each class description becomes a one-key map with its class name, in list order.
    List<JsonDataMap> jsClassDescList = new ArrayList<JsonDataMap>( classDescList.size() );

    for ( ClassDesc classDesc : classDescList )
    {
      JsonDataMap jsClassDesc = new JsonDataMap();
      jsClassDesc.put( "className", classDesc.getClassName() );

      jsClassDescList.add( jsClassDesc );
    }

    return jsClassDescList;
  }

  @Override
  public <T extends Tab> List<JsonDataMap> navigationTabs2Json( List<T> tabs )
  {
    // Each tab becomes a map whose "type" is the runtime class's simple name, so the client can
    // tell an xtype tab from a custom tab.
    List<JsonDataMap> jsResult = new ArrayList<JsonDataMap>( tabs.size() );

    for ( T tab : tabs )
    {
      JsonDataMap jsTab = new JsonDataMap();

      jsTab.put( "type", tab.getClass().getSimpleName() );
      jsTab.put( "itemId", tab.getItemId() );
      jsTab.put( "title", tab.getTitle() );
      jsTab.put( "collapsed", tab.getCollapsed() );

      if ( tab instanceof XTypeTab )
      {
        XTypeTab xtypeTab = (XTypeTab) tab;
        jsTab.put( "xtype", xtypeTab.getXtype() );
      }
      else if ( tab instanceof CustomTab )
      {
        // A custom tab gets a "children" key only when it has nodes; an empty custom tab has no
        // such key at all, unlike an empty folder node, which gets an empty list.
        CustomTab customTab = (CustomTab) tab;
        List<CustomNode> nodes = customTab.getNode();
        if ( !nodes.isEmpty() )
        {
          jsTab.put( "children", navigationTabNodes2Json( customTab.getNode() ) );
        }
      }
      else
      {
        // Any other tab class aborts the whole conversion with RuntimeException; tabs already
        // converted are discarded along with the result.
        throw new RuntimeException( "Unexpected tab type: " + tab.getClass().getSimpleName() );
      }

      jsResult.add( jsTab );
    }

    return jsResult;
  }

  // ------------------------------------------------------------------------------------------------------------------

  @Override
  public JsonDataMap userStub2Json( UserStub userStub )
  {
    // The stub's fields are copied directly, and a display name is derived from surname, first
    // name and username.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", userStub.getId() );
    jsResult.put( "externalId", userStub.getExternalId() );

    jsResult.put( "username", userStub.getUsername() );
    jsResult.put( "system", userStub.getSystem() );

    jsResult.put( "accountStatus", userStub.getAccountStatus() );
    jsResult.put( "accountLockReason", userStub.getAccountLockReason() );
    jsResult.put( "accountLockedAt", userStub.getAccountLockedAt() );
    jsResult.put( "accountLockedTill", userStub.getAccountLockedTill() );

    jsResult.put( "firstName", userStub.getFirstName() );
    jsResult.put( "surname", userStub.getSurname() );
    jsResult.put( "email", userStub.getEmail() );

    jsResult.put( "avatarType", userStub.getAvatarType() );
    jsResult.put( "avatarUrl", userStub.getAvatarUrl() );

    // For surname "Smith", first name "Anna" and username "asmith" this gives "Smith Anna
    // [asmith]".
    jsResult.put( "displayName", userStub.getSurname() + ' ' + userStub.getFirstName() + " [" + userStub.getUsername() + ']' );

    return jsResult;
  }

  @Override
  public JsonDataMap user2Json( User user )
  {
    // Scalar user fields are copied directly; the permission and group links are then reduced to
    // id lists.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", user.getId() );
    jsResult.put( "externalId", user.getExternalId() );

    jsResult.put( "createdAt", user.getCreatedAt() );
    jsResult.put( "updatedAt", user.getUpdatedAt() );

    jsResult.put( "username", user.getUsername() );
    jsResult.put( "system", user.getSystem() );

    jsResult.put( "accountStatus", user.getAccountStatus() );
    jsResult.put( "accountLockReason", user.getAccountLockReason() );
    jsResult.put( "accountLockedAt", user.getAccountLockedAt() );
    jsResult.put( "accountLockedTill", user.getAccountLockedTill() );

    jsResult.put( "password", user.getPassword() );
    jsResult.put( "passwordHashAlgorithm", user.getPasswordHashAlgorithm() );
    jsResult.put( "passwordStatus", user.getPasswordStatus() );

    jsResult.put( "lastSuccessfulLoginAt", user.getLastSuccessfulLoginAt() );
    jsResult.put( "lastFailedLoginAt", user.getLastFailedLoginAt() );
    jsResult.put( "failedLoginAttemptCount", user.getFailedLoginAttemptCount() );

    jsResult.put( "firstName", user.getFirstName() );
    jsResult.put( "surname", user.getSurname() );
    jsResult.put( "email", user.getEmail() );
    jsResult.put( "workPhoneNumber", user.getWorkPhoneNumber() );
    jsResult.put( "mobilePhoneNumber", user.getMobilePhoneNumber() );

    jsResult.put( "avatarType", user.getAvatarType() );
    jsResult.put( "avatarUrl", user.getAvatarUrl() );

    // Each permission is turned into its integer id by PermissionConverter.INSTANCE, so the client
    // gets plain numbers in the order of the user's permission links.
    List<Integer> jsPermissionIds = new ArrayList<Integer>( user.getUserPermission().size() );
    for ( UserPermission userPermission : user.getUserPermission() )
    {
      jsPermissionIds.add( PermissionConverter.INSTANCE.toInt( userPermission.getPermission() ) );
    }
    jsResult.put( "permissionIds", jsPermissionIds );

    // Group ids are taken from the user-to-group link objects, each of which must reference a
    // group; a link without one throws NullPointerException.
    List<Long> jsGroupIds = new ArrayList<Long>( user.getUserGroup().size() );
    for ( UserGroup userGroup : user.getUserGroup() )
    {
      jsGroupIds.add( userGroup.getGroup().getId() );
    }
    jsResult.put( "groupIds", jsGroupIds );

    return jsResult;
  }

  @Override
  public JsonDataMap groupStub2Json( GroupStub groupStub )
  {
    JsonDataMap jsResult = new JsonDataMap();

    // A group stub's display name is just its name, unlike the user stub's composed form.
    jsResult.put( "id", groupStub.getId() );
    jsResult.put( "name", groupStub.getName() );
    jsResult.put( "system", groupStub.getSystem() );

    jsResult.put( "displayName", groupStub.getName() );

    return jsResult;
  }

  @Override
  public JsonDataMap group2Json( Group group )
  {
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", group.getId() );
    jsResult.put( "createdAt", group.getCreatedAt() );
    jsResult.put( "updatedAt", group.getUpdatedAt() );
    jsResult.put( "name", group.getName() );
    jsResult.put( "system", group.getSystem() );

    // Permissions are turned into integer ids the same way as in user2Json.
    List<Integer> jsPermissionIds = new ArrayList<Integer>( group.getGroupPermission().size() );
    for ( GroupPermission groupPermission : group.getGroupPermission() )
    {
      jsPermissionIds.add( PermissionConverter.INSTANCE.toInt( groupPermission.getPermission() ) );
    }
    jsResult.put( "permissionIds", jsPermissionIds );

    // Member ids come from the link objects, which must each reference a user.
    List<Long> jsUserIds = new ArrayList<Long>( group.getUserGroup().size() );
    for ( UserGroup userGroup : group.getUserGroup() )
    {
      jsUserIds.add( userGroup.getUser().getId() );
    }
    jsResult.put( "userIds", jsUserIds );

    return jsResult;
  }

  @Override
  public JsonDataMap effectiveUserPermission2Json( EffectiveUserPermission effectiveUserPermission )
  {
    // The permission is put as the object itself, not turned into an integer id as in user2Json
    // and group2Json, along with where it comes from.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "permission", effectiveUserPermission.getPermission() );
    jsResult.put( "source", effectiveUserPermission.getSource() );
    jsResult.put( "sourceId", effectiveUserPermission.getSourceId() );
    jsResult.put( "sourceName", effectiveUserPermission.getSourceName() );

    return jsResult;
  }

  // ==================================================================================================================

  private <T extends CustomNode> List<JsonDataMap> navigationTabNodes2Json( List<T> nodes )
  {
    // This recurses into folder nodes, so the depth of the output equals the nesting depth of the
    // folders.
    List<JsonDataMap> jsResult = new ArrayList<JsonDataMap>( nodes.size() );

    for ( T node : nodes )
    {
      JsonDataMap jsNode = new JsonDataMap();

      jsNode.put( "id", node.getId() );
      jsNode.put( "title", node.getTitle() );
      jsNode.put( "type", node.getClass().getSimpleName() );

      // The icon URL and icon class are each added only when not blank, so an empty or
      // whitespace-only value leaves the key out.
      if ( StringUtils.isNotBlank( node.getIconUrl() ) )
      {
        jsNode.put( "icon", node.getIconUrl() );
      }

      if ( StringUtils.isNotBlank( node.getIconCls() ) )
      {
        jsNode.put( "iconCls", node.getIconCls() );
      }

      // A folder always gets a "children" list, possibly empty, and counts as a leaf exactly when
      // it has no nodes.
      if ( node instanceof CustomFolderNode )
      {
        CustomFolderNode folderNode = (CustomFolderNode) node;
        jsNode.put( "children", navigationTabNodes2Json( folderNode.getNode() ) );
        jsNode.put( "leaf", folderNode.getNode().isEmpty() );
      }
      else if ( node instanceof CustomLinkNode )
      {
        CustomLinkNode linkNode = (CustomLinkNode) node;

        // The link is dereferenced without a check, so a link node must carry a link.
        Link link = linkNode.getLink();

        jsNode.put( "href", link.getUrl() );

        // The target window is optional and, like the icons, only written when not blank.
        if ( StringUtils.isNotBlank( link.getTargetWindow() ) )
        {
          jsNode.put( "hrefTarget", link.getTargetWindow() );
        }

        jsNode.put( "leaf", true );
      }
      else
      {
        // An unknown node class aborts the conversion of the whole tab list, including nodes at
        // outer levels.
        throw new RuntimeException( "Unexpected node type: " + node.getClass().getSimpleName() );
      }

      jsResult.add( jsNode );
    }

    return jsResult;
  }

  private JsonDataMap execStatData2Json( QuartzExecStatData data, ChartTimePeriodHelper chartTimePeriodHelper )
  {
    JsonDataMap jsResult = new JsonDataMap();

    // The statistics row holds only a period length and a start Calendar; a FixedTimePeriod is
    // built from them, with Weekday.MONDAY passed as the weekday argument, so it can be formatted.
    FixedTimePeriod dataPeriod = FixedTimePeriod.create( data.getPeriodLength(),
                                                         TimestampWithTZ.forCalendar( data.getPeriodStart() ),
                                                         Weekday.MONDAY );

    // The private overload takes its display name from the chart helper, the same call that fills
    // periodChartDisplayName on the next line.
    jsResult.put( "period", timePeriod2Json( dataPeriod, chartTimePeriodHelper ) );
    jsResult.put( "periodChartDisplayName", chartTimePeriodHelper.getDisplayName( dataPeriod ) );

    jsResult.put( "complete", data.getComplete() );

    jsResult.put( "jobGroupName", data.getJobGroupName() );
    jsResult.put( "jobName", data.getJobName() );

    // These settings are fetched from the configuration service for every data item rather than
    // held in fields of this class.
    boolean showFullJobName = applicationConfigService.getBoolean( "quartz.statistics.showFullJobName" );
    int maxJobGroupNameLength = applicationConfigService.getInteger( "quartz.statistics.maxJobGroupNameLength" );
    int maxJobNameLength = applicationConfigService.getInteger( "quartz.statistics.maxJobNameLength" );

    // With showFullJobName set, group and name are each cut to their own limit and joined as
    // "<group> / <name>"; otherwise only the cut job name is shown.
    if ( showFullJobName )
    {
      jsResult.put( "jobDisplayName",
                    StringUtils.cut( data.getJobGroupName(), maxJobGroupNameLength )
                    + " / " + StringUtils.cut( data.getJobName(), maxJobNameLength ) );
    }
    else
    {
      jsResult.put( "jobDisplayName", StringUtils.cut( data.getJobName(), maxJobNameLength ) );
    }

    jsResult.put( "triggerGroupName", data.getTriggerGroupName() );
    jsResult.put( "triggerName", data.getTriggerName() );

    boolean showFullTriggerName = applicationConfigService.getBoolean( "quartz.statistics.showFullTriggerName" );
    int maxTriggerGroupNameLength = applicationConfigService.getInteger( "quartz.statistics.maxTriggerGroupNameLength" );
    int maxTriggerNameLength = applicationConfigService.getInteger( "quartz.statistics.maxTriggerNameLength" );

    // Trigger display names follow the same pattern, with their own flag and length limits.
    if ( showFullTriggerName )
    {
      jsResult.put( "triggerDisplayName",
                    StringUtils.cut( data.getTriggerGroupName(), maxTriggerGroupNameLength )
                    + " / " + StringUtils.cut( data.getTriggerName(), maxTriggerNameLength ) );
    }
    else
    {
      jsResult.put( "triggerDisplayName", StringUtils.cut( data.getTriggerName(), maxTriggerNameLength ) );
    }

    // The counts, total times and average times are copied as computed by the statistics data,
    // with no rounding or derivation here.
    jsResult.put( "countSuccess", data.getCountSuccess() );
    jsResult.put( "countVeto", data.getCountVeto() );
    jsResult.put( "countError", data.getCountError() );
    jsResult.put( "countSuccessAndError", data.getCountSuccessAndError() );

    jsResult.put( "timeSuccess", data.getTimeSuccess() );
    jsResult.put( "timeVeto", data.getTimeVeto() );
    jsResult.put( "timeError", data.getTimeError() );
    jsResult.put( "timeSuccessAndError", data.getTimeSuccessAndError() );

    jsResult.put( "avgTimeSuccess", data.getAvgTimeSuccess() );
    jsResult.put( "avgTimeVeto", data.getAvgTimeVeto() );
    jsResult.put( "avgTimeError", data.getAvgTimeError() );
    jsResult.put( "avgTimeSuccessAndError", data.getAvgTimeSuccessAndError() );

    return jsResult;
  }

  private JsonDataMap timePeriod2Json( FixedTimePeriod timePeriod, ChartTimePeriodHelper chartTimePeriodHelper )
  {
    // This has the same keys as the public timePeriod2Json, but the display name comes from the
    // chart helper instead of a message source and locale.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "displayName", chartTimePeriodHelper.getDisplayName( timePeriod ) );
    jsResult.put( "from", timePeriod.getFrom().toCalendar() );
    jsResult.put( "to", timePeriod.getTo().toCalendar() );
    jsResult.put( "length", timePeriod.getLength() );

    return jsResult;
  }

  // ------------------------------------------------------------------------------------------------------------------

  private Object convertConfigEntryValue( String valueStr, ValueType valueType )
  {
    // A null value type throws NullPointerException at the switch before any case is tried.
    switch ( valueType )
    {
      case STRING:
        return valueStr;

      case INTEGER:
        try
        {
          // For example "15" gives 15, while "1.5", "abc" or a null value raise
          // NumberFormatException, which is wrapped with the offending value and the expected
          // type.
          return Integer.valueOf( valueStr );
        }
        catch ( NumberFormatException e )
        {
          throw new RuntimeException( "Invalid value of configuration entry: " + valueStr + ", expected type: " + valueType, e );
        }

      case DOUBLE:
        try
        {
          // Parse failures are wrapped the same way as for integers.
          return Double.valueOf( valueStr );
        }
        catch ( NumberFormatException e )
        {
          throw new RuntimeException( "Invalid value of configuration entry: " + valueStr + ", expected type: " + valueType, e );
        }

      case BOOLEAN:
        // Boolean.valueOf never fails: "true" in any case gives true, and anything else, such as
        // "yes" or null, gives false.
        return Boolean.valueOf( valueStr );

      case TIME_ZONE:
        // TimeZone.getTimeZone falls back to GMT for an unknown id instead of throwing, and the
        // result is turned into the domain time zone type using Locale.US.
        TimeZone javaTimeZone = TimeZone.getTimeZone( valueStr );
        return DomainUtils.convertTimeZone( javaTimeZone, Locale.US );

      default:
        // A value type without a case here fails with RuntimeException rather than passing the raw
        // string through.
        throw new RuntimeException( "Unsupported configuration entry type: " + valueType );
    }
  }

  // ------------------------------------------------------------------------------------------------------------------

  private JsonDataMap execHealthIndicator2Json( ExecHealthIndicator execHealthIndicator )
  {
    // A missing indicator gives null; otherwise each entry keeps its history id, timing and status
    // in a structured {entry:[...]} map.
    if ( execHealthIndicator == null )
    {
      return null;
    }

    List<JsonDataMap> jsEntries = new ArrayList<>( execHealthIndicator.getEntry().size() );

    for ( ExecHealthIndicatorEntry entry : execHealthIndicator.getEntry() )
    {
      JsonDataMap jsEntry = new JsonDataMap();

      jsEntry.put( "execHistoryId", entry.getExecHistoryId() );

      jsEntry.put( "startedAt", entry.getStartedAt() );
      jsEntry.put( "finishedAt", entry.getFinishedAt() );
      jsEntry.put( "duration", entry.getDuration() );

      jsEntry.put( "execStatus", entry.getExecStatus() );

      jsEntries.add( jsEntry );
    }

    JsonDataMap jsResult = new JsonDataMap();
    jsResult.put( "entry", jsEntries );

    return jsResult;
  }

  private List<Integer> convertExecHealthIndicatorValues( ExecHealthIndicator execHealthIndicator )
  {
    // A missing indicator gives null rather than an empty list, so the execHealthIndicatorValues
    // key holds null in that case.
    if ( execHealthIndicator == null )
    {
      return null;
    }

    List<Integer> jsResult = new ArrayList<>( execHealthIndicator.getEntry().size() );

    for ( ExecHealthIndicatorEntry entry : execHealthIndicator.getEntry() )
    {
      // Status is folded into the sign of the value: SUCCESS with duration 1200 gives 1200, ERROR
      // with 300 gives -300, and VETO gives a null element. A status outside these three cases
      // adds no element, and a null status throws NullPointerException at the switch.
      switch ( entry.getExecStatus() )
      {
        case SUCCESS:
        {
          jsResult.add( entry.getDuration() );
          break;
        }
        case VETO:
        {
          // A veto has no meaningful duration, so a null placeholder keeps the list aligned with
          // the entries.
          jsResult.add( null );
          break;
        }
        case ERROR:
        {
          // Negating marks an error while keeping its duration, which the client recovers as the
          // absolute value.
          jsResult.add( - entry.getDuration() );
          break;
        }
      }
    }

    return jsResult;
  }

  private JsonDataMap quartzJobChainTarget2Json( QuartzJobChainTarget target )
  {
    // A target is written flat, with its remote connection given both by id and by name.
    JsonDataMap jsResult = new JsonDataMap();

    jsResult.put( "id", target.getId() );

    jsResult.put( "enabled", target.getEnabled() );
    jsResult.put( "type", target.getType() );

    jsResult.put( "remoteConnectionId", target.getRemoteConnectionId() );
    jsResult.put( "remoteConnectionName", target.getRemoteConnectionName() );

    jsResult.put( "jobGroupName", target.getJobGroupName() );
    jsResult.put( "jobName", target.getJobName() );

    // The exec type is copied along with both its delay and its date expression, whichever of them
    // applies.
    jsResult.put( "execType", target.getExecType() );
    jsResult.put( "execTypeDelay", target.getExecTypeDelay() );
    jsResult.put( "execTypeDateExpression", target.getExecTypeDateExpression() );

    return jsResult;
  }

  // ------------------------------------------------------------------------------------------------------------------

  private <T extends MessageChannelConfig> JsonDataMap channelConfig2Json( T channelConfig )
  {
    // Dispatch is by concrete config class; each branch writes only its own channel's keys and,
    // where the config has one, an optional proxy.
    JsonDataMap jsResult = new JsonDataMap();

    if ( channelConfig instanceof HipChatConfig )
    {
      HipChatConfig hipChatConfig = (HipChatConfig) channelConfig;

      jsResult.put( "authToken", hipChatConfig.getAuthToken() );
      jsResult.put( "room", hipChatConfig.getRoom() );
      jsResult.put( "messageFormat", hipChatConfig.getMessageFormat() );
      jsResult.put( "messageColor", hipChatConfig.getMessageColor() );
      jsResult.put( "replaceEolWithBrInHtml", hipChatConfig.getReplaceEolWithBrInHtml() );
      jsResult.put( "notifyUsers", hipChatConfig.getNotifyUsers() );

      // Proxies are optional; when none is set the "proxy" key is left out, in this branch and in
      // every other branch that checks one.
      if ( hipChatConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( hipChatConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof SlackConfig )
    {
      // The three bot username flags and the three bot icon flags are each copied separately, with
      // no cross-check between them.
      SlackConfig slackConfig = (SlackConfig) channelConfig;

      jsResult.put( "webhookUrl", slackConfig.getWebhookUrl() );
      jsResult.put( "channel", slackConfig.getChannel() );

      jsResult.put( "useDefaultBotUsername", slackConfig.getUseDefaultBotUsername() );
      jsResult.put( "useConfiguredBotUsername", slackConfig.getUseConfiguredBotUsername() );
      jsResult.put( "useCustomBotUsername", slackConfig.getUseCustomBotUsername() );
      jsResult.put( "customBotUsername", slackConfig.getCustomBotUsername() );

      jsResult.put( "useDefaultBotIcon", slackConfig.getUseDefaultBotIcon() );
      jsResult.put( "useConfiguredBotIcon", slackConfig.getUseConfiguredBotIcon() );
      jsResult.put( "useCustomBotIcon", slackConfig.getUseCustomBotIcon() );
      jsResult.put( "customBotIconUrl", slackConfig.getCustomBotIconUrl() );

      jsResult.put( "messageFormattingEnabled", slackConfig.getMessageFormattingEnabled() );

      if ( slackConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( slackConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof EmailConfig )
    {
      // The email branch has no proxy handling; only SMTP settings are written.
      EmailConfig emailConfig = (EmailConfig) channelConfig;

      jsResult.put( "sender", emailConfig.getSender() );
      jsResult.put( "smtpHost", emailConfig.getSmtpHost() );
      jsResult.put( "smtpPort", emailConfig.getSmtpPort() );
      jsResult.put( "smtpTlsEnabled", emailConfig.getSmtpTlsEnabled() );
      jsResult.put( "smtpUsername", emailConfig.getSmtpUsername() );
      jsResult.put( "smtpPassword", emailConfig.getSmtpPassword() );
    }
    else if ( channelConfig instanceof AimConfig )
    {
      AimConfig aimConfig = (AimConfig) channelConfig;

      jsResult.put( "username", aimConfig.getUsername() );
      jsResult.put( "password", aimConfig.getPassword() );

      jsResult.put( "loginHost", aimConfig.getLoginHost() );
      jsResult.put( "loginPort", aimConfig.getLoginPort() );

      if ( aimConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( aimConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof GTalkConfig )
    {
      GTalkConfig gtalkConfig = (GTalkConfig) channelConfig;

      jsResult.put( "username", gtalkConfig.getUsername() );
      jsResult.put( "password", gtalkConfig.getPassword() );

      jsResult.put( "host", gtalkConfig.getHost() );
      jsResult.put( "port", gtalkConfig.getPort() );
      jsResult.put( "serviceName", gtalkConfig.getServiceName() );

      if ( gtalkConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( gtalkConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof IcqConfig )
    {
      IcqConfig icqConfig = (IcqConfig) channelConfig;

      jsResult.put( "username", icqConfig.getUsername() );
      jsResult.put( "password", icqConfig.getPassword() );

      jsResult.put( "loginHost", icqConfig.getLoginHost() );
      jsResult.put( "loginPort", icqConfig.getLoginPort() );

      if ( icqConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( icqConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof XmppConfig )
    {
      XmppConfig xmppConfig = (XmppConfig) channelConfig;

      jsResult.put( "username", xmppConfig.getUsername() );
      jsResult.put( "password", xmppConfig.getPassword() );

      jsResult.put( "host", xmppConfig.getHost() );
      jsResult.put( "port", xmppConfig.getPort() );
      jsResult.put( "serviceName", xmppConfig.getServiceName() );

      if ( xmppConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( xmppConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof YahooConfig )
    {
      // The Yahoo config writes a login host but no port, unlike the AIM and ICQ branches.
      YahooConfig yahooConfig = (YahooConfig) channelConfig;

      jsResult.put( "username", yahooConfig.getUsername() );
      jsResult.put( "password", yahooConfig.getPassword() );

      jsResult.put( "loginHost", yahooConfig.getLoginHost() );

      if ( yahooConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( yahooConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof ClickatellCentralConfig )
    {
      // The two Clickatell variants write the same keys, so the profile's channel is what tells
      // them apart.
      ClickatellCentralConfig clickatellCentralConfig = (ClickatellCentralConfig) channelConfig;

      jsResult.put( "apiKey", clickatellCentralConfig.getApiKey() );
      jsResult.put( "from", clickatellCentralConfig.getFrom() );

      if ( clickatellCentralConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( clickatellCentralConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof ClickatellPlatformConfig )
    {
      ClickatellPlatformConfig clickatellPlatformConfig = (ClickatellPlatformConfig) channelConfig;

      jsResult.put( "apiKey", clickatellPlatformConfig.getApiKey() );
      jsResult.put( "from", clickatellPlatformConfig.getFrom() );

      if ( clickatellPlatformConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( clickatellPlatformConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof ClockworkConfig )
    {
      ClockworkConfig clockworkConfig = (ClockworkConfig) channelConfig;

      jsResult.put( "apiKey", clockworkConfig.getApiKey() );
      jsResult.put( "from", clockworkConfig.getFrom() );
      jsResult.put( "longMessagesEnabled", clockworkConfig.getLongMessagesEnabled() );
      jsResult.put( "messageTruncatingEnabled", clockworkConfig.getMessageTruncatingEnabled() );

      if ( clockworkConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( clockworkConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof NexmoConfig )
    {
      NexmoConfig nexmoConfig = (NexmoConfig) channelConfig;

      jsResult.put( "apiKey", nexmoConfig.getApiKey() );
      jsResult.put( "apiSecret", nexmoConfig.getApiSecret() );
      jsResult.put( "from", nexmoConfig.getFrom() );

      if ( nexmoConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( nexmoConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof FenleRixConfig )
    {
      FenleRixConfig fenleRixConfig = (FenleRixConfig) channelConfig;

      jsResult.put( "apiKey", fenleRixConfig.getApiKey() );
      jsResult.put( "apiSecret", fenleRixConfig.getApiSecret() );
      jsResult.put( "from", fenleRixConfig.getFrom() );

      if ( fenleRixConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( fenleRixConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof TwilioConfig )
    {
      TwilioConfig twilioConfig = (TwilioConfig) channelConfig;

      jsResult.put( "accountSid", twilioConfig.getAccountSid() );
      jsResult.put( "authToken", twilioConfig.getAuthToken() );
      jsResult.put( "from", twilioConfig.getFrom() );

      if ( twilioConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( twilioConfig.getProxy() ) );
      }
    }
    else if ( channelConfig instanceof SnmpV1TrapConfig )
    {
      // The SNMP branches have no proxy; v1 adds the enterprise OID and specific trap.
      SnmpV1TrapConfig snmpV1TrapConfig = (SnmpV1TrapConfig) channelConfig;

      jsResult.put( "host", snmpV1TrapConfig.getHost() );
      jsResult.put( "port", snmpV1TrapConfig.getPort() );
      jsResult.put( "community", snmpV1TrapConfig.getCommunity() );

      jsResult.put( "enterpriseOid", snmpV1TrapConfig.getEnterpriseOid() );
      jsResult.put( "specificTrap", snmpV1TrapConfig.getSpecificTrap() );

      jsResult.put( "variableMessageTrapCustomType", snmpV1TrapConfig.getVariableMessageTrapCustomType() );
    }
    else if ( channelConfig instanceof SnmpV2CTrapConfig )
    {
      // v2c adds a system description instead of the v1 enterprise fields, and keeps the community
      // string.
      SnmpV2CTrapConfig snmpV2CTrapConfig = (SnmpV2CTrapConfig) channelConfig;

      jsResult.put( "host", snmpV2CTrapConfig.getHost() );
      jsResult.put( "port", snmpV2CTrapConfig.getPort() );
      jsResult.put( "community", snmpV2CTrapConfig.getCommunity() );

      jsResult.put( "systemDescription", snmpV2CTrapConfig.getSystemDescription() );

      jsResult.put( "variableMessageTrapCustomType", snmpV2CTrapConfig.getVariableMessageTrapCustomType() );
    }
    else if ( channelConfig instanceof SnmpV3TrapConfig )
    {
      SnmpV3TrapConfig snmpV3TrapConfig = (SnmpV3TrapConfig) channelConfig;

      jsResult.put( "host", snmpV3TrapConfig.getHost() );
      jsResult.put( "port", snmpV3TrapConfig.getPort() );

      jsResult.put( "systemDescription", snmpV3TrapConfig.getSystemDescription() );

      jsResult.put( "variableMessageTrapCustomType", snmpV3TrapConfig.getVariableMessageTrapCustomType() );

      // The security object is always delegated without a null check; a null one throws
      // NullPointerException at getClass() inside snmpV3Security2Json.
      jsResult.put( "security", snmpV3Security2Json( snmpV3TrapConfig.getSecurity() ) );
    }
    else if ( channelConfig instanceof MessageReceiverWSConfig )
    {
      MessageReceiverWSConfig messageReceiverWSConfig = (MessageReceiverWSConfig) channelConfig;
      
      jsResult.put( "version", messageReceiverWSConfig.getVersion() );
      jsResult.put( "endpointUrl", messageReceiverWSConfig.getEndpointUrl() );
      
      // Authentication is optional and is converted by the web service helper, which writes the
      // same keys for both supported kinds.
      if ( messageReceiverWSConfig.getAuthentication() != null )
      {
        jsResult.put( "authentication", messageReceiverWSAuthentication2Json( messageReceiverWSConfig.getAuthentication() ) );
      }

      if ( messageReceiverWSConfig.getProxy() != null )
      {
        jsResult.put( "proxy", channelProxy2Json( messageReceiverWSConfig.getProxy() ) );
      }
    }
    else
    {
      // A null config reaches this branch too and throws NullPointerException at getClass()
      // instead of IllegalArgumentException.
      throw new IllegalArgumentException( "Unsupported message channel configuration type: " + channelConfig.getClass().getName() );
    }

    return jsResult;
  }

  private JsonDataMap channelProxy2Json( Proxy proxy )
  {
    JsonDataMap jsResult = new JsonDataMap();

    // The proxy type, address and credentials are copied as they are.
    jsResult.put( "type", proxy.getType() );
    jsResult.put( "host", proxy.getHost() );
    jsResult.put( "port", proxy.getPort() );
    jsResult.put( "username", proxy.getUsername() );
    jsResult.put( "password", proxy.getPassword() );

    return jsResult;
  }

  private JsonDataMap snmpV3Security2Json( SnmpV3Security security )
  {
    JsonDataMap jsResult = new JsonDataMap();

    // Level and username are common to every level; the auth branches add protocol and password,
    // and auth-with-privacy also adds the privacy pair.
    if ( security instanceof SnmpV3SecurityAuthNoPriv )
    {
      SnmpV3SecurityAuthNoPriv authNoPrivSecurity = (SnmpV3SecurityAuthNoPriv) security;

      jsResult.put( "level", security.getLevel() );
      jsResult.put( "username", security.getUsername() );
      jsResult.put( "authProtocol", authNoPrivSecurity.getAuthProtocol() );
      jsResult.put( "authPassword", authNoPrivSecurity.getAuthPassword() );
    }
    else if ( security instanceof SnmpV3SecurityAuthPriv )
    {
      SnmpV3SecurityAuthPriv authPrivSecurity = (SnmpV3SecurityAuthPriv) security;

      jsResult.put( "level", security.getLevel() );
      jsResult.put( "username", security.getUsername() );
      jsResult.put( "authProtocol", authPrivSecurity.getAuthProtocol() );
      jsResult.put( "authPassword", authPrivSecurity.getAuthPassword() );
      jsResult.put( "privacyProtocol", authPrivSecurity.getPrivacyProtocol() );
      jsResult.put( "privacyPassword", authPrivSecurity.getPrivacyPassword() );
    }
    else if ( security instanceof SnmpV3SecurityNoAuthNoPriv )
    {
      // No-auth security writes only the common level and username keys.
      SnmpV3SecurityNoAuthNoPriv noAuthNoPrivSecurity = (SnmpV3SecurityNoAuthNoPriv) security;

      jsResult.put( "level", security.getLevel() );
      jsResult.put( "username", security.getUsername() );
    }
    else
    {
      // An unrecognized security subclass throws IllegalArgumentException, which also aborts the
      // enclosing channel config conversion.
      throw new IllegalArgumentException( "Unsupported SNMP V3 security type: " + security.getClass().getName() );
    }

    return jsResult;
  }

  private JsonDataMap messageReceiverWSAuthentication2Json( WSAuthentication authentication )
  {
    JsonDataMap jsResult = new JsonDataMap();

    // Both authentication kinds write the same three keys, so "type" is the only value that tells
    // them apart.
    if ( authentication instanceof WSBasicAuthentication )
    {
      WSBasicAuthentication basicAuthentication = (WSBasicAuthentication) authentication;

      jsResult.put( "type", basicAuthentication.getType() );
      jsResult.put( "username", basicAuthentication.getUsername() );
      jsResult.put( "password", basicAuthentication.getPassword() );
    }
    else if ( authentication instanceof WSUsernameTokenAuthentication )
    {
      WSUsernameTokenAuthentication usernameTokenAuthentication = (WSUsernameTokenAuthentication) authentication;

      jsResult.put( "type", usernameTokenAuthentication.getType() );
      jsResult.put( "username", usernameTokenAuthentication.getUsername() );
      jsResult.put( "password", usernameTokenAuthentication.getPassword() );
    }
    else
    {
      // An unknown authentication class throws IllegalArgumentException and aborts the whole
      // profile conversion.
      throw new IllegalArgumentException( "Unsupported WS authentication type: " + authentication.getClass().getName() );
    }

    return jsResult;
  }
}
