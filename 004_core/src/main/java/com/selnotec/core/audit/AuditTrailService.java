/*
 * Records, reads and purges audit trail entries and turns audited domain objects into JSON
 * snapshots. Writes start with prepareGeneralEntry or prepareQuartzEntry, which stamp an entry
 * with the current time, the session details and, when a user is authenticated, that user. The
 * entry is then stored by addGeneralEntry or addQuartzEntry, which pass it to AuditTrailDao after
 * a General/AuditTrail feature check. Read methods run the same check and query the DAO; where
 * they combine or reorder results, they sort them with ENTRY_COMPARATOR and cut them to
 * maxFetchSize. Serialization converts objects through IJsonDataMapConverterService, masks keys
 * listed in maskedAttributes, strips volatile attributes and writes the result with
 * SelnoTecJsonSerializer.
 */
package com.selnotec.core.audit;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.config.IApplicationConfigService;
import com.selnotec.core.json.IJsonDataMapConverterService;
import com.selnotec.core.json.SelnoTecJsonSerializer;
import com.selnotec.core.security.CurrentUser;
import com.selnotec.dao.audit.AuditTrailDao;
import com.selnotec.domain.convert.security.PermissionConverter;
import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.audit.GeneralAuditTrailEntry;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.connection.ConnectionFolder;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.MessageChannelProfileFolder;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzAuditTrailEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobChain;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupPermission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserPermission;
import com.selnotec.domain.model.security.UserProfile;
import com.selnotec.domain.type.TimePeriod;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * <p>Description: {@link IAuditTrailService} implementation.</p>
 */
public class AuditTrailService
  extends AbstractService
  implements IAuditTrailService
{
  private static final Logger log = LoggerFactory.getLogger( AuditTrailService.class );

  /**
   * Negates CommonUtils.safeCompare on createdAt, which reverses the order safeCompare gives.
   * Where that order is ascending, the newest entry comes first, so cutting a sorted list to
   * maxFetchSize keeps the most recent entries.
   */
  private static final Comparator<AuditTrailEntry> ENTRY_COMPARATOR = new Comparator<AuditTrailEntry>() {
    @Override
    public int compare( AuditTrailEntry o1, AuditTrailEntry o2 )
    {
      return -CommonUtils.safeCompare( o1.getCreatedAt(), o2.getCreatedAt() );
    }
  };

  /**
   * Supplies the time zone, read under the key "timeZone", that serializeAuditedDomainObject
   * applies to timestamps in its snapshots.
   */
  private IApplicationConfigService applicationConfigService;
  /**
   * Every insert, query and purge of entries in this class goes through this DAO; the serialize
   * methods do not use it.
   */
  private AuditTrailDao auditTrailDao;
  /**
   * Turns domain objects and config entries into JsonDataMap structures; every serialize method
   * except the four membership and permission ones depends on it.
   */
  private IJsonDataMapConverterService jsonDataMapConverterService;
  /**
   * Attribute keys whose values are replaced by the placeholder string at any depth of the User,
   * SchedulerConnection and MessageChannelProfile maps; a key matches only if the set contains it
   * exactly.
   */
  private Set<String> maskedAttributes;

  /**
   * Runs the feature check before the insert, so the DAO is only reached once the check returns.
   * The returned Long is whatever insertEntry reports for the new row.
   */
  @Override
  public Long addGeneralEntry( GeneralAuditTrailEntry entry )
  {
    getLicensedProductFeatures().checkFeatureBoolean( "General", "AuditTrail", true );
    return auditTrailDao.insertEntry( entry );
  }

  /**
   * Uses the same check-then-insert order as addGeneralEntry, for entries built by
   * prepareQuartzEntry.
   */
  @Override
  public Long addQuartzEntry( QuartzAuditTrailEntry entry )
  {
    getLicensedProductFeatures().checkFeatureBoolean( "General", "AuditTrail", true );
    return auditTrailDao.insertEntry( entry );
  }

  /**
   * Read methods check the feature through getLicenseRestrictions, while the add and purge methods
   * use getLicensedProductFeatures.
   */
  @Override
  public List<AuditTrailEntry> getAllEntries( TimePeriod fetchPeriod,
                                              Integer maxFetchSize, String filterQuery )
  {
    // check audit trail feature
    getLicenseRestrictions().checkFeatureBoolean( "General", "AuditTrail", true );

    // The DAO already receives fetchPeriod and maxFetchSize; its list is then reordered in place
    // rather than copied.
    List<AuditTrailEntry> resultList = auditTrailDao.getAllEntries( fetchPeriod,
                                                                    maxFetchSize );

    // An empty collection is added, so this call only orders resultList with ENTRY_COMPARATOR and
    // limits it to maxFetchSize. It works on the list the DAO returned, modifying it in place.
    CommonUtils.addAndSortAndCut( resultList, Collections.emptyList(), ENTRY_COMPARATOR,
                                  maxFetchSize );

    return resultList;
  }

  /**
   * Merges two sources into one list: general entries whose target object is this connection,
   * followed by the entries of the connection's Quartz scheduler. Each source is limited by
   * maxFetchSize before the merge, and the merged list is cut again after it.
   */
  @Override
  public List<AuditTrailEntry> getEntriesForSchedulerConnection( SchedulerConnection connection,
                                                                 TimePeriod fetchPeriod,
                                                                 Integer maxFetchSize, String filterQuery )
  {
    // check audit trail feature
    getLicenseRestrictions().checkFeatureBoolean( "General", "AuditTrail", true );

    // create the result list
    List<AuditTrailEntry> resultList = new ArrayList<AuditTrailEntry>();

    // retrieve and append scheduler connection entries
    List<GeneralAuditTrailEntry> generalEntries = auditTrailDao.getGeneralEntriesForTargetObject( AuditTrailEntryCategory.GENERAL_CONNECTION,
                                                                                                  connection.getId().toString(),
                                                                                                  fetchPeriod, maxFetchSize );
    // Seeds the empty result with the general connection entries. The connection must already have
    // an id, because its string form is the target-object key passed to the DAO.
    CommonUtils.addAndSortAndCut( resultList, generalEntries, ENTRY_COMPARATOR, maxFetchSize );

    // if scheduler type is Quartz
    if ( connection.getSchedulerType() == SchedulerType.QUARTZ )
    {
      // retrieve and append Quartz audit trail entries
      List<QuartzAuditTrailEntry> quartzEntries = getQuartzEntriesForScheduler( connection.getSchedulerObjectName(),
                                                                                fetchPeriod,
                                                                                maxFetchSize, filterQuery );

      // Merging the second capped source and cutting again keeps at most maxFetchSize entries
      // overall. For example, with a limit of 50 and 50 entries from each source, only the 50
      // newest of the 100 remain.
      CommonUtils.addAndSortAndCut( resultList, quartzEntries, ENTRY_COMPARATOR, maxFetchSize );
    }
    else
    {
      // unsupported scheduler type
      throw new ServiceException( "Unsupported scheduler type: " + connection.getSchedulerType() );
    }

    // Only Quartz connections reach this point. Any other scheduler type throws ServiceException
    // after the general entries have already been fetched.
    return resultList;
  }

  /**
   * Follows the same fetch-then-order pattern as getAllEntries, with the DAO restricting the query
   * to the given user id.
   */
  @Override
  public List<AuditTrailEntry> getEntriesForUser( Long userId, TimePeriod fetchPeriod,
                                                  Integer maxFetchSize, String filterQuery )
  {
    // check audit trail feature
    getLicenseRestrictions().checkFeatureBoolean( "General", "AuditTrail", true );

    List<AuditTrailEntry> resultList = auditTrailDao.getEntriesForUser( userId, fetchPeriod,
                                                                        maxFetchSize );

    // As in getAllEntries, nothing is added here; the call orders and limits the DAO's list in
    // place.
    CommonUtils.addAndSortAndCut( resultList, Collections.emptyList(), ENTRY_COMPARATOR,
                                  maxFetchSize );

    return resultList;
  }

  /**
   * Returns the DAO list as it is, with no ENTRY_COMPARATOR pass and no second cut, so order and
   * size are whatever the DAO applies. fetchRelated is passed through unchanged.
   */
  @Override
  public List<QuartzAuditTrailEntry> getQuartzEntriesForJob( String schedulerObjectName,
                                                             String jobGroupName,
                                                             String jobName,
                                                             TimePeriod fetchPeriod,
                                                             Integer maxFetchSize,
                                                             boolean fetchRelated,
                                                             String filterQuery )
  {
    // check audit trail feature
    getLicenseRestrictions().checkFeatureBoolean( "General", "AuditTrail", true );

    List<QuartzAuditTrailEntry> result = auditTrailDao.getQuartzEntriesForJob( schedulerObjectName,
                                                                               jobGroupName, jobName,
                                                                               fetchPeriod, maxFetchSize,
                                                                               fetchRelated );
    return result;
  }

  /**
   * Returns the DAO result for one job group directly; the order is left to the DAO.
   */
  @Override
  public List<QuartzAuditTrailEntry> getQuartzEntriesForJobGroup( String schedulerObjectName,
                                                                  String jobGroupName,
                                                                  TimePeriod fetchPeriod,
                                                                  Integer maxFetchSize, String filterQuery )
  {
    // check audit trail feature
    getLicenseRestrictions().checkFeatureBoolean( "General", "AuditTrail", true );

    List<QuartzAuditTrailEntry> result = auditTrailDao.getQuartzEntriesForJobGroup( schedulerObjectName,
                                                                                    jobGroupName, fetchPeriod,
                                                                                    maxFetchSize );
    return result;
  }

  /**
   * getEntriesForSchedulerConnection also calls this method, so the feature check runs twice on
   * that path. The list is not re-sorted here; it is sorted only when it is merged there.
   */
  @Override
  public List<QuartzAuditTrailEntry> getQuartzEntriesForScheduler( String schedulerObjectName,
                                                                   TimePeriod fetchPeriod,
                                                                   Integer maxFetchSize, String filterQuery )
  {
    // check audit trail feature
    getLicenseRestrictions().checkFeatureBoolean( "General", "AuditTrail", true );

    List<QuartzAuditTrailEntry> result = auditTrailDao.getQuartzEntriesForScheduler( schedulerObjectName,
                                                                                     fetchPeriod,
                                                                                     maxFetchSize );
    return result;
  }

  /**
   * Copies the DAO result into a new list through addAndSortAndCut, so the caller receives a fresh
   * list ordered by ENTRY_COMPARATOR and limited to maxFetchSize, whatever order the DAO used.
   */
  @Override
  public List<QuartzAuditTrailEntry> getQuartzEntriesForTargetObject( String schedulerObjectName,
                                                                      AuditTrailEntryCategory category,
                                                                      String targetObjectId,
                                                                      TimePeriod fetchPeriod,
                                                                      Integer maxFetchSize,
                                                                      String filterQuery )
  {
    // check audit trail feature
    getLicenseRestrictions().checkFeatureBoolean( "General", "AuditTrail", true );

    // create the result list
    List<QuartzAuditTrailEntry> resultList = new ArrayList<QuartzAuditTrailEntry>();

    List<QuartzAuditTrailEntry> quartzEntries = auditTrailDao.getQuartzEntriesForTargetObject( schedulerObjectName,
                                                                                               category,
                                                                                               targetObjectId,
                                                                                               fetchPeriod,
                                                                                               maxFetchSize );

    CommonUtils.addAndSortAndCut( resultList, quartzEntries, ENTRY_COMPARATOR, maxFetchSize );

    return resultList;
  }

  /**
   * Passes the trigger group and name straight to the DAO in the same way as
   * getQuartzEntriesForJob; fetchRelated is forwarded unchanged.
   */
  @Override
  public List<QuartzAuditTrailEntry> getQuartzEntriesForTrigger( String schedulerObjectName,
                                                                 String triggerGroupName,
                                                                 String triggerName,
                                                                 TimePeriod fetchPeriod,
                                                                 Integer maxFetchSize,
                                                                 boolean fetchRelated,
                                                                 String filterQuery )
  {
    // check audit trail feature
    getLicenseRestrictions().checkFeatureBoolean( "General", "AuditTrail", true );

    List<QuartzAuditTrailEntry> result = auditTrailDao.getQuartzEntriesForTrigger( schedulerObjectName,
                                                                                   triggerGroupName, triggerName,
                                                                                   fetchPeriod, maxFetchSize,
                                                                                   fetchRelated );
    return result;
  }

  /**
   * Passes the query for all entries of one trigger group through to the DAO; the order is left to
   * the DAO.
   */
  @Override
  public List<QuartzAuditTrailEntry> getQuartzEntriesForTriggerGroup( String schedulerObjectName,
                                                                      String triggerGroupName,
                                                                      TimePeriod fetchPeriod,
                                                                      Integer maxFetchSize,
                                                                      String filterQuery )
  {
    // check audit trail feature
    getLicenseRestrictions().checkFeatureBoolean( "General", "AuditTrail", true );

    List<QuartzAuditTrailEntry> result = auditTrailDao.getQuartzEntriesForTriggerGroup( schedulerObjectName,
                                                                                        triggerGroupName, fetchPeriod,
                                                                                        maxFetchSize );
    return result;
  }

  /**
   * Builds an entry without saving it; nothing here touches the DAO, so a separate call such as
   * addGeneralEntry is needed to persist it. createdAt comes from Calendar.getInstance, so it uses
   * the default time zone and locale. Session fields are copied from CurrentUser whether or not
   * anyone is signed in.
   */
  @Override
  public GeneralAuditTrailEntry prepareGeneralEntry( AuditTrailEntryCategory category, AuditTrailEntryType type )
  {
    // The profile is read before the authentication check but only dereferenced inside it, so it
    // is used only for authenticated sessions.
    UserProfile currentUserProfile = CurrentUser.getUserProfile();

    GeneralAuditTrailEntry auditTrailEntry = new GeneralAuditTrailEntry()
      .withCreatedAt( Calendar.getInstance() )
      .withSessionToken( CurrentUser.getSessionToken() )
      .withSessionOrigin( CurrentUser.getSessionOrigin() )
      .withSessionLocalHost( CurrentUser.getSessionLocalHost() )
      .withSessionHttpServerHost( CurrentUser.getSessionHttpServerHost() )
      .withSessionHttpClientHost( CurrentUser.getSessionHttpClientHost() )
      .withCategory( category )
      .withType( type )
      .withIndexed( false );

    // Entries for anonymous callers keep userId, externalUserId and username unset; only
    // authenticated sessions are attributed to a user.
    if ( CurrentUser.isAuthenticated() )
    {
      auditTrailEntry.withUserId( currentUserProfile.getUserId() )
                     .withExternalUserId( currentUserProfile.getExternalUserId() )
                     .withUsername( currentUserProfile.getUsername() );
    }

    return auditTrailEntry;
  }

  /**
   * Mirrors prepareGeneralEntry for a QuartzAuditTrailEntry, setting the same fields from
   * CurrentUser in the same way.
   */
  @Override
  public QuartzAuditTrailEntry prepareQuartzEntry( AuditTrailEntryCategory category, AuditTrailEntryType type )
  {
    UserProfile currentUserProfile = CurrentUser.getUserProfile();

    QuartzAuditTrailEntry auditTrailEntry = new QuartzAuditTrailEntry()
      .withCreatedAt( Calendar.getInstance() )
      .withSessionToken( CurrentUser.getSessionToken() )
      .withSessionOrigin( CurrentUser.getSessionOrigin() )
      .withSessionLocalHost( CurrentUser.getSessionLocalHost() )
      .withSessionHttpServerHost( CurrentUser.getSessionHttpServerHost() )
      .withSessionHttpClientHost( CurrentUser.getSessionHttpClientHost() )
      .withCategory( category )
      .withType( type )
      .withIndexed( false );

    // Applies the same attribution rule as the general entry: user fields are filled only for
    // authenticated sessions.
    if ( CurrentUser.isAuthenticated() )
    {
      auditTrailEntry.withUserId( currentUserProfile.getUserId() )
                     .withExternalUserId( currentUserProfile.getExternalUserId() )
                     .withUsername( currentUserProfile.getUsername() );
    }

    return auditTrailEntry;
  }

  /**
   * Hands the cutoff date and the batch limit to the DAO after the feature check and returns the
   * Integer the DAO reports.
   */
  @Override
  public Integer purgeOldEntries( Calendar olderThanDate, Integer maxBatchSize )
  {
    getLicensedProductFeatures().checkFeatureBoolean( "General", "AuditTrail", true );
    return auditTrailDao.purgeOldEntries( olderThanDate, maxBatchSize );
  }

  /**
   * Config entries are converted without a timestamp format and without masking, and the resulting
   * JsonDataMap is written as it is.
   */
  @Override
  @SuppressWarnings( "unchecked" )
  public String serializeAuditedApplicationConfig( Collection<ApplicationConfigEntry> entries )
  {
    JsonDataMap jsonDataMap = jsonDataMapConverterService.convertConfigEntryList( entries );
    return SelnoTecJsonSerializer.INSTANCE.serializeObject( jsonDataMap );
  }

  /**
   * Dispatches on the runtime class of domainObject: the first matching instanceof branch wins,
   * and any class not listed throws ServiceException. A null input returns null before the config
   * service or the converter is called.
   */
  @Override
  public <T extends DomainModel> String serializeAuditedDomainObject( T domainObject )
  {
    if ( domainObject == null )
    {
      return null;
    }

    // A new SimpleDateFormat is created on each call because that class is not thread-safe. The
    // pattern produces millisecond timestamps with a numeric zone offset such as +0100.
    DateFormat timestampFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault() );

    // set the time zone on the timestamp format; this is needed for the correct representation of date/time
    // attributes in the resulting JSON structure
    TimeZone timeZone = applicationConfigService.getTimeZone( "timeZone" );
    timestampFormat.setTimeZone( timeZone );

    // Holds either a single JsonDataMap or, for QuartzJobDataMap, a list of them; both are passed
    // to the same serializer call at the end.
    @SuppressWarnings( "unchecked" )
    Object resultObject;

    if ( domainObject instanceof User )
    {
      User user = ( (User) domainObject );
      JsonDataMap jsonDataMap = jsonDataMapConverterService.convertUser( user, timestampFormat );

      // mask the security-related (sensitive) attributes' values
      maskSecuritySensitiveAttributeValues( jsonDataMap );

      // remove user's permission and group attributes and replace with transformed user's permissions and groups
      // in order to make the user's permission set and group membership easier to understand
      jsonDataMap.remove( "permissionIds" );
      // Permission ids are replaced by sorted permission names, so two snapshots of the same user
      // list their permissions in the same order whatever the collection's iteration order.
      jsonDataMap.put( "permissions", transformAuditedUserPermissions( user.getUserPermission() ) );
      jsonDataMap.remove( "groupIds" );
      // Group ids become sorted group names, read from the group of each UserGroup.
      jsonDataMap.put( "groups", transformAuditedUserGroups( user.getUserGroup() ) );

      // remove internal attributes
      jsonDataMap.remove( "createdAt" );
      jsonDataMap.remove( "updatedAt" );

      resultObject = jsonDataMap;
    }
    else if ( domainObject instanceof Group )
    {
      Group group = ( (Group) domainObject );
      // Unlike the User and SchedulerConnection maps, a group map is not passed through masking.
      JsonDataMap jsonDataMap = jsonDataMapConverterService.convertGroup( group, timestampFormat );

      // remove group's permission and user attributes and replace with transformed group's permissions and users
      // in order to make the group's permission set and membership easier to understand
      jsonDataMap.remove( "permissionIds" );
      jsonDataMap.put( "permissions", transformAuditedGroupPermissions( group.getGroupPermission() ) );
      jsonDataMap.remove( "userIds" );
      // Members are listed by username, taken from the user of each UserGroup and sorted.
      jsonDataMap.put( "users", transformAuditedGroupMembers( group.getUserGroup() ) );

      // remove internal attributes
      jsonDataMap.remove( "createdAt" );
      jsonDataMap.remove( "updatedAt" );

      resultObject = jsonDataMap;
    }
    else if ( domainObject instanceof ConnectionFolder )
    {
      ConnectionFolder folder = ( (ConnectionFolder) domainObject );
      // The folder converter takes no timestamp format, and the folder map keeps every attribute
      // the converter emits.
      JsonDataMap jsonDataMap = jsonDataMapConverterService.convertConnectionFolder( folder );

      resultObject = jsonDataMap;
    }
    else if ( domainObject instanceof SchedulerConnection )
    {
      SchedulerConnection connection = ( (SchedulerConnection) domainObject );
      // Connection maps are masked, so any key in maskedAttributes is hidden before serialization,
      // including keys in nested maps.
      JsonDataMap jsonDataMap = jsonDataMapConverterService.convertConnection( connection, timestampFormat );

      // mask the security-related (sensitive) attributes' values
      maskSecuritySensitiveAttributeValues( jsonDataMap );

      // remove internal attributes
      jsonDataMap.remove( "createdAt" );
      jsonDataMap.remove( "updatedAt" );

      resultObject = jsonDataMap;
    }
    else if ( domainObject instanceof MessageChannelProfileFolder )
    {
      MessageChannelProfileFolder folder = ( (MessageChannelProfileFolder) domainObject );
      JsonDataMap jsonDataMap = jsonDataMapConverterService.convertMessageChannelProfileFolder( folder );

      resultObject = jsonDataMap;
    }
    else if ( domainObject instanceof MessageChannelProfile )
    {
      MessageChannelProfile profile = ( (MessageChannelProfile) domainObject );
      // Profile maps are masked but, unlike connections, keep createdAt and updatedAt if the
      // converter emits them.
      JsonDataMap jsonDataMap = jsonDataMapConverterService.convertMessageChannelProfile( profile );

      // mask the security-related (sensitive) attributes' values
      maskSecuritySensitiveAttributeValues( jsonDataMap );

      resultObject = jsonDataMap;
    }
    else if ( domainObject instanceof QuartzJobDataMap )
    {
      QuartzJobDataMap quartzJobDataMap = ( (QuartzJobDataMap) domainObject );
      // This converter returns a list, so the result serializes as a JSON array rather than an
      // object.
      List<JsonDataMap> jsonDataMap = jsonDataMapConverterService.convertQuartzJobDataMap( quartzJobDataMap );

      resultObject = jsonDataMap;
    }
    else if ( domainObject instanceof QuartzJobDetail )
    {
      QuartzJobDetail quartzJobDetail = ( (QuartzJobDetail) domainObject );
      JsonDataMap jsonDataMap = jsonDataMapConverterService.convertQuartzJobDetail( quartzJobDetail,
                                                                                    timestampFormat );

      // remove attributes with values relative to the current point of time
      jsonDataMap.remove( "nextFireTime" );
      jsonDataMap.remove( "monitoringUrl" );
      jsonDataMap.remove( "execHealthIndicatorValues" );

      resultObject = jsonDataMap;
    }
    else if ( domainObject instanceof QuartzTrigger )
    {
      QuartzTrigger quartzTrigger = ( (QuartzTrigger) domainObject );
      JsonDataMap jsonDataMap = jsonDataMapConverterService.convertQuartzTrigger( quartzTrigger,
                                                                                  timestampFormat );

      // remove trigger group state
      JsonDataMap jsonGroup = (JsonDataMap) jsonDataMap.get( "group" );
      // The converted trigger must contain a "group" entry. A missing entry leaves jsonGroup null
      // and this line throws NullPointerException, and a value of any other type fails the cast
      // just above.
      jsonGroup.remove( "state" );

      // remove attributes with values relative to the current point of time
      jsonDataMap.remove( "state" );
      jsonDataMap.remove( "previousFireTime" );
      jsonDataMap.remove( "nextFireTime" );
      jsonDataMap.remove( "mergedJobDataMap" );
      jsonDataMap.remove( "monitoringUrl" );
      jsonDataMap.remove( "execHealthIndicatorValues" );

      resultObject = jsonDataMap;
    }
    else if ( domainObject instanceof QuartzExecNotificationRule )
    {
      QuartzExecNotificationRule rule = ( (QuartzExecNotificationRule) domainObject );
      // Passes null as the second converter argument; only the rule and the timestamp format are
      // supplied.
      JsonDataMap jsonDataMap = jsonDataMapConverterService.convertQuartzExecNotificationRule( rule, null, timestampFormat );

      // remove internal attributes
      jsonDataMap.remove( "createdAt" );
      jsonDataMap.remove( "updatedAt" );

      resultObject = jsonDataMap;
    }
    else if ( domainObject instanceof QuartzJobChain )
    {
      QuartzJobChain jobChain = ( (QuartzJobChain) domainObject );
      JsonDataMap jsonDataMap = jsonDataMapConverterService.convertQuartzJobChain( jobChain, timestampFormat );

      // remove internal attributes
      jsonDataMap.remove( "createdAt" );
      jsonDataMap.remove( "updatedAt" );

      resultObject = jsonDataMap;
    }
    else
    {
      // Reached for any other DomainModel subtype; the object's toString goes into the exception
      // message.
      throw new ServiceException( "Unrecognized domain object: " + domainObject );
    }

    // resultObject is null here only if a converter returned null, in which case the method
    // returns null instead of serializing.
    return ( resultObject == null ? null : SelnoTecJsonSerializer.INSTANCE.serializeObject( resultObject ) );
  }

  @Override
  public String serializeAuditedGroupMembers( Collection<UserGroup> userGroups )
  {
    // Reuses the helper from the Group branch, so a standalone member list serializes exactly like
    // the "users" attribute of a group snapshot.
    List<String> transformedGroupMembers = transformAuditedGroupMembers( userGroups );
    return SelnoTecJsonSerializer.INSTANCE.serializeObject( transformedGroupMembers );
  }

  @Override
  public String serializeAuditedGroupPermissions( Collection<GroupPermission> groupPermissions )
  {
    // Produces the same sorted names as the "permissions" attribute of a group snapshot.
    List<String> transformedGroupPermissions = transformAuditedGroupPermissions( groupPermissions );
    return SelnoTecJsonSerializer.INSTANCE.serializeObject( transformedGroupPermissions );
  }

  @Override
  public String serializeAuditedUserGroups( Collection<UserGroup> userGroups )
  {
    // Produces the same sorted group names as the "groups" attribute of a user snapshot.
    List<String> transformedUserGroups = transformAuditedUserGroups( userGroups );
    return SelnoTecJsonSerializer.INSTANCE.serializeObject( transformedUserGroups );
  }

  @Override
  public String serializeAuditedUserPermissions( Collection<UserPermission> userPermissions )
  {
    // Produces the same sorted names as the "permissions" attribute of a user snapshot.
    List<String> transformedUserPermissions = transformAuditedUserPermissions( userPermissions );
    return SelnoTecJsonSerializer.INSTANCE.serializeObject( transformedUserPermissions );
  }

  @Required
  public void setApplicationConfigService( IApplicationConfigService applicationConfigService )
  {
    this.applicationConfigService = applicationConfigService;
  }

  /**
   * The DAO is used by every add, get and purge method; none of them guard against it being unset.
   */
  @Required
  public void setAuditTrailDao( AuditTrailDao auditTrailDao )
  {
    this.auditTrailDao = auditTrailDao;
  }

  /**
   * Used by serializeAuditedApplicationConfig and by every branch of serializeAuditedDomainObject.
   */
  @Required
  public void setJsonDataMapConverterService( IJsonDataMapConverterService jsonDataMapConverterService )
  {
    this.jsonDataMapConverterService = jsonDataMapConverterService;
  }

  /**
   * The set reference is stored and consulted on each masking pass, so an empty set masks nothing,
   * while a null set fails on the first contains call.
   */
  @Required
  public void setMaskedAttributes( Set<String> maskedAttributes )
  {
    this.maskedAttributes = maskedAttributes;
  }

  /**
   * Recursively traverses the specified object map and replaces the values of all map entries with keys contained
   * in the list of attribute names configured via the {@link #setMaskedAttributes(java.util.Set) maskedAttributes}
   * property with the {@code "«hidden»"} string. This is an internal implementation method and is used to mask
   * the value of security-sensitive attributes when serializing domain objects {@link #serializeAuditedDomainObject(com.selnotec.domain.model.DomainModel) into JSON}.
   *
   * @param objectMap The root object map.
   */
  private void maskSecuritySensitiveAttributeValues( Map<String, Object> objectMap )
  {
    // put is only ever called with a key that is already present, so the map's set of keys stays
    // the same during the loop.
    for ( Map.Entry<String, Object> entry : objectMap.entrySet() )
    {
      String key = entry.getKey();
      // The same set is checked at every level, so a listed key is hidden in the root map and in
      // every nested map alike. Only Map values are descended into; maps held inside a List are
      // not visited.
      if ( maskedAttributes.contains( key ) )
      {
        objectMap.put( key, "«hidden»" );
      }

      // if the attribute's value is a Map
      if ( entry.getValue() instanceof Map )
      {
        // recursively mask the values of the nested object map
        maskSecuritySensitiveAttributeValues( (Map) entry.getValue() );
      }
    }
  }

  /**
   * Transforms the audited group members to a more compact form and returns a sorted list of usernames.
   *
   * @param userGroups Group members.
   *
   * @return List of usernames.
   */
  private List<String> transformAuditedGroupMembers( Collection<UserGroup> userGroups )
  {
    // The list is presized to the input. A null collection throws NullPointerException at size(),
    // and an empty one yields an empty list.
    List<String> result = new ArrayList<String>( userGroups.size() );
    for ( UserGroup userGroup : userGroups )
    {
      // Each UserGroup must have a user; duplicate usernames are kept.
      result.add( userGroup.getUser().getUsername() );
    }

    // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
    Collections.sort( result );
    return result;
  }

  /**
   * Transforms the audited group permissions to a more compact form and returns a sorted list of permission names.
   *
   * @param groupPermissions Group permissions.
   *
   * @return List of permission names.
   */
  private List<String> transformAuditedGroupPermissions( Collection<GroupPermission> groupPermissions )
  {
    // The list is presized to the input; a null collection throws NullPointerException here.
    List<String> result = new ArrayList<String>( groupPermissions.size() );
    for ( GroupPermission groupPermission : groupPermissions )
    {
      // Each permission is rendered to text by PermissionConverter; duplicates are kept.
      result.add( PermissionConverter.INSTANCE.toString( groupPermission.getPermission() ) );
    }

    // Sorting makes the output independent of the order in which groupPermissions is iterated.
    Collections.sort( result );
    return result;
  }

  /**
   * Transforms the audited user groups to a more compact form and returns a sorted list of group names.
   *
   * @param userGroups User groups.
   *
   * @return List of group names.
   */
  private List<String> transformAuditedUserGroups( Collection<UserGroup> userGroups )
  {
    // The list is presized to the input; an empty collection yields an empty list.
    List<String> result = new ArrayList<String>( userGroups.size() );
    for ( UserGroup userGroup : userGroups )
    {
      // Each UserGroup must have a group; the group's name is used, not its id.
      result.add( userGroup.getGroup().getName() );
    }

    // Sorts the names with the same case-sensitive natural order as the other helpers.
    Collections.sort( result );
    return result;
  }

  /**
   * Transforms the audited user permissions to a more compact form and returns a sorted list of permission names.
   *
   * @param userPermissions User permissions.
   *
   * @return List of permission names.
   */
  private List<String> transformAuditedUserPermissions( Collection<UserPermission> userPermissions )
  {
    // The list is presized to the input; a null collection throws NullPointerException here.
    List<String> result = new ArrayList<String>( userPermissions.size() );
    for ( UserPermission userPermission : userPermissions )
    {
      // Each permission is rendered by the same converter as group permissions, so user and group
      // snapshots name permissions identically.
      result.add( PermissionConverter.INSTANCE.toString( userPermission.getPermission() ) );
    }

    // Sorting gives a stable order, so unchanged permission sets serialize to identical JSON.
    Collections.sort( result );
    return result;
  }
}
