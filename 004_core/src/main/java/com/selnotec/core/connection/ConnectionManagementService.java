/*
 * Manages a tree of connection folders and the scheduler connections they hold, stored through
 * ConnectionDao, and talks to remote schedulers over JMX. Methods that change data first check IDs
 * and that sibling names are unique. They then read the licensed "General"/"AuditTrail" feature
 * flag, make the change, and record an audit entry with before and after details when the flag is
 * on. Adding, updating and deleting connections, and deleting folders, end by calling
 * agentDataSyncService.syncConnections(). Paths are built by walking parent links up to
 * ROOT_FOLDER_ID, and the start, stop and pause operations walk a sorted folder tree and collect
 * one result per connection.
 */
package com.selnotec.core.connection;

import com.selnotec.agent.api.mbean.DataSynchronizationMBean;
import com.selnotec.common.CommonUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.core.system.sync.IAgentDataSyncService;
import com.selnotec.dao.connection.ConnectionDao;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.common.Result;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.connection.ClusterConnection;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.ConnectionFolder;
import com.selnotec.domain.model.connection.ConnectionOperationResult;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.system.DataSynchronizationResult;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.support.connection.ClusterConnectionMBeanTypeSupport;
import com.selnotec.jmx_connector.support.connection.SchedulerConnectionMBeanTypeSupport;
import com.selnotec.jmx_connector.support.system.DataSynchronizationResultMBeanTypeSupport;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.management.JMX;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * <code>IConnectionManagementService</code> implementation.
 */
public class ConnectionManagementService
    extends AbstractService
    implements IConnectionManagementService
{
    /**
     * Used only by canConnect, to log failed connection attempts at debug level.
     */
    private static final Logger log = LoggerFactory.getLogger( ConnectionManagementService.class );

    /**
     * Triggered at the end of the add, update and delete operations so the current connection set
     * is pushed out after the DAO writes.
     */
    private IAgentDataSyncService agentDataSyncService;
    private IAuditTrailService auditTrailService;
    /**
     * Supplies the start, stop and pause operations for scheduler connections, and the JMX service
     * URL shown in canConnect's debug message.
     */
    private ICommonSchedulerService commonSchedulerService;
    /**
     * Keeps a connection's config entries apart from the connection row; addConnection and
     * updateSchedulerConnection write entries through it rather than through the DAO.
     */
    private IConnectionConfigService connectionConfigService;
    private ConnectionDao connectionDao;
    /**
     * Object name of the remote MBean that synchronizeConnections builds its proxy for.
     */
    private ObjectName dataSynchronizationMBeanName;
    /**
     * Timeout given to JmxConnection.forRemoteService whenever canConnect or
     * synchronizeConnections opens a connection; its unit is whatever that factory expects.
     */
    private long jmxConnectTimeout;

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends Connection> Long addConnection( Long folderId, T connection )
    {
        // Looked up first so a missing folder fails here, and so the folder object is at hand for
        // linking the new connection to it below.
        ConnectionFolder folder = getFolder( folderId );

        if ( folder == null )
        {
            throw new ServiceException( "Folder with ID: " + folderId + " not found." );
        }

        // Names must be unique among the connections directly inside the folder; the comparison is
        // exact String equality, so "Prod" and "prod" can coexist.
        if ( folderContainsConnection( folderId, connection.getName() ) )
        {
            throw new ServiceException( "Folder ID: " + folderId + " already contains a " +
                                        "connection with name: " + connection.getName() );
        }

        // Only scheduler connections can be added: clusters and any other subtype are rejected
        // before anything is written, and a scheduler connection must carry a parseable JMX object
        // name.
        if ( connection instanceof SchedulerConnection )
        {
            SchedulerConnection schedulerConnection = (SchedulerConnection) connection;

            // For scheduler connections, check the scheduler object name is a valid JMX ObjectName.
            checkValidSchedulerObjectName( schedulerConnection );
        }
        else if ( connection instanceof ClusterConnection )
        {
            throw new ServiceException( "Cluster connections are not currently supported." );
        }
        else
        {
            throw new ServiceException( "Unexpected connection type: " + connection.getClass().getName() );
        }

        // Read once before the change so the same audit decision applies to every step of this
        // call.
        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General",
                                                                                        "AuditTrail" );

        // Both sides of the parent relation are set on the in-memory objects before the insert.
        connection.setFolder( folder );
        folder.getConnection().add( connection );

        // The entries are copied before clearing, because clear() empties the connection's own
        // list; the connection is inserted without them, and the copy is then written through the
        // config service against the inserted connection.
        List<ConnectionConfigEntry> configEntries = new ArrayList<>( connection.getConfigEntry() );
        connection.getConfigEntry().clear();

        // The ID assigned here is also the value this method returns.
        Long connectionId = connectionDao.insertConnection( connection );

        connectionConfigService.updateEntries( configEntries, connection );

        if ( updateAuditTrail )
        {
            // Reloaded by ID so the audit record is built from the stored state, including the
            // config entries just written.
            SchedulerConnection addedConnection = getConnection( connectionId );

            // Add entries have no before details; the after details are the serialized reloaded
            // connection and its full path.
            auditTrailService.addGeneralEntry(
                auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_CONNECTION,
                                                       AuditTrailEntryType.CONNECTION_ADD )
                    .withTargetObjectId( addedConnection.getId().toString() )
                    .withTargetObjectName( addedConnection.getName() )
                    .withTargetObjectPath( getConnectionPath( addedConnection.getId() ) )
                    .withBeforeDetails( null )
                    .withAfterDetails(
                        auditTrailService.serializeAuditedDomainObject( addedConnection )
                    )
            );
        }

        // Runs whether or not auditing is on, after both the DAO insert and the config write have
        // completed.
        agentDataSyncService.syncConnections();

        return connectionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long addFolder( Long parentFolderId, String folderName )
    {
        // folderContainsFolder also throws when the parent folder does not exist, so a bad parent
        // ID fails here, before any insert.
        if ( folderContainsFolder( parentFolderId, folderName ) )
        {
            throw new ServiceException( "Parent folder ID: " + parentFolderId + " already contains a " +
                                        "folder with name: " + folderName );
        }

        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General",
                                                                                        "AuditTrail" );

        // The DAO creates the folder under the given parent and returns its new ID, which is
        // returned to the caller.
        Long folderId = connectionDao.insertFolder( parentFolderId, folderName );

        if ( updateAuditTrail )
        {
            // Reloaded so the audit entry carries the stored name, ID and computed path of the new
            // folder.
            ConnectionFolder addedFolder = getFolder( folderId );

            auditTrailService.addGeneralEntry(
                auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_CONNECTION,
                                                       AuditTrailEntryType.CONNECTION_FLD_ADD )
                    .withTargetObjectId( addedFolder.getId().toString() )
                    .withTargetObjectName( addedFolder.getName() )
                    .withTargetObjectPath( getFolderPath( addedFolder.getId() ) )
                    .withBeforeDetails( null )
                    .withAfterDetails(
                        auditTrailService.serializeAuditedDomainObject( addedFolder )
                    )
            );
        }

        return folderId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canConnect( RemoteJmxService remoteJmxService )
    {
        // A fresh connection per probe; the finally block closes it on both the success and the
        // failure path.
        JmxConnection jmxConnection = JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );

        try
        {
            // Opening the connection is the whole test; the returned connection object is not
            // used.
            jmxConnection.getConnection();
            return true;
        }
        catch ( Exception e )
        {
            // Any exception, not just I/O failures, counts as "cannot connect"; the cause is only
            // logged at debug level and the caller just receives false.
            log.debug( "Cannot establish JMX connection to: " +
                       commonSchedulerService.getJmxServiceUrl( remoteJmxService ), e );

            return false;
        }
        finally
        {
            jmxConnection.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteConnection( Long connectionId )
    {
        // Loaded before deletion because the audit entry needs its ID, name and serialized
        // snapshot after the DAO call.
        Connection connection = getConnection( connectionId );

        if ( connection == null )
        {
            throw new ServiceException( "Connection with ID: " + connectionId + " not found." );
        }

        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General",
                                                                                        "AuditTrail" );

        // Stays null when auditing is off, since nothing reads it then.
        String connectionPath = null;

        if ( updateAuditTrail )
        {
            // Remember the connection path before the connection is deleted.
            connectionPath = getConnectionPath( connection.getId() );
        }

        // The path was captured above because getConnectionPath loads the connection by ID and
        // walks its folder chain, which must happen while the connection is still stored.
        connectionDao.deleteConnection( connectionId );

        if ( updateAuditTrail )
        {
            // Before details hold the snapshot of the object loaded at the start; after details
            // are null for a delete.
            auditTrailService.addGeneralEntry(
                auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_CONNECTION,
                                                       AuditTrailEntryType.CONNECTION_DELETE )
                    .withTargetObjectId( connection.getId().toString() )
                    .withTargetObjectName( connection.getName() )
                    .withTargetObjectPath( connectionPath )
                    .withBeforeDetails(
                        auditTrailService.serializeAuditedDomainObject( connection )
                    )
                    .withAfterDetails( null )
            );
        }

        agentDataSyncService.syncConnections();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteFolder( Long folderId )
    {
        // The root is rejected before any lookup, so it can never reach the DAO delete.
        if ( ROOT_FOLDER_ID.equals( folderId ) )
        {
            throw new ServiceException( "Root folder cannot be deleted." );
        }

        // Read from the DAO directly; the object is kept for the audit entry written after
        // deletion.
        ConnectionFolder folder = connectionDao.getFolder( folderId );

        if ( folder == null )
        {
            throw new ServiceException( "Folder with ID: " + folderId + " not found." );
        }

        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General",
                                                                                        "AuditTrail" );

        String folderPath = null;

        // getFolderPath loads the folder by ID, so it must run before the DAO delete.
        if ( updateAuditTrail )
        {
            // Remember the folder path before the folder is deleted.
            folderPath = getFolderPath( folder.getId() );
        }

        connectionDao.deleteFolder( folderId );

        if ( updateAuditTrail )
        {
            // ID, name and snapshot come from the folder object loaded before the delete, and the
            // path from the earlier capture.
            auditTrailService.addGeneralEntry(
                auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_CONNECTION,
                                                       AuditTrailEntryType.CONNECTION_FLD_DELETE )
                    .withTargetObjectId( folder.getId().toString() )
                    .withTargetObjectName( folder.getName() )
                    .withTargetObjectPath( folderPath )
                    .withBeforeDetails(
                        auditTrailService.serializeAuditedDomainObject( folder )
                    )
                    .withAfterDetails( null )
            );
        }

        // Agents are resynchronized after a folder delete too, as with connection changes.
        agentDataSyncService.syncConnections();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean folderContainsConnection( Long folderId,
                                             String connectionName,
                                             Long... ignoreConnectionIds )
    {
        // A missing folder raises an exception instead of returning false, so callers need no
        // separate existence check.
        ConnectionFolder folder = getFolder( folderId );

        if ( folder == null )
        {
            throw new ServiceException( "Folder with ID: " + folderId + " not found." );
        }

        // The varargs list names connections to skip; updateSchedulerConnection passes the
        // connection's own ID so keeping its current name is not a clash. With no extra arguments
        // the array is empty and nothing is skipped.
        Set<Long> ignoredConnectionIdsSet = new HashSet<>();

        // Java allows an explicit null for a varargs array, so that case is guarded before
        // building the set.
        if ( ignoreConnectionIds != null )
        {
            ignoredConnectionIdsSet.addAll( Arrays.asList( ignoreConnectionIds ) );
        }

        // Only the folder's direct connections are checked, not those in sub-folders; the first
        // match returns true. Example: connections 4 "a" and 7 "b"; asking for "a" while ignoring
        // 4 gives false, asking for "b" gives true.
        for ( Connection connection : folder.getConnection() )
        {
            if ( !ignoredConnectionIdsSet.contains( connection.getId() ) &&
                 connection.getName().equals( connectionName ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean folderContainsFolder( Long folderId,
                                         String folderName,
                                         Long... ignoreFolderIds )
    {
        // Same lookup and exception rule as folderContainsConnection, applied to child folders.
        ConnectionFolder folder = getFolder( folderId );

        if ( folder == null )
        {
            throw new ServiceException( "Folder with ID: " + folderId + " not found." );
        }

        // renameFolder passes the folder's own ID here, so a folder never clashes with itself.
        Set<Long> ignoredFolderIdsSet = new HashSet<>();
        
        if ( ignoreFolderIds != null )
        {
            ignoredFolderIdsSet.addAll( Arrays.asList( ignoreFolderIds ) );
        }

        // Only immediate child folders are compared, by exact name equality; deeper descendants
        // with the same name are allowed.
        for ( ConnectionFolder childFolder : folder.getChildrenFolder() )
        {
            if ( !ignoredFolderIdsSet.contains( childFolder.getId() ) &&
                 childFolder.getName().equals( folderName ) )
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public <T extends Connection> List<T> getAllConnections()
    {
        // Unchecked: the DAO's list is returned as List<T> for whatever T the caller infers,
        // though elements may be of any Connection subtype.
        return connectionDao.getAllConnections();
    }

    @Override
    public Collection<RemoteJmxService> getAllRemoteJmxServices()
    {
        // A set, so a remote service used by several connections or cluster members appears once,
        // as decided by RemoteJmxService equality.
        Set<RemoteJmxService> remoteJmxServices = new HashSet<>();

        for ( Connection connection : getAllConnections() )
        {
            if ( connection instanceof SchedulerConnection )
            {
                SchedulerConnection schedulerConnection = (SchedulerConnection) connection;

                remoteJmxServices.add( schedulerConnection.getRemoteJmxService() );
            }
            else if ( connection instanceof ClusterConnection )
            {
                // A cluster connection contributes the remote service of each of its member
                // scheduler connections.
                ClusterConnection clusterConnection = (ClusterConnection) connection;

                for ( SchedulerConnection schedulerConnection : clusterConnection.getMember() )
                {
                    remoteJmxServices.add( schedulerConnection.getRemoteJmxService() );
                }
            }
            else
            {
                // Any other subtype aborts the whole collection instead of being skipped.
                throw new ServiceException( "Unexpected connection type: " + connection.getClass().getName() );
            }
        }

        return remoteJmxServices;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public <T extends Connection> T getConnection( Long connectionId )
    {
        // Unchecked cast: because of erasure a caller asking for the wrong subtype gets a
        // ClassCastException where it uses the result, not here. Unknown IDs return whatever the
        // DAO returns, which callers here test for null.
        return ( T ) connectionDao.getConnection( connectionId );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectionFolder getConnectionParent( Long connectionId )
    {
        // Unknown IDs raise an exception rather than returning null.
        Connection connection = connectionDao.getConnection( connectionId );

        if ( connection == null )
        {
            throw new ServiceException( "Connection with ID: " + connectionId + " not found." );
        }

        ConnectionFolder parentFolder = connection.getFolder();

        // The DAO initializes the parent folder before it is handed back to the caller.
        connectionDao.initialize( parentFolder );

        return parentFolder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getConnectionPath( Long connectionId )
    {
        // Expects an existing connection whose folder chain reaches ROOT_FOLDER_ID; the root's own
        // name is never part of the path.
        Connection connection = getConnection( connectionId );

        // Components are collected leaf first and then reversed. Example: connection "prod" in
        // folder "eu" under the root gives [prod, eu], reversed to [eu, prod], printed "/eu/prod".
        List<String> pathComponents = new ArrayList<>();

        pathComponents.add( connection.getName() );

        ConnectionFolder folder = connection.getFolder();

        // The walk stops at the root, recognised by its ID, not by a null parent.
        while ( !ROOT_FOLDER_ID.equals( folder.getId() ) )
        {
            pathComponents.add( folder.getName() );
            folder = folder.getParentFolder();
        }

        Collections.reverse( pathComponents );

        StringBuilder path = new StringBuilder( "/" );

        // A separator is added only between components, so the path has a leading slash and no
        // trailing one.
        for ( int i = 0; i < pathComponents.size(); i++ )
        {
            path.append( pathComponents.get( i ) );

            if ( i < pathComponents.size() - 1 )
            {
                path.append( '/' );
            }
        }

        return path.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectionFolder getFolder( Long folderId )
    {
        return connectionDao.getFolder( folderId );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectionFolder getFolderParent( Long folderId )
    {
        ConnectionFolder folder = connectionDao.getFolder( folderId );

        if ( folder == null )
        {
            throw new ServiceException( "Folder with ID: " + folderId + " not found." );
        }

        return folder.getParentFolder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFolderPath( Long folderId )
    {
        // Same construction as getConnectionPath but starting at the folder itself. Example:
        // folder "b" under "a" under the root gives "/a/b"; the root itself gives an empty list
        // and the path "/".
        ConnectionFolder folder = getFolder( folderId );

        List<String> pathComponents = new ArrayList<>();

        while ( !ROOT_FOLDER_ID.equals( folder.getId() ) )
        {
            pathComponents.add( folder.getName() );
            folder = folder.getParentFolder();
        }

        Collections.reverse( pathComponents );

        StringBuilder path = new StringBuilder( "/" );

        for ( int i = 0; i < pathComponents.size(); i++ )
        {
            path.append( pathComponents.get( i ) );

            if ( i < pathComponents.size() - 1 )
            {
                path.append( '/' );
            }
        }

        return path.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectionFolder getFolderTree( Long folderId, Locale locale )
    {
        // Unknown IDs fail before any sorting takes place.
        ConnectionFolder folder = getFolder( folderId );

        if ( folder == null )
        {
            throw new ServiceException( "Folder with ID: " + folderId + " not found." );
        }

        // Sorting starts at the top of the tree, not at the requested folder, so every folder
        // reachable from that top is reordered in place. The requested folder, which lies inside
        // that tree, is returned with its subtree already ordered.
        ConnectionFolder rootFolder = getRootFolder( folder );

        sortFoldersAndConnections( rootFolder, locale );

        return folder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends Connection> List<T> getMatchingConnections( RemoteJmxService remoteJmxService,
                                                                  ObjectName objectName )
    {
        // Recursively traverse all sub-folders of the root connection folder looking for
        // connections with remote JMX connection properties matching the specified remote JMX connections
        // properties.

        return findMatchingConnections( remoteJmxService, objectName, getRoot() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectionFolder getRoot()
    {
        // The root folder is found by the fixed ROOT_FOLDER_ID.
        return getFolder( ROOT_FOLDER_ID );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectionFolder getRootTree( Locale locale )
    {
        // getFolderTree for the root, so the returned folder is also the top from which sorting
        // started.
        return getFolderTree( ROOT_FOLDER_ID, locale );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void moveConnection( Long connectionId, Long targetFolderId )
    {
        // Checks run in this order: the connection exists, the target exists, the target is not
        // the current folder, and the target has no connection with the same name.
        Connection connection = connectionDao.getConnection( connectionId );

        if ( connection == null )
        {
            throw new ServiceException( "Connection with ID: " + connectionId + " not found." );
        }

        ConnectionFolder targetFolder = connectionDao.getFolder( targetFolderId );

        if ( targetFolder == null )
        {
            throw new ServiceException( "Target folder with ID: " + targetFolderId + " not found." );
        }

        // Moving to the folder the connection is already in is rejected rather than treated as a
        // no-op.
        if ( targetFolderId.equals( connection.getFolder().getId() ) )
        {
            throw new ServiceException( "Cannot move connection with ID: " + connectionId +
                                        " to target folder with ID: " + targetFolderId + " because " +
                                        "the connection is already present in the target folder." );
        }

        if ( folderContainsConnection( targetFolderId, connection.getName() ) )
        {
            throw new ServiceException( "Target folder with ID: " + targetFolderId + " already contains a " +
                                        "connection with name: " + connection.getName() );
        }

        // Unlike the other mutators, the path below is computed whether or not auditing is on.
        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General",
                                                                                        "AuditTrail" );

        // Remember the connection path before the connection is moved.
        String connectionPath = getConnectionPath( connection.getId() );

        // The path captured above still reflects the old folder; it is used as both the target
        // path and the before details of the audit entry.
        ConnectionFolder parentFolder = connection.getFolder();

        // Remove the connection from its parent folder. We will re-add it to the target folder.
        Iterator<Connection> iter = parentFolder.getConnection().iterator();

        // The connection is removed from the old folder's list by ID rather than object identity;
        // the break ends the loop at the first match.
        while ( iter.hasNext() )
        {
            if ( iter.next().getId().equals( connectionId ) )
            {
                iter.remove();
                break;
            }
        }

        // Set the connection's parent to the target folder.
        connection.setFolder( targetFolder );
        // Both sides of the link are updated, so later path walks and tree reads see the new
        // parent.
        targetFolder.getConnection().add( connection );

        // After details are recomputed from the new parent chain, e.g. "/old/conn" before becomes
        // "/new/conn" after.
        if ( updateAuditTrail )
        {
            auditTrailService.addGeneralEntry(
                auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_CONNECTION,
                                                       AuditTrailEntryType.CONNECTION_MOVE )
                    .withTargetObjectId( connection.getId().toString() )
                    .withTargetObjectName( connection.getName() )
                    .withTargetObjectPath( connectionPath )
                    .withBeforeDetails( connectionPath )
                    .withAfterDetails( getConnectionPath( connection.getId() ) )
            );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void moveFolder( Long folderId, Long targetFolderId )
    {
        // The root cannot be moved; checked before any lookup.
        if ( ROOT_FOLDER_ID.equals( folderId ) )
        {
            throw new ServiceException( "Root folder cannot be moved." );
        }

        ConnectionFolder folder = connectionDao.getFolder( folderId );

        if ( folder == null )
        {
            throw new ServiceException( "Folder with ID: " + folderId + " not found." );
        }

        ConnectionFolder targetFolder = connectionDao.getFolder( targetFolderId );

        if ( targetFolder == null )
        {
            throw new ServiceException( "Target folder with ID: " + targetFolderId + " not found." );
        }

        // Moving a folder into itself is caught here; the ancestor walk below covers deeper
        // descendants.
        if ( folderId.equals( targetFolderId ) )
        {
            throw new ServiceException( "Cannot move folder with ID: " + folderId + " to itself." );
        }

        // A folder cannot be moved into one of its own descendant folders.
        for ( ConnectionFolder ancestor = targetFolder.getParentFolder(); ancestor != null;
              ancestor = ancestor.getParentFolder() )
        {
            // The walk starts at the target's parent and climbs until a folder has no parent.
            // Example: moving 5 into 9, where 9's parent is 7 and 7's parent is 5, reaches 5 and
            // throws.
            if ( folderId.equals( ancestor.getId() ) )
            {
                throw new ServiceException( "Cannot move folder with ID: " + folderId +
                                            " to its own sub-folder with ID: " + targetFolderId );
            }
        }

        // Moving a folder to its current parent is rejected rather than treated as a no-op.
        if ( targetFolderId.equals( folder.getParentFolder().getId() ) )
        {
            throw new ServiceException( "Cannot move folder with ID: " + folderId +
                                        " to target folder with ID: " + targetFolderId +
                                        " because the folder is already present in the target folder." );
        }

        // Names must stay unique among the target's child folders.
        if ( folderContainsFolder( targetFolderId, folder.getName() ) )
        {
            // The target folder already contains a sub-folder with the same name.
            throw new ServiceException( "Target folder with ID: " + targetFolderId + " already contains a folder " +
                                        "with name: " + folder.getName() );
        }

        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General",
                                                                                        "AuditTrail" );

        // The old parent is kept so the folder can be removed from its list of children below.
        ConnectionFolder sourceFolder = folder.getParentFolder();

        // Remember the folder path before the folder is moved.
        String folderPath = getFolderPath( folder.getId() );

        // Remove the folder from its parent folder. We will re-add it to the target folder.
        Iterator<ConnectionFolder> iter = sourceFolder.getChildrenFolder().iterator();

        // Removal is by ID, stopping at the first match.
        while ( iter.hasNext() )
        {
            if ( iter.next().getId().equals( folderId ) )
            {
                iter.remove();
                break;
            }
        }

        // Set the folder's parent to the target folder.
        folder.setParentFolder( targetFolder );
        // Children hang off the folder object, so the whole subtree moves with it and every path
        // below it changes accordingly.
        targetFolder.getChildrenFolder().add( folder );

        // Before and after details are the folder's path before and after the move.
        if ( updateAuditTrail )
        {
            auditTrailService.addGeneralEntry(
                auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_CONNECTION,
                                                       AuditTrailEntryType.CONNECTION_FLD_MOVE )
                    .withTargetObjectId( folder.getId().toString() )
                    .withTargetObjectName( folder.getName() )
                    .withTargetObjectPath( folderPath )
                    .withBeforeDetails( folderPath )
                    .withAfterDetails( getFolderPath( folder.getId() ) )
            );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ConnectionOperationResult> pauseAllSchedulers( Long folderId, boolean recursive )
    {
        // Starts the recursion with a fresh list that the private overload fills and returns.
        return pauseAllSchedulers( folderId, recursive, new ArrayList<ConnectionOperationResult>() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void renameFolder( Long folderId, String folderName )
    {
        // The root cannot be renamed; checked before any lookup.
        if ( ROOT_FOLDER_ID.equals( folderId ) )
        {
            throw new ServiceException( "Root folder cannot be renamed." );
        }

        ConnectionFolder existingFolder = connectionDao.getFolder( folderId );

        if ( existingFolder == null )
        {
            throw new ServiceException( "Folder with ID: " + folderId + " not found." );
        }

        // getFolderParent repeats the lookup and existence check; when the folder has no parent
        // the sibling-name check is skipped.
        ConnectionFolder parentFolder = getFolderParent( folderId );

        // The folder's own ID is ignored, so renaming a folder to its current name passes.
        if ( parentFolder != null && folderContainsFolder( parentFolder.getId(), folderName, folderId ) )
        {
            // The parent folder already contains a sibling folder with the same name.
            throw new ServiceException( "Parent folder ID: " + parentFolder.getId() + " already contains a " +
                                        "folder with name: " + folderName );
        }

        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General",
                                                                                        "AuditTrail" );

        String auditFolderBeforeDetails = null;

        if ( updateAuditTrail )
        {
            // Taken before the DAO rename so the before details show the folder's state prior to
            // the change.
            auditFolderBeforeDetails = auditTrailService.serializeAuditedDomainObject( existingFolder );
        }

        connectionDao.renameFolder( folderId, folderName );

        if ( updateAuditTrail )
        {
            // Reloaded after the rename so the audit entry shows the new name and path.
            ConnectionFolder updatedFolder = getFolder( folderId );

            auditTrailService.addGeneralEntry(
                auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_CONNECTION,
                                                       AuditTrailEntryType.CONNECTION_FLD_UPDATE )
                    .withTargetObjectId( updatedFolder.getId().toString() )
                    .withTargetObjectName( updatedFolder.getName() )
                    .withTargetObjectPath( getFolderPath( updatedFolder.getId() ) )
                    .withBeforeDetails( null )
                    .withBeforeDetails( auditFolderBeforeDetails )
                    .withAfterDetails( auditTrailService.serializeAuditedDomainObject( updatedFolder ) )
            );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ConnectionOperationResult> startAllSchedulers( Long folderId, boolean recursive )
    {
        // Same as pauseAllSchedulers, but each scheduler is started.
        return startAllSchedulers( folderId, recursive, new ArrayList<ConnectionOperationResult>() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ConnectionOperationResult> stopAllSchedulers( Long folderId, boolean recursive )
    {
        // Same as pauseAllSchedulers, but each scheduler is stopped.
        return stopAllSchedulers( folderId, recursive, new ArrayList<ConnectionOperationResult>() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends Connection> DataSynchronizationResult synchronizeConnections( RemoteJmxService remoteJmxService,
                                                                                    List<T> connections )
    {
        // No catch block: failures while connecting or calling the MBean propagate to the caller
        // after the finally block closes the connection.
        JmxConnection jmxConnection = JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );

        try
        {
            // Prepare (create and configure) an MBean proxy.
            DataSynchronizationMBean dataSynchronizationMBean =
                JMX.newMBeanProxy( jmxConnection.getConnection(),
                                   dataSynchronizationMBeanName,
                                   DataSynchronizationMBean.class );

            // Filter out cluster connection elements.
            List<SchedulerConnection> schedulerConnections =
                CommonUtils.extractElementsWithType( connections, SchedulerConnection.class );

            // Scheduler connections are converted to open-type CompositeData so the MBean proxy
            // can carry them.
            CompositeData[] compositeSchedulerConnections =
                SchedulerConnectionMBeanTypeSupport.toCompositeDataArray( schedulerConnections );

            // Filter out scheduler connection elements.
            List<ClusterConnection> clusterConnections =
                CommonUtils.extractElementsWithType( connections, ClusterConnection.class );

            // Cluster connections are converted separately; the two arrays go to the agent
            // together in a single pushConnections call.
            CompositeData[] compositeClusterConnections =
                ClusterConnectionMBeanTypeSupport.toCompositeDataArray( clusterConnections );

            // Invoke the MBean operation via the MBean proxy passing it the connections.
            CompositeData compositeResult =
                dataSynchronizationMBean.pushConnections( compositeSchedulerConnections,
                                                          compositeClusterConnections );

            // Convert the composite data result to a DataSynchronizationResult object.
            return DataSynchronizationResultMBeanTypeSupport.fromCompositeData( compositeResult );
        }
        finally
        {
            jmxConnection.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateClusterConnection( ClusterConnection connection )
    {
        // For now, no cluster connections are supported.
        throw new ServiceException( "Cluster connections are not currently supported." );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateSchedulerConnection( SchedulerConnection connection )
    {
        // The stored connection is the one updated; the argument only supplies new values, and its
        // ID must already exist.
        Connection existingConnection = connectionDao.getConnection( connection.getId() );

        if ( existingConnection == null )
        {
            throw new ServiceException( "Connection with ID: " + connection.getId() + " not found." );
        }

        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General",
                                                                                        "AuditTrail" );

        String auditConnectionBeforeDetails = null;

        if ( updateAuditTrail )
        {
            // The snapshot is taken before fields are copied onto existingConnection below, so it
            // records the old values.
            auditConnectionBeforeDetails = auditTrailService.serializeAuditedDomainObject( existingConnection );
        }

        // The stored connection must also be a scheduler connection; any other stored type is
        // reported as a type mismatch.
        if ( existingConnection instanceof SchedulerConnection )
        {
            SchedulerConnection existingSchedulerConnection = (SchedulerConnection) existingConnection;

            // The connection's own ID is ignored so keeping the current name does not clash.
            Long parentFolderId = existingSchedulerConnection.getFolder().getId();

            // The clash check uses the stored connection's folder and ignores its own ID.
            if ( folderContainsConnection( parentFolderId, connection.getName(), existingSchedulerConnection.getId() ) )
            {
                throw new ServiceException( "Folder ID: " + parentFolderId + " already contains a " +
                                            "connection with name: " + connection.getName() );
            }

            // Only name, object name, scheduler type and remote JMX service are copied; the folder
            // and other stored fields stay as they were.
            existingSchedulerConnection.setName( connection.getName() );
            existingSchedulerConnection.setSchedulerObjectName( connection.getSchedulerObjectName() );
            existingSchedulerConnection.setSchedulerType( connection.getSchedulerType() );
            existingSchedulerConnection.setRemoteJmxService( connection.getRemoteJmxService() );

            // Config entries are written by connection ID before the connection itself is updated.
            connectionConfigService.updateEntries( connection.getConfigEntry(), existingSchedulerConnection.getId() );

            connectionDao.updateConnection( existingSchedulerConnection );

            if ( updateAuditTrail )
            {
                // Reloaded so the after details reflect what was stored.
                SchedulerConnection updatedSchedulerConnection = getConnection( connection.getId() );

                auditTrailService.addGeneralEntry(
                    auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_CONNECTION,
                                                           AuditTrailEntryType.CONNECTION_UPDATE )
                        .withTargetObjectId( updatedSchedulerConnection.getId().toString() )
                        .withTargetObjectName( updatedSchedulerConnection.getName() )
                        .withTargetObjectPath( getConnectionPath( updatedSchedulerConnection.getId() ) )
                        .withBeforeDetails( null )
                        .withBeforeDetails( auditConnectionBeforeDetails )
                        .withAfterDetails(
                            auditTrailService.serializeAuditedDomainObject( updatedSchedulerConnection )
                        )
                );
            }

            // Agents are resynchronized only when the update went through.
            agentDataSyncService.syncConnections();
        }
        else
        {
            throw new ServiceException( "Connection type mismatch, existing connection type: " +
                                        existingConnection.getClass().getName() + ", updated connection type: " +
                                        connection.getClass().getName() );
        }
    }

    /**
     * Checks whether the {@code objectName} contained in the connection is a valid JMX ObjectName.
     *
     * @param connection the connection to check.
     */
    private void checkValidSchedulerObjectName( SchedulerConnection connection )
    {
        // The ObjectName built here is discarded; only parsing matters. A
        // MalformedObjectNameException becomes a ServiceException that quotes the offending value.
        try
        {
            ObjectName.getInstance( connection.getSchedulerObjectName() );
        }
        catch ( MalformedObjectNameException e )
        {
            throw new ServiceException( "Invalid scheduler object name: " + connection.getSchedulerObjectName() );
        }
    }

    /**
     * Depth-first: matches in this folder come before matches found in its sub-folders.
     */
    private <T extends Connection> List<T> findMatchingConnections( RemoteJmxService remoteJmxService,
                                                                    ObjectName schedulerObjectName,
                                                                    ConnectionFolder folder )
    {
        List<T> result = new ArrayList<>();

        // Unchecked: the folder's connections are treated as List<T>; only scheduler connections
        // can match.
        for ( T con : (List<T>) folder.getConnection() )
        {
            if ( con instanceof SchedulerConnection )
            {
                SchedulerConnection schedulerConnection = (SchedulerConnection) con;

                // Object names are compared as strings, using the string form of the ObjectName
                // passed in.
                if ( schedulerConnection.getSchedulerObjectName().equals( schedulerObjectName.toString() ) )
                {
                    RemoteJmxService connectionJmxService = schedulerConnection.getRemoteJmxService();

                    String connectionHost;
                    Integer connectionPort;

                    // With no protocol set, host and port come from parsing the full service URL;
                    // otherwise they come from the separate host and port fields.
                    if ( connectionJmxService.getProtocol() == null )
                    {
                        try
                        {
                            JMXServiceURL connectionJmxServiceUrl = new JMXServiceURL( connectionJmxService.getServiceUrl() );

                            connectionHost = connectionJmxServiceUrl.getHost();
                            connectionPort = connectionJmxServiceUrl.getPort();
                        }
                        catch ( MalformedURLException e )
                        {
                            // A malformed URL leaves host and port null instead of failing the
                            // whole search.
                            connectionHost = null;
                            connectionPort = null;
                        }
                    }
                    else
                    {
                        connectionHost = connectionJmxService.getHost();
                        connectionPort = connectionJmxService.getPort();
                    }

                    String host;
                    Integer port;

                    // The searched-for service is resolved to host and port the same way.
                    if ( remoteJmxService.getProtocol() == null )
                    {
                        try
                        {
                            JMXServiceURL jmxServiceUrl = new JMXServiceURL( remoteJmxService.getServiceUrl() );

                            host = jmxServiceUrl.getHost();
                            port = jmxServiceUrl.getPort();
                        }
                        catch ( MalformedURLException e )
                        {
                            host = null;
                            port = null;
                        }
                    }
                    else
                    {
                        host = remoteJmxService.getHost();
                        port = remoteJmxService.getPort();
                    }

                    // Host and port must both be equal under CommonUtils.safeEquals. Example: one
                    // service given as a URL and the other as fields, both resolving to host "h"
                    // and port 1099, match.
                    if ( CommonUtils.safeEquals( host, connectionHost ) &&
                         CommonUtils.safeEquals( port, connectionPort ) )
                    {
                        result.add( con );
                    }
                }
            }
        }

        // Each child folder is searched recursively and its matches are appended.
        for ( ConnectionFolder fld : folder.getChildrenFolder() )
        {
            result.addAll( findMatchingConnections( remoteJmxService, schedulerObjectName, fld ) );
        }

        return result;
    }

    /**
     * Climbs parent links until a folder with no parent; the start folder is returned if it has
     * none.
     */
    private ConnectionFolder getRootFolder( ConnectionFolder folder )
    {
        ConnectionFolder rootFolder = folder;

        while ( rootFolder.getParentFolder() != null )
        {
            rootFolder = rootFolder.getParentFolder();
        }

        return rootFolder;
    }

    /**
     * Each call refetches the folder through getFolderTree with Locale.US, so connections are
     * processed in name order under a fixed locale whatever the caller's locale.
     */
    private List<ConnectionOperationResult> pauseAllSchedulers( Long folderId,
                                                                boolean recursive,
                                                                List<ConnectionOperationResult> resultList )
    {
        ConnectionFolder folder = getFolderTree( folderId, Locale.US );

        for ( Connection connection : folder.getConnection() )
        {
            // The path is computed before the operation, so it is reported even when the operation
            // fails.
            ConnectionOperationResult resultListItem =
                new ConnectionOperationResult().withConnectionId( connection.getId() )
                    .withConnectionName( connection.getName() )
                    .withConnectionPath( getConnectionPath( connection.getId() ) );

            try
            {
                if ( connection instanceof SchedulerConnection )
                {
                    SchedulerConnection schedulerConnection = (SchedulerConnection) connection;

                    commonSchedulerService.pauseScheduler( schedulerConnection );

                    resultListItem.withResult( Result.SUCCESS );
                }
                else
                {
                    // Non-scheduler connections are recorded as ERROR with this message rather
                    // than aborting the run.
                    throw new ServiceException( "Unsupported connection type: " + connection.getClass().getName() );
                }
            }
            catch ( Exception e )
            {
                // Any failure stays in that connection's result item; the loop continues with the
                // next connection.
                resultListItem.withResult( Result.ERROR )
                    .withResultDetail( e.getMessage() );
            }

            resultList.add( resultListItem );
        }

        // Sub-folders are visited in sorted order and append to the same list, so a folder's
        // results precede those of its sub-folders.
        if ( recursive )
        {
            for ( ConnectionFolder subfolder : folder.getChildrenFolder() )
            {
                pauseAllSchedulers( subfolder.getId(), true, resultList );
            }
        }

        return resultList;
    }

    /**
     * Sorts in place: child folders, then connections, both by name via CommonUtils.safeCompare
     * under the given locale.
     */
    private void sortFoldersAndConnections( ConnectionFolder startFolder, final Locale locale )
    {
        Collections.sort( startFolder.getChildrenFolder(), new Comparator<ConnectionFolder>()
        {
            @Override
            public int compare( ConnectionFolder f1, ConnectionFolder f2 )
            {
                return CommonUtils.safeCompare( f1.getName(), f2.getName(), locale );
            }
        } );

        Collections.sort( startFolder.getConnection(), new Comparator<Connection>()
        {
            @Override
            public int compare( Connection c1, Connection c2 )
            {
                return CommonUtils.safeCompare( c1.getName(), c2.getName(), locale );
            }
        } );

        // Recurses after this level is sorted, so every descendant's lists are ordered too.
        for ( ConnectionFolder childFolder : startFolder.getChildrenFolder() )
        {
            sortFoldersAndConnections( childFolder, locale );
        }
    }

    private List<ConnectionOperationResult> startAllSchedulers( Long folderId,
                                                                boolean recursive,
                                                                List<ConnectionOperationResult> resultList )
    {
        // Same flow as pauseAllSchedulers, with startScheduler as the operation.
        ConnectionFolder folder = getFolderTree( folderId, Locale.US );

        for ( Connection connection : folder.getConnection() )
        {
            ConnectionOperationResult resultListItem =
                new ConnectionOperationResult().withConnectionId( connection.getId() )
                    .withConnectionName( connection.getName() )
                    .withConnectionPath( getConnectionPath( connection.getId() ) );

            try
            {
                if ( connection instanceof SchedulerConnection )
                {
                    SchedulerConnection schedulerConnection = (SchedulerConnection) connection;

                    commonSchedulerService.startScheduler( schedulerConnection );

                    resultListItem.withResult( Result.SUCCESS );
                }
                else
                {
                    throw new ServiceException( "Unsupported connection type: " + connection.getClass().getName() );
                }
            }
            catch ( Exception e )
            {
                // Failures are recorded per connection and do not stop the remaining starts.
                resultListItem.withResult( Result.ERROR )
                    .withResultDetail( e.getMessage() );
            }

            resultList.add( resultListItem );
        }

        if ( recursive )
        {
            for ( ConnectionFolder subfolder : folder.getChildrenFolder() )
            {
                startAllSchedulers( subfolder.getId(), true, resultList );
            }
        }

        return resultList;
    }

    private List<ConnectionOperationResult> stopAllSchedulers( Long folderId,
                                                               boolean recursive,
                                                               List<ConnectionOperationResult> resultList )
    {
        // Same flow as pauseAllSchedulers, with stopScheduler as the operation.
        ConnectionFolder folder = getFolderTree( folderId, Locale.US );

        for ( Connection connection : folder.getConnection() )
        {
            ConnectionOperationResult resultListItem =
                new ConnectionOperationResult().withConnectionId( connection.getId() )
                    .withConnectionName( connection.getName() )
                    .withConnectionPath( getConnectionPath( connection.getId() ) );

            try
            {
                if ( connection instanceof SchedulerConnection )
                {
                    SchedulerConnection schedulerConnection = (SchedulerConnection) connection;

                    commonSchedulerService.stopScheduler( schedulerConnection );

                    resultListItem.withResult( Result.SUCCESS );
                }
                else
                {
                    throw new ServiceException( "Unsupported connection type: " + connection.getClass().getName() );
                }
            }
            catch ( Exception e )
            {
                // Failures are recorded per connection and do not stop the remaining stops.
                resultListItem.withResult( Result.ERROR )
                    .withResultDetail( e.getMessage() );
            }

            resultList.add( resultListItem );
        }

        if ( recursive )
        {
            for ( ConnectionFolder subfolder : folder.getChildrenFolder() )
            {
                stopAllSchedulers( subfolder.getId(), true, resultList );
            }
        }

        return resultList;
    }

    /**
     * @param agentDataSyncService agent data sync service to be set
     */
    @Required
    public void setAgentDataSyncService( IAgentDataSyncService agentDataSyncService )
    {
        // Like every setter here it is @Required, so Spring checks at wiring time that the
        // property is configured.
        this.agentDataSyncService = agentDataSyncService;
    }

    /**
     * @param auditTrailService audit trail service to be set
     */
    @Required
    public void setAuditTrailService( IAuditTrailService auditTrailService )
    {
        this.auditTrailService = auditTrailService;
    }

    /**
     * @param commonSchedulerService common scheduler service to set
     */
    @Required
    public void setCommonSchedulerService( ICommonSchedulerService commonSchedulerService )
    {
        this.commonSchedulerService = commonSchedulerService;
    }

    /**
     * @param connectionConfigService connection config service to be set.
     */
    @Required
    public void setConnectionConfigService( IConnectionConfigService connectionConfigService )
    {
        this.connectionConfigService = connectionConfigService;
    }

    /**
     * @param connectionDao connection DAO to be set.
     */
    @Required
    public void setConnectionDao( ConnectionDao connectionDao )
    {
        this.connectionDao = connectionDao;
    }

    /**
     * @param dataSynchronizationMBeanName data synchronization MBean name to set
     */
    @Required
    public void setDataSynchronizationMBeanName( ObjectName dataSynchronizationMBeanName )
    {
        // Target of the proxy in synchronizeConnections.
        this.dataSynchronizationMBeanName = dataSynchronizationMBeanName;
    }

    /**
     * @param jmxConnectTimeout the JMX connect timeout to set
     */
    @Required
    public void setJmxConnectTimeout( long jmxConnectTimeout )
    {
        // Applied to every JmxConnection opened by canConnect and synchronizeConnections.
        this.jmxConnectTimeout = jmxConnectTimeout;
    }
}
