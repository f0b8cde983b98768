/*
 * Defines conversions from audit, config, connection, message, scheduler, security, web-service
 * and navigation model objects into JsonDataMap values for the caller to use. Most methods also
 * take a DateFormat from the caller, so the caller decides how dates are formatted.
 * convertTimePeriod instead takes a MessageSource and Locale for localized text. The generic
 * methods accept any subtype of ConfigEntry, MasterConfigEntry, QuartzTrigger or Tab. Return
 * shapes differ: the config-entry collection methods return a single JsonDataMap, while the
 * ClassDesc, exec-stat, service, endpoint, operation and tab methods, and convertQuartzJobDataMap,
 * return a List of maps.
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
import com.selnotec.domain.model.system.ws.Service;
import com.selnotec.domain.model.system.ws.ServiceEndpoint;
import com.selnotec.domain.model.system.ws.ServiceEndpointOperation;
import com.selnotec.domain.type.FixedTimePeriod;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.springframework.context.MessageSource;

/**
 * Defines the contract for a service which converts domain model objects to JSON data maps.
 */
public interface IJsonDataMapConverterService
{
  /**
   * Each timestampFormat is a java.text.DateFormat, and DateFormat instances are not synchronized.
   * Callers converting concurrently should each pass their own instance.
   */
  JsonDataMap convertMessage( Message domainMsg,
                              MessageChannelProfile channelProfile,
                              String creatorName,
                              int maxProcessingErrorCount,
                              DateFormat timestampFormat );

  // AuditTrailEntry

  JsonDataMap convertAuditTrailEntry( AuditTrailEntry auditTrailEntry, DateFormat shortDtFormat );

  // ClassDesc

  List<JsonDataMap> convertClassDescList( List<ClassDesc> classDescList );

  // ConfigEntry

  <T extends ConfigEntry> JsonDataMap convertConfigEntryList( Collection<T> configEntryList );

  // Connection

  JsonDataMap convertConnection( SchedulerConnection conn, DateFormat shortDtFormat );

  // ConnectionFolder

  JsonDataMap convertConnectionFolder( ConnectionFolder folder );

  // EffectiveUserPermission

  JsonDataMap convertEffectiveUserPermission( EffectiveUserPermission eup );

  // Group

  JsonDataMap convertGroup( Group group, DateFormat shortDtFormat );

  // GroupStub

  JsonDataMap convertGroupStub( GroupStub groupStub, DateFormat shortDtFormat );

  // MasterConfigEntry

  <T extends MasterConfigEntry> JsonDataMap convertMasterConfigEntryList( Collection<T> masterConfigEntryList );

  // MessageAttachment

  JsonDataMap convertMessageAttachment( MessageAttachment msgAttachment );

  // MessageChannelProfile

  JsonDataMap convertMessageChannelProfile( MessageChannelProfile channelProfile );

  // MessageChannelProfileFolder

  JsonDataMap convertMessageChannelProfileFolder( MessageChannelProfileFolder profileFolder );

  // QuartzExecHistory

  JsonDataMap convertQuartzExecHistory( QuartzExecHistory execHistory, DateFormat shortDtFormat );

  // QuartzExecNotificationRule

  JsonDataMap convertQuartzExecNotificationRule( QuartzExecNotificationRule execNotificationRule,
                                                 MessageChannelProfile channelProfile,
                                                 DateFormat shortDtFormat );

  // QuartzExecStatData

  List<JsonDataMap> convertQuartzExecStatDataList( List<QuartzExecStatData> execStatDataList,
                                                   ChartTimePeriodHelper chartTimePeriodHelper,
                                                   DateFormat shortDtFormat );

  // QuartzExecutingJob

  JsonDataMap convertQuartzExecutingJob( QuartzExecutingJob executingJob, DateFormat shortDtFormat );

  // QuartzJobChain

  JsonDataMap convertQuartzJobChain( QuartzJobChain jobChain, DateFormat shortDtFormat );

  // QuartzJobDataMap

  List<JsonDataMap> convertQuartzJobDataMap( QuartzJobDataMap jobDataMap );

  // QuartzJobDetail

  JsonDataMap convertQuartzJobDetail( QuartzJobDetail jobDetail, DateFormat shortDtFormat );

  // QuartzJobGroup

  JsonDataMap convertQuartzJobGroup( QuartzJobGroup jobGroup );

  // QuartzMisfiredTrigger

  JsonDataMap convertQuartzMisfiredTrigger( QuartzMisfiredTrigger misfiredTrigger, DateFormat shortDtFormat );

  // QuartzTrigger

  <T extends QuartzTrigger> JsonDataMap convertQuartzTrigger( T trigger, DateFormat shortDtFormat );

  // QuartzPlannedJobExecution

  JsonDataMap convertQuartzPlannedJobExecution( QuartzPlannedJobExecution plannedJobExecution, DateFormat shortDtFormat );

  // QuartzTriggerGroup

  JsonDataMap convertQuartzTriggerGroup( QuartzTriggerGroup triggerGroup );

  // QuartzTriggerWithJobDetail

  JsonDataMap convertQuartzTriggerWithJobDetail( QuartzTriggerWithJobDetail triggerWithJobDetail, DateFormat shortDtFormat );

  // ServiceEndpoint

  JsonDataMap convertServiceEndpoint( ServiceEndpoint serviceEndpoint, DateFormat shortDtFormat );

  /**
   * Returns a List of maps for the endpoints, unlike convertConfigEntryList, which returns its
   * whole collection as one JsonDataMap. One DateFormat serves every endpoint in the call.
   */
  List<JsonDataMap> convertServiceEndpointList( List<ServiceEndpoint> serviceEndpointList, DateFormat shortDtFormat );

  // ServiceEndpointOperation

  JsonDataMap convertServiceEndpointOperation( ServiceEndpointOperation operation, DateFormat shortDtFormat );

  /**
   * This is the list form of convertServiceEndpointOperation and takes the same DateFormat
   * parameter, so a single caller-supplied format is used for all operations within one call.
   */
  List<JsonDataMap> convertServiceEndpointOperationList( List<ServiceEndpointOperation> operationList, DateFormat shortDtFormat );

  // Service

  List<JsonDataMap> convertServiceList( List<Service> domainModelList, DateFormat shortDtFormat );

  // Tab

  <T extends Tab> List<JsonDataMap> convertTabList( List<T> tabList );

  // TimePeriod

  JsonDataMap convertTimePeriod( FixedTimePeriod timePeriod, MessageSource messageSource, Locale locale );

  // User

  JsonDataMap convertUser( User user, DateFormat shortDtFormat );

  // UserStub

  JsonDataMap convertUserStub( UserStub userStub, DateFormat shortDtFormat );

  // Calendar

  JsonDataMap convertCalendar( Calendar calendar, DateFormat shortDtFormat );
}
