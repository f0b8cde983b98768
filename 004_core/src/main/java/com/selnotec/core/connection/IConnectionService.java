package com.selnotec.core.connection;

import com.selnotec.core.IService;
import com.selnotec.domain.model.connection.ClusterConnection;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.ConnectionFolder;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;

import java.util.List;
import java.util.Locale;

import javax.management.ObjectName;

/**
 * The connection service.
 *
 */
public interface IConnectionService
  extends IService
{
  /**
   * String counterpart of the Long CONNECTION_TREE_ROOT_FOLDER_ID below, declared separately
   * because the two have different types. Like every interface field it is implicitly public,
   * static and final, so implementations and callers share this single value.
   */
  String CONNECTION_TREE_ROOT_ID = "root";

  /**
   * The well known ID of the connection tree root folder.
   */
  Long CONNECTION_TREE_ROOT_FOLDER_ID = 1L;

  /**
   * Set to <code>true</code> to eagerly initialize all connection tree folders.
   */
  boolean EAGER_INITIALIZE_FOLDERS = false;

  /**
   * Retrieves the root folder.
   *
   * @return the root folder.
   */
  ConnectionFolder getRoot();

  /**
   * Retrieves the folder with the specified ID.
   *
   * @param folderId the folder ID.
   * @return the folder with the specified ID.
   */
  ConnectionFolder getFolder( Long folderId );

  /**
   * Returns the tree of {@link ConnectionFolder} objects.
   * <p>
   * The top most folder is the root folder.
   *
   * @param locale the locale to use to calculate virtual folder names.
   * @return the tree of {@link ConnectionFolder} objects.
   */
  ConnectionFolder getRootTree( Locale locale );

  /**
   * Returns the tree of {@link ConnectionFolder} objects with the specified root folder.
   *
   * @param rootFolderId the ID of the root folder.
   * @param locale       the locale to use to calculate virtual folder names.
   * @return the tree of {@link ConnectionFolder} objects with the specified root folder.
   */
  ConnectionFolder getFolderTree( Long rootFolderId, Locale locale );

  /**
   * Returns the parent folder of the folder with the specified ID.
   *
   * @param folderId the ID of the folder whose parent is returned.
   * @return the parent folder.
   */
  ConnectionFolder getFolderParent( Long folderId );

  /**
   * Returns the parent folder of the connection with the specified ID.
   *
   * @param connId the ID of the connection whose parent is returned.
   * @return the parent folder.
   */
  ConnectionFolder getConnectionParent( Long connId );

  /**
   * Adds a new folder as a child of an existing folder.
   *
   * @param parentId   the parent folder ID.
   * @param folderName the name of the new child folder.
   * @return the ID of the new child folder.
   */
  Long addFolder( Long parentId, String folderName );

  /**
   * Renames an existing folder.
   *
   * @param folderId   the ID of the folder that gets renamed.
   * @param folderName the new name of the folder.
   */
  void renameFolder( Long folderId, String folderName );

  /**
   * Removes an existing folder.
   *
   * @param folderId the ID of the folder to be removed.
   * @see #folderContainsFolder(Long, String, Long[])
   * @see #folderContainsConnection(Long, String, Long[])
   */
  void removeFolder( Long folderId );

  /**
   * Moves an existing folder to a new parent.
   *
   * @param folderId    the ID of the folder that gets moved.
   * @param newParentId the ID of the new parent.
   */
  void moveFolder( Long folderId, Long newParentId );

  /**
   * Returns the connection with the specified ID.
   *
   * @param connId the connection ID.
   * @return the connection with the specified ID.
   */
  <T extends Connection> T getConnection( Long connId );

  /**
   * Returns all available connection objects.
   *
   * @return all available connection objects.
   */
  <T extends Connection> List<T> getAllConnections();

  /**
   * Returns a fully qualified connection path, i.e. /Production/InternationalBranch/CRMJobs.
   * The Production and InternationalBranch values correspond to folder names, whereas the CRMJobs
   * value corresponds to the connection name.
   *
   * @param connId the connection ID.
   * @return a fully qualified connection path of the connection with the specified ID.
   */
  String getConnectionPath( Long connId );

  /**
   * Determines if a folder with the specified name exists under the folder with the specified ID.
   *
   * @param folderId  the ID of the parent folder.
   * @param name      the folder name.
   * @param exceptIds the IDs of the objects to exempt from the search.
   * @return <code>true</code> if the folder with the specified name exists under the folder with the specified ID,
   * <code>false</code> otherwise.
   */
  boolean folderContainsFolder( Long folderId, String name, Long... exceptIds );

  /**
   * Determines if a connection with the specified name exists under the folder with the specified ID.
   *
   * @param folderId  the ID of the parent folder.
   * @param name      the connection name.
   * @param exceptIds the IDs of the objects to exempt from the search.
   * @return <code>true</code> if the connection with the specified name exists under the folder with the specified ID,
   * <code>false</code> otherwise.
   */
  boolean folderContainsConnection( Long folderId, String name, Long... exceptIds );

  /**
   * Returns all connections whose remote JMX configuration matches the specified remote JMX configuration.
   *
   * @param remoteJmxConfig the remote JMX configuration.
   * @param schedulerName   the object name of the underlying Quartz Scheduler.
   * @param <T>             the connection object type.
   * @return all connections whose remote JMX configuration matches the specified remote JMX configuration.
   */
  <T extends Connection> List<T> getMatchingConnections( RemoteJmxService remoteJmxConfig, ObjectName schedulerName );

  /**
   * Adds a new connection. Returns the ID of the newly added connection.
   *
   * @param folderId the ID of the folder to which the connection is being added.
   * @param conn     the new connection.
   * @param <T>      the connection object type.
   * @return the ID of the newly added connection.
   */
  <T extends Connection> Long addConnection( Long folderId, T conn );

  /**
   * Updates a {@link SchedulerConnection}. The {@link SchedulerConnection#getId() connId}
   * property value must be set on the {@code conn} argument.
   *
   * @param conn the new connection settings.
   */
  void updateSchedulerConnection( SchedulerConnection conn );

  /**
   * Updates a {@link ClusterConnection}. The {@link ClusterConnection#getId() connId}
   * property value must be set on the {@code conn} argument.
   *
   * @param conn the new connection settings.
   */
  void updateClusterConnection( ClusterConnection conn );

  /**
   * Removes an existing connection.
   *
   * @param connId the connection ID to remove.
   */
  void removeConnection( Long connId );

  /**
   * Moves an existing connection to the new parent folder.
   *
   * @param connId      the ID of the connection to be moved.
   * @param newParentId the ID of the new parent folder.
   */
  void moveConnection( Long connId, Long newParentId );

  /**
   * Returns <code>true</code> if the system can establish a connection to the remote server for the given
   * configuration.
   *
   * @param remoteJmxConfig the remote server JMX configuration.
   * @return <code>true</code> if the system can establish a connection to the remote server for the given
   * configuration.
   */
  boolean canConnect( RemoteJmxService remoteJmxConfig );
}
