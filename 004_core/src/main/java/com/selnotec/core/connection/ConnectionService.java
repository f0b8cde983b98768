/*
 * Manages a tree of connection folders and the connections inside them, using ConnectionDao for
 * lookups, inserts, renames and deletes. Moves of folders and connections are done by relinking
 * the loaded objects' parent and child collections; neither move method calls connectionDao once
 * it has loaded them. Tree reads sort the whole tree that holds the requested folder by
 * locale-aware name before returning. Scheduler connections can be found by object name plus host
 * and port, which come either from explicit fields or from a parsed JMX service URL. canConnect
 * tests reachability by opening and closing a JMX connection with the configured timeout.
 */
package com.selnotec.core.connection;

import com.selnotec.common.CommonUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.core.util.JmxUtils;
import com.selnotec.dao.connection.ConnectionDao;
import com.selnotec.domain.model.connection.ClusterConnection;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.ConnectionFolder;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.jmx_connector.JmxConnection;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.management.ObjectName;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class ConnectionService
    extends AbstractService
    implements IConnectionService
{
  private static final Logger log = LoggerFactory.getLogger(ConnectionService.class);

  /**
   * Passed unchanged to JmxUtils.createJmxConnection in canConnect.
   */
  private long jmxConnectTimeout;
  /**
   * Only used in canConnect, to render the scheduler JMX service URL in the debug message when a
   * connection attempt fails.
   */
  private ICommonSchedulerService commonSchedulerService;
  /**
   * Fills in default values for config entries when a connection is added or a scheduler
   * connection is updated.
   */
  private IConnectionConfigService connectionConfigService;
  private ConnectionDao connectionDao;

  @Required
  public void setJmxConnectTimeout(long jmxConnectTimeout)
  {
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  @Required
  public void setCommonSchedulerService(ICommonSchedulerService commonSchedulerService)
  {
    this.commonSchedulerService = commonSchedulerService;
  }

  @Required
  public void setConnectionConfigService(IConnectionConfigService connectionConfigService)
  {
    this.connectionConfigService = connectionConfigService;
  }

  @Required
  public void setConnectionDao(ConnectionDao connectionDao)
  {
    this.connectionDao = connectionDao;
  }

  @Override
  public ConnectionFolder getRoot()
  {
    return getFolder(IConnectionService.CONNECTION_TREE_ROOT_FOLDER_ID);
  }

  @Override
  public ConnectionFolder getFolder(Long folderId)
  {
    return connectionDao.getFolder(folderId);
  }

  @Override
  public ConnectionFolder getRootTree(Locale locale)
  {
    return getFolderTree(IConnectionService.CONNECTION_TREE_ROOT_FOLDER_ID, locale);
  }

  /**
   * Sorting starts at the top of the folder's tree rather than at the folder itself, so ancestors
   * and siblings are reordered too. The requested folder is returned with its own subtree already
   * sorted. The DAO result is not null-checked first, so an unknown folderId fails inside
   * getRootFolder.
   */
  @Override
  public ConnectionFolder getFolderTree(Long folderId, Locale locale)
  {
    ConnectionFolder folder = getFolder(folderId);
    ConnectionFolder rootFolder = getRootFolder(folder);

    sortFoldersAndConnections(rootFolder, locale);

    return folder;
  }

  @Override
  public ConnectionFolder getFolderParent(Long folderId)
  {
    ConnectionFolder folder = connectionDao.getFolder(folderId);

    if (folder == null)
    {
      throw new ServiceException("Folder with ID: " + folderId + " not found.");
    }

    return folder.getParentFolder();
  }

  @Override
  public ConnectionFolder getConnectionParent(Long connectionId)
  {
    Connection connection = connectionDao.getConnection(connectionId);

    if (connection == null)
    {
      throw new ServiceException("Connection with ID: " + connectionId + " not found.");
    }

    return connection.getFolder();
  }

  @Override
  public Long addFolder(Long parentFolderId, String folderName)
  {
    return connectionDao.insertFolder(parentFolderId, folderName);
  }

  @Override
  public void renameFolder(Long folderId, String folderName)
  {
    // The root is fixed by its well-known ID, so it is kept out of rename, remove and move.
    if (CONNECTION_TREE_ROOT_FOLDER_ID.equals(folderId))
    {
      throw new ServiceException("Root folder cannot be renamed.");
    }

    connectionDao.renameFolder(folderId, folderName);
  }

  @Override
  public void removeFolder(Long folderId)
  {
    if (CONNECTION_TREE_ROOT_FOLDER_ID.equals(folderId))
    {
      throw new ServiceException("Root folder cannot be removed.");
    }

    connectionDao.deleteFolder(folderId);
  }

  @Override
  public void moveFolder(Long folderId, Long targetFolderId)
  {
    if (CONNECTION_TREE_ROOT_FOLDER_ID.equals(folderId))
    {
      throw new ServiceException("Root folder cannot be moved.");
    }

    ConnectionFolder folder = connectionDao.getFolder(folderId);

    if (folder == null)
    {
      throw new ServiceException("Folder with ID: " + folderId + " not found.");
    }

    ConnectionFolder targetFolder = connectionDao.getFolder(targetFolderId);

    if (targetFolder == null)
    {
      throw new ServiceException("Target folder with ID: " + targetFolderId + " not found.");
    }

    // Walks from the target up through its parents. If folderId turns up, the target is the folder
    // itself or one of its descendants, and moving would make a cycle. Example: moving folder 5
    // into folder 8 whose parent is 5 reaches 5 on the second step and throws.
    for (ConnectionFolder ancestor = targetFolder; ancestor != null; ancestor = ancestor.getParentFolder())
    {
      if (folderId.equals(ancestor.getId()))
      {
        throw new ServiceException("Folder with ID: " + folderId + " cannot be moved into itself or its subfolder.");
      }
    }

    ConnectionFolder parentFolder = folder.getParentFolder();

    // Matches on ID, not object identity, and stops after the first hit, so only one entry is
    // taken out of the old parent's children.
    Iterator<ConnectionFolder> iter = parentFolder.getChildrenFolder().iterator();

    while (iter.hasNext())
    {
      if (iter.next().getId().equals(folderId))
      {
        iter.remove();
        break;
      }
    }

    // Both ends of the link are updated so the parent pointer and the target's children list
    // agree.
    folder.setParentFolder(targetFolder);
    targetFolder.getChildrenFolder().add(folder);
  }

  @Override
  public <T extends Connection> T getConnection(Long connectionId)
  {
    // Unchecked cast to the caller's chosen T. A connection of another subtype surfaces as a
    // ClassCastException where the caller uses the result.
    return (T) connectionDao.getConnection(connectionId);
  }

  @Override
  public <T extends Connection> List<T> getAllConnections()
  {
    return connectionDao.getAllConnections();
  }

  /**
   * Collects names from the connection upward and then reverses them, leaving out the root
   * folder's own name. Example: connection "prod" in folder "eu" directly under root gives
   * components ["prod", "eu"] and returns "/eu/prod"; a connection stored directly in root gives
   * "/prod".
   */
  @Override
  public String getConnectionPath(Long connectionId)
  {
    Connection connection = getConnection(connectionId);

    List<String> pathComponents = new ArrayList<String>();
    pathComponents.add(connection.getName());

    ConnectionFolder folder = connection.getFolder();

    // Relies on every parent chain reaching the root ID. A chain that ends before it would leave
    // folder null and throw.
    while (!CONNECTION_TREE_ROOT_FOLDER_ID.equals(folder.getId()))
    {
      pathComponents.add(folder.getName());
      folder = folder.getParentFolder();
    }

    StringBuilder path = new StringBuilder();

    for (int i = pathComponents.size() - 1; i >= 0; i--)
    {
      path.append('/').append(pathComponents.get(i));
    }

    return path.toString();
  }

  /**
   * Looks only at direct child folders, with a case-sensitive exact name match. Passing a folder's
   * own ID in ignoreFolderIds lets it keep its current name without counting as a clash.
   */
  @Override
  public boolean folderContainsFolder(Long folderId, String folderName, Long... ignoreFolderIds)
  {
    ConnectionFolder folder = getFolder(folderId);

    if (folder == null)
    {
      throw new ServiceException("Folder with ID: " + folderId + " does not exist.");
    }

    Set<Long> ignoredFolderIdsSet = new HashSet<Long>();

    // The varargs array is null only when a caller passes an explicit null. Passing no IDs gives
    // an empty array, and both cases ignore nothing.
    if (ignoreFolderIds != null)
    {
      ignoredFolderIdsSet.addAll(Arrays.asList(ignoreFolderIds));
    }

    for (ConnectionFolder childFolder : folder.getChildrenFolder())
    {
      if (!ignoredFolderIdsSet.contains(childFolder.getId()) && childFolder.getName().equals(folderName))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Same rules as folderContainsFolder, applied to the folder's direct connections instead of its
   * subfolders.
   */
  @Override
  public boolean folderContainsConnection(Long folderId, String connectionName, Long... ignoreConnectionIds)
  {
    ConnectionFolder folder = getFolder(folderId);

    if (folder == null)
    {
      throw new ServiceException("Folder with ID: " + folderId + " does not exist.");
    }

    Set<Long> ignoredConnectionIdsSet = new HashSet<Long>();

    if (ignoreConnectionIds != null)
    {
      ignoredConnectionIdsSet.addAll(Arrays.asList(ignoreConnectionIds));
    }

    for (Connection connection : folder.getConnection())
    {
      if (!ignoredConnectionIdsSet.contains(connection.getId()))
      {
        if (connection.getName().equals(connectionName))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Searches the whole tree, starting from the root folder.
   */
  @Override
  public <T extends Connection> List<T> getMatchingConnections(RemoteJmxService remoteJmxService, ObjectName objectName)
  {
    return findMatchingConnections(remoteJmxService, objectName, getRoot());
  }

  @Override
  public <T extends Connection> Long addConnection(Long folderId, T connection)
  {
    ConnectionFolder folder = getFolder(folderId);

    if (folder == null)
    {
      throw new ServiceException("Folder with ID: " + folderId + " does not exist.");
    }

    // The connection is linked to its folder on both sides before the insert, so the DAO receives
    // it already attached.
    connection.setFolder(folder);
    folder.getConnection().add(connection);

    // fill in default values for config entries that are not specified
    connectionConfigService.updateEntries(connection.getConfigEntry(), connection);

    // Returns the ID that the DAO assigns on insert.
    return connectionDao.insertConnection(connection);
  }

  @Override
  public void updateSchedulerConnection(SchedulerConnection connection)
  {
    // Copies name, object name, scheduler type, JMX service and config entries onto the stored
    // instance rather than saving the incoming object. Its folder and any other fields stay as
    // stored.
    Connection oldConnection = connectionDao.getConnection(connection.getId());

    if (oldConnection == null)
    {
      throw new ServiceException("Connection with ID: " + connection.getId() + " does not exist.");
    }

    if (oldConnection instanceof SchedulerConnection)
    {
      SchedulerConnection oldSchedulerConnection = (SchedulerConnection) oldConnection;

      oldSchedulerConnection.setName(connection.getName());
      oldSchedulerConnection.setSchedulerObjectName(connection.getSchedulerObjectName());
      oldSchedulerConnection.setSchedulerType(connection.getSchedulerType());
      oldSchedulerConnection.setRemoteJmxService(connection.getRemoteJmxService());

      // Entries come from the incoming connection but are applied to the stored instance.
      connectionConfigService.updateEntries(connection.getConfigEntry(), oldSchedulerConnection);

      connectionDao.updateConnection(oldSchedulerConnection);
    }
    else
    {
      throw new ServiceException("Connection type mismatch, existing connection type: " + oldConnection.getClass().getName() + ", updated connection type: " + connection.getClass().getName());
    }
  }

  @Override
  public void updateClusterConnection(ClusterConnection connection)
  {
    // Always throws; cluster connections cannot be updated through this service.
    throw new ServiceException("Unsupported operation.");
  }

  /**
   * Removes the connection with the given ID.
   *
   * @param connectionId the ID of the connection to remove.
   */
  @Override
  public void removeConnection(Long connectionId)
  {
    connectionDao.deleteConnection(connectionId);
  }

  /**
   * Moves the connection with the given ID to the folder identified by the target folder ID.
   *
   * @param connectionId   the ID of the connection to be moved.
   * @param targetFolderId the ID of the target folder.
   *
   * @throws ServiceException if the connection or the target folder does not exist.
   */
  @Override
  public void moveConnection(Long connectionId, Long targetFolderId)
  {
    Connection connection = connectionDao.getConnection(connectionId);

    if (connection == null)
    {
      throw new ServiceException("Connection with ID: " + connectionId + " not found.");
    }

    ConnectionFolder targetFolder = connectionDao.getFolder(targetFolderId);

    if (targetFolder == null)
    {
      throw new ServiceException("Target folder with ID: " + targetFolderId + " not found.");
    }

    // Removal from the old folder matches by ID and stops at the first match, as in moveFolder.
    ConnectionFolder parentFolder = connection.getFolder();

    Iterator<Connection> iter = parentFolder.getConnection().iterator();

    while (iter.hasNext())
    {
      if (iter.next().getId().equals(connectionId))
      {
        iter.remove();
        break;
      }
    }

    // The change is made only on these objects; this method calls no connectionDao write.
    connection.setFolder(targetFolder);
    targetFolder.getConnection().add(connection);
  }

  @Override
  public boolean canConnect(RemoteJmxService remoteJmxService)
  {
    // The timeout is applied when the connection is created, before any connect attempt.
    JmxConnection jmxConnection = JmxUtils.createJmxConnection(remoteJmxService, jmxConnectTimeout);
    try
    {
      // Any exception from opening the connection is caught below and reported as false rather
      // than propagated.
      jmxConnection.getConnection();
      jmxConnection.close();
      return true;
    }
    catch (Exception e)
    {
      log.debug("Cannot establish JMX connection to: " + commonSchedulerService.getSchedulerJmxServiceUrl(remoteJmxService), e);
      return false;
    } finally
    {
      // Runs on every path, including after getConnection has failed, so a partly opened
      // connection is also closed.
      jmxConnection.close();
    }
  }

  /**
   * Depth-first: matches in a folder's own connections come before those of its subfolders. A
   * connection matches only if it is a SchedulerConnection whose stored object name equals
   * objectName.toString() and whose host and port both equal those of remoteJmxService.
   */
  private <T extends Connection> List<T> findMatchingConnections(RemoteJmxService remoteJmxService,
      ObjectName schedulerObjectName,
      ConnectionFolder folder)
  {
    List<T> result = new ArrayList<T>();

    for (T con : (List<T>) folder.getConnection())
    {
      if (con instanceof SchedulerConnection)
      {
        SchedulerConnection schedulerConnection = (SchedulerConnection) con;

        if (schedulerConnection.getSchedulerObjectName().equals(schedulerObjectName.toString()))
        {
          RemoteJmxService connectionJmxService = schedulerConnection.getRemoteJmxService();
          String connectionHost;
          Integer connectionPort;

          // When protocol is null, host and port are parsed from the service URL; otherwise the
          // explicit host and port fields are used. The same rule is applied to the search target
          // below, so the two sides can be described differently and still match.
          if (connectionJmxService.getProtocol() == null)
          {
            try
            {
              JMXServiceURL connectionJmxServiceUrl = new JMXServiceURL(connectionJmxService.getServiceUrl());
              connectionHost = connectionJmxServiceUrl.getHost();
              // JMXServiceURL.getPort returns an int that is boxed here. Example: a URL with
              // address host1:9999 yields host "host1" and port 9999.
              connectionPort = connectionJmxServiceUrl.getPort();
            }
            catch (MalformedURLException e)
            {
              // A malformed URL contributes null host and port to the comparison below instead of
              // aborting the search.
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

          if (remoteJmxService.getProtocol() == null)
          {
            try
            {
              JMXServiceURL jmxServiceUrl = new JMXServiceURL(remoteJmxService.getServiceUrl());
              host = jmxServiceUrl.getHost();
              port = jmxServiceUrl.getPort();
            }
            catch (MalformedURLException e)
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

          // Both host and port must be equal. The object name was already checked, so the same
          // host and port under a different scheduler object name do not match.
          if (CommonUtils.safeEquals(host, connectionHost) && CommonUtils.safeEquals(port, connectionPort))
          {
            result.add(con);
          }
        }
      }
    }

    // Recursion appends each subfolder's matches after this folder's own.
    for (ConnectionFolder fld : folder.getChildrenFolder())
    {
      result.addAll(findMatchingConnections(remoteJmxService, schedulerObjectName, fld));
    }

    return result;
  }

  /**
   * Sorts in place, children folders and connections separately, by name under the given locale.
   * It then recurses into each child folder, so every level of the subtree ends up ordered. The
   * locale is final because the anonymous comparators capture it.
   */
  private void sortFoldersAndConnections(ConnectionFolder startFolder, final Locale locale)
  {
    Collections.sort(startFolder.getChildrenFolder(), new Comparator<ConnectionFolder>()
    {
      @Override
      public int compare(ConnectionFolder f1, ConnectionFolder f2)
      {
        return CommonUtils.safeCompare(f1.getName(), f2.getName(), locale);
      }
    });

    Collections.sort(startFolder.getConnection(), new Comparator<Connection>()
    {
      @Override
      public int compare(Connection c1, Connection c2)
      {
        return CommonUtils.safeCompare(c1.getName(), c2.getName(), locale);
      }
    });

    for (ConnectionFolder childFolder : startFolder.getChildrenFolder())
    {
      sortFoldersAndConnections(childFolder, locale);
    }
  }

  /**
   * Follows parent links until a folder has no parent, and returns the folder itself when it is
   * already at the top.
   */
  private ConnectionFolder getRootFolder(ConnectionFolder folder)
  {
    ConnectionFolder rootFolder = folder;

    while (rootFolder.getParentFolder() != null)
    {
      rootFolder = rootFolder.getParentFolder();
    }

    return rootFolder;
  }

}
