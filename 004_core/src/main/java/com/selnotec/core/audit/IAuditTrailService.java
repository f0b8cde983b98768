package com.selnotec.core.audit;

import com.selnotec.core.IService;
import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.audit.GeneralAuditTrailEntry;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.scheduler.quartz.QuartzAuditTrailEntry;
import com.selnotec.domain.model.security.GroupPermission;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserPermission;
import com.selnotec.domain.type.TimePeriod;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Application audit trail service.
 */
public interface IAuditTrailService extends IService
{
  /**
   * Prepares a new general audit trail entry for the given audit trail entry category and type.
   *
   * @param category an audit trail entry category.
   * @param type an audit trail entry type.
   *
   * @return the prepared audit trail entry.
   */
  GeneralAuditTrailEntry prepareGeneralEntry( AuditTrailEntryCategory category,
                                              AuditTrailEntryType type );

  /**
   * Adds a new general audit trail entry. Authenticated user ID and user name as well
   * as host, client address and authentication audit trail entry ID will be assigned to the
   * audit trail entry from the {@link com.selnotec.core.RequestContext request context}.
   *
   * @param entry an audit trail entry.
   *
   * @return the ID of the newly created audit trail entry.
   */
  Long addGeneralEntry( GeneralAuditTrailEntry entry );

  /**
   * Prepares a new Quartz scheduler audit trail entry for the given audit trail entry category and type.
   *
   * @param category an audit trail entry category.
   * @param type an audit trail entry type.
   *
   * @return the prepared audit trail entry.
   */
  QuartzAuditTrailEntry prepareQuartzEntry( AuditTrailEntryCategory category,
                                            AuditTrailEntryType type );

  /**
   * Adds a new Quartz scheduler audit trail entry. Authenticated user ID and user name as well
   * as host, client address and authentication audit trail entry ID will be assigned to the
   * audit trail entry from the {@link com.selnotec.core.RequestContext request context}.
   *
   * @param entry an audit trail entry.
   *
   * @return the ID of the newly created audit trail entry.
   */
  Long addQuartzEntry( QuartzAuditTrailEntry entry );

  /**
   * Returns all audit trail entries within the given time period.
   *
   * @param timePeriod a time period or {@code null} to ignore the time dimension when selecting audit trail entries.
   * @param maxResults a maximum number of results to return.
   * @param criterion a search criterion or {@code null} to perform unconditional search.
   *
   * @return a list of audit trail entries.
   */
  List<AuditTrailEntry> getAllEntries( TimePeriod timePeriod,
                                       Integer maxResults,
                                       String criterion );

  /**
   * Returns audit trail entries made by a user with the given ID.
   *
   * @param userId a user ID.
   * @param timePeriod a time period or {@code null} to ignore the time dimension when selecting audit trail entries.
   * @param maxResults a maximum number of results to return.
   * @param criterion a search criterion or {@code null} to perform unconditional search.
   *
   * @return a list of audit trail entries.
   */
  List<AuditTrailEntry> getEntriesForUser( Long userId,
                                           TimePeriod timePeriod,
                                           Integer maxResults,
                                           String criterion );

  /**
   * Returns audit trail entries for changes performed on the given scheduler connection. The returned
   * entries include audit trail entries for the scheduler connection itself, its configuration as well
   * as all its execution triggers, job execution alerts and loggers.
   *
   * @param schedulerConnection a scheduler connection,
   * @param timePeriod a time period or {@code null} to ignore the time dimension when selecting audit trail entries.
   * @param maxResults a maximum number of results to return.
   * @param criterion a search criterion or {@code null} to perform unconditional search.
   *
   * @return a list of audit trail entries.
   */
  List<AuditTrailEntry> getEntriesForSchedulerConnection( SchedulerConnection schedulerConnection,
                                                          TimePeriod timePeriod,
                                                          Integer maxResults,
                                                          String criterion );

  /**
   * Returns Quartz scheduler audit trail entries generated when a control command was invoked on the
   * specified Quartz scheduler within the given time period.
   *
   * @param schedulerObjectName the object name of a Quartz scheduler, as held by its scheduler connection.
   * @param timePeriod a time period or {@code null} to ignore the time dimension when selecting audit trail entries.
   * @param maxResults a maximum number of results to return.
   * @param criterion a search criterion or {@code null} to perform unconditional search.
   *
   * @return a list of audit trail entries.
   */
  List<QuartzAuditTrailEntry> getQuartzEntriesForScheduler( String schedulerObjectName,
                                                            TimePeriod timePeriod,
                                                            Integer maxResults,
                                                            String criterion );

  /**
   * Returns Quartz scheduler audit trail entries generated when a job group control command was invoked on the
   * specified job group within the given time period.
   *
   * @param schedulerObjectName the object name of a Quartz scheduler, as held by its scheduler connection.
   * @param jobGroup a job group name.
   * @param timePeriod a time period or {@code null} to ignore the time dimension when selecting audit trail entries.
   * @param maxResults a maximum number of results to return.
   * @param criterion a search criterion or {@code null} to perform unconditional search.
   *
   * @return a list of audit trail entries.
   */
  List<QuartzAuditTrailEntry> getQuartzEntriesForJobGroup( String schedulerObjectName,
                                                           String jobGroup,
                                                           TimePeriod timePeriod,
                                                           Integer maxResults,
                                                           String criterion );

  /**
   * Returns Quartz scheduler audit trail entries generated when a job control command was invoked on the
   * specified job within the given time period.
   *
   * @param schedulerObjectName the object name of a Quartz scheduler, as held by its scheduler connection.
   * @param jobGroup a job group name.
   * @param jobName a job name.
   * @param timePeriod a time period or {@code null} to ignore the time dimension when selecting audit trail entries.
   * @param maxResults a maximum number of results to return.
   * @param fetchRelated a flag indicating whether entries of operations on objects of the job (its triggers, chains,
   * notification rules ...) are returned as well; if {@code false}, only entries of operations on the job itself are returned.
   * @param criterion a search criterion or {@code null} to perform unconditional search.
   *
   * @return a list of audit trail entries.
   */
  List<QuartzAuditTrailEntry> getQuartzEntriesForJob( String schedulerObjectName,
                                                      String jobGroup,
                                                      String jobName,
                                                      TimePeriod timePeriod,
                                                      Integer maxResults,
                                                      boolean fetchRelated,
                                                      String criterion );

  /**
   * Returns Quartz scheduler audit trail entries generated when a trigger group control command was invoked on the
   * specified trigger group within the given time period.
   *
   * @param schedulerObjectName the object name of a Quartz scheduler, as held by its scheduler connection.
   * @param triggerGroup a trigger group name.
   * @param timePeriod a time period or {@code null} to ignore the time dimension when selecting audit trail entries.
   * @param maxResults a maximum number of results to return.
   * @param criterion a search criterion or {@code null} to perform unconditional search.
   *
   * @return a list of audit trail entries.
   */
  List<QuartzAuditTrailEntry> getQuartzEntriesForTriggerGroup( String schedulerObjectName,
                                                               String triggerGroup,
                                                               TimePeriod timePeriod,
                                                               Integer maxResults,
                                                               String criterion );

  /**
   * Returns Quartz scheduler audit trail entries generated when a trigger control command was invoked on the
   * specified trigger within the given time period.
   *
   * @param schedulerObjectName the object name of a Quartz scheduler, as held by its scheduler connection.
   * @param triggerGroup a trigger group name.
   * @param triggerName a trigger name.
   * @param timePeriod a time period or {@code null} to ignore the time dimension when selecting audit trail entries.
   * @param maxResults a maximum number of results to return.
   * @param fetchRelated a flag indicating whether entries of operations on objects of the trigger (its notification
   * rules ...) are returned as well; if {@code false}, only entries of operations on the trigger itself are returned.
   * @param criterion a search criterion or {@code null} to perform unconditional search.
   *
   * @return a list of audit trail entries.
   */
  List<QuartzAuditTrailEntry> getQuartzEntriesForTrigger( String schedulerObjectName,
                                                          String triggerGroup,
                                                          String triggerName,
                                                          TimePeriod timePeriod,
                                                          Integer maxResults,
                                                          boolean fetchRelated,
                                                          String criterion );

  /**
   * Returns Quartz scheduler audit trail entries generated for the target object with the given ID in the specified
   * Quartz scheduler.
   *
   * @param schedulerObjectName the object name of the Quartz scheduler, as held by its scheduler connection.
   * @param category an audit trail entry category or {@code null} to ignore the value of the category when searching for audit trail entries.
   * @param targetObjectId a target object ID.
   * @param timePeriod a time period or {@code null} to ignore the time dimension when selecting audit trail entries.
   * @param maxResults a maximum number of results to return.
   * @param criterion a search criterion or {@code null} to perform unconditional search.
   *
   * @return a list of matching Quartz scheduler audit trail entries.
   */
  List<QuartzAuditTrailEntry> getQuartzEntriesForTargetObject( String schedulerObjectName,
                                                               AuditTrailEntryCategory category,
                                                               String targetObjectId,
                                                               TimePeriod timePeriod,
                                                               Integer maxResults,
                                                               String criterion );

  /**
   * Purges audit trail entries that are older (before) than the given timestamp.
   *
   * @param cutoff a timestamp to use as a cutoff point for identifying old audit trail entries.
   * @param maxBatchSize a maximum number of audit trail entries to delete to prevent
   * excessive grows of database transaction logs.
   *
   * @return the number of deleted audit trail entries.
   */
  Integer purgeOldEntries( Calendar cutoff,
                           Integer maxBatchSize );

  /**
   * Serializes the given application configuration for an audit trail message.
   *
   * @param entries an application configuration entries.
   *
   * @return the given application configuration entries serialized into a string.
   */
  String serializeAuditedApplicationConfig( Collection<ApplicationConfigEntry> entries );

  /**
   * Serializes the given domain object for an audit trail message. All properties
   * except the ID and the timestamp of the object are serialized.
   *
   * @param domainObject a domain object, e.g. a database entity.
   *
   * @return the given domain object serialized into a string.
   */
  <T extends DomainModel> String serializeAuditedDomainObject( T domainObject );

  /**
   * Serializes the given list of user groups for an audit trail message.
   *
   * @param userGroups a list of user groups.
   *
   * @return the given list of user groups serialized into a string.
   */
  String serializeAuditedUserGroups( Collection<UserGroup> userGroups );

  /**
   * Serializes the given list of group permissions for an audit trail message.
   *
   * @param groupPermissions a list of group permissions.
   *
   * @return the given list of group permissions serialized into a string.
   */
  String serializeAuditedGroupPermissions( Collection<GroupPermission> groupPermissions );

  /**
   * Serializes the given list of user permissions for an audit trail message.
   *
   * @param userPermissions a list of user permissions.
   *
   * @return the given list of user permissions serialized into a string.
   */
  String serializeAuditedUserPermissions( Collection<UserPermission> userPermissions );

  /**
   * Serializes the given list of user group members for an audit trail message.
   *
   * @param groupMembers a list of user group members.
   *
   * @return the given list of user group members serialized into a string.
   */
  String serializeAuditedGroupMembers( Collection<UserGroup> groupMembers );
}
