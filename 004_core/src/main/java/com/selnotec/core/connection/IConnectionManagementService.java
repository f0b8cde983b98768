/*
 * Contract for managing a tree of folders holding connections, rooted at the folder with
 * ROOT_FOLDER_ID. It covers adding, moving, renaming and deleting folders and connections, and
 * building paths and trees for a locale. It also covers JMX services that connections are matched
 * and synchronized against, and starting, pausing or stopping schedulers under a folder.
 */
package com.selnotec.core.connection;

import com.selnotec.core.IService;
import com.selnotec.domain.model.connection.ClusterConnection;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.ConnectionFolder;
import com.selnotec.domain.model.connection.ConnectionOperationResult;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.system.DataSynchronizationResult;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.management.ObjectName;

public interface IConnectionManagementService extends IService
{
  /**
   * Interface fields are implicitly public static final, so implementations and callers share this
   * root ID.
   */
  Long ROOT_FOLDER_ID = 1L;

  String ROOT_NODE_ID = "root";


  <T extends Connection> Long addConnection( Long parentFolderId, T connection );

  Long addFolder( Long parentFolderId, String name );

  boolean canConnect( RemoteJmxService remoteJmxService );

  void deleteConnection( Long connectionId );

  void deleteFolder( Long folderId );

  /**
   * The varargs exclusion list may be empty. Connections whose IDs are listed are left out of the
   * name check.
   */
  boolean folderContainsConnection( Long folderId, String name, Long... excludedConnectionIds );

  /**
   * As with connections, folders with the listed IDs are left out of the name check.
   */
  boolean folderContainsFolder( Long folderId, String name, Long... excludedFolderIds );

  <T extends Connection> List<T> getAllConnections();

  Collection<RemoteJmxService> getAllRemoteJmxServices();

  <T extends Connection> T getConnection( Long connectionId );

  ConnectionFolder getConnectionParent( Long connectionId );

  String getConnectionPath( Long connectionId );

  ConnectionFolder getFolder( Long folderId );

  ConnectionFolder getFolderParent( Long folderId );

  String getFolderPath( Long folderId );

  ConnectionFolder getFolderTree( Long folderId, Locale locale );

  <T extends Connection> List<T> getMatchingConnections( RemoteJmxService remoteJmxService, ObjectName objectName );

  ConnectionFolder getRoot();

  ConnectionFolder getRootTree( Locale locale );

  void moveConnection( Long connectionId, Long targetFolderId );

  void moveFolder( Long folderId, Long targetFolderId );

  /**
   * The recursive flag decides whether subfolders are included. The result holds one
   * ConnectionOperationResult element per outcome, not a single status.
   */
  List<ConnectionOperationResult> pauseAllSchedulers( Long folderId, boolean recursive );

  void renameFolder( Long folderId, String name );

  List<ConnectionOperationResult> startAllSchedulers( Long folderId, boolean recursive );

  List<ConnectionOperationResult> stopAllSchedulers( Long folderId, boolean recursive );

  <T extends Connection> DataSynchronizationResult synchronizeConnections( RemoteJmxService remoteJmxService,
                                                                           List<T> connections );

  void updateClusterConnection( ClusterConnection clusterConnection );

  void updateSchedulerConnection( SchedulerConnection schedulerConnection );
}
