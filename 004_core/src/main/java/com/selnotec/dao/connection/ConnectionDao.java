package com.selnotec.dao.connection;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.config.SchedulerConnectionMasterConfigEntry;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.ConnectionFolder;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.util.Calendar;
import java.util.List;

/**
 * The connection tree ({@code qd_connection_folder}, {@code qd_connection}), the settings of each
 * connection ({@code qd_connection_cfg}, stored and removed with the connection) and the master
 * settings of the scheduler connections ({@code qd_connection_master_cfg}). The children of a
 * folder come ordered by name; changes to loaded folders and connections (moves, settings) are
 * written at commit.
 */
public class ConnectionDao
  extends AbstractDao
{
  /**
   * Returns the folder with the given ID, or null.
   */
  public ConnectionFolder getFolder( Long folderId )
  {
    return getSession().get( ConnectionFolder.class, folderId );
  }

  /**
   * Adds a folder of the given name to the given parent folder.
   *
   * @return the ID of the new folder.
   */
  public Long insertFolder( Long parentFolderId, String name )
  {
    ConnectionFolder parentFolder = getSession().load( ConnectionFolder.class, parentFolderId );

    ConnectionFolder folder = new ConnectionFolder();
    folder.setName( name );
    folder.setParentFolder( parentFolder );
    parentFolder.getChildrenFolder().add( folder );

    return (Long) getSession().save( folder );
  }

  public void renameFolder( Long folderId, String name )
  {
    getSession().load( ConnectionFolder.class, folderId ).setName( name );
  }

  /**
   * Deletes the folder with its sub-folders and their connections.
   */
  public void deleteFolder( Long folderId )
  {
    ConnectionFolder folder = getSession().load( ConnectionFolder.class, folderId );
    if ( folder.getParentFolder() != null )
    {
      folder.getParentFolder().getChildrenFolder().removeIf( f -> folderId.equals( f.getId() ) );
    }
    getSession().delete( folder );
  }

  /**
   * Returns the connection with the given ID, or null.
   */
  public Connection getConnection( Long connectionId )
  {
    return getSession().get( Connection.class, connectionId );
  }

  @SuppressWarnings( "unchecked" )
  public <T extends Connection> List<T> getAllConnections()
  {
    return (List<T>) getSession().createQuery( "from Connection c order by c.id", Connection.class ).list();
  }

  /**
   * Stores a new connection in the folder it names, with its settings.
   *
   * @return the ID of the new connection.
   */
  public <T extends Connection> Long insertConnection( T connection )
  {
    Calendar now = Calendar.getInstance();
    connection.setCreatedAt( now );
    connection.setUpdatedAt( now );

    return (Long) getSession().save( connection );
  }

  public void updateConnection( Connection connection )
  {
    connection.setUpdatedAt( Calendar.getInstance() );

    getSession().update( connection );
  }

  /**
   * Deletes the connection with its settings.
   */
  public void deleteConnection( Long connectionId )
  {
    Connection connection = getSession().load( Connection.class, connectionId );
    connection.getFolder().getConnection().removeIf( c -> connectionId.equals( c.getId() ) );
    getSession().delete( connection );
  }

  /**
   * Returns the setting of the given name of the given connection (the object in the connection's
   * list), or null.
   */
  public ConnectionConfigEntry getConfigEntry( String name, Long connectionId )
  {
    Connection connection = getConnection( connectionId );
    if ( connection != null )
    {
      for ( ConnectionConfigEntry entry : connection.getConfigEntry() )
      {
        if ( entry.getName().equals( name ) )
        {
          return entry;
        }
      }
    }
    return null;
  }

  /**
   * Returns the master settings of the given scheduler type in a list that the caller may change.
   */
  public List<SchedulerConnectionMasterConfigEntry> getSchedulerConnectionMasterConfigEntries( SchedulerType schedulerType )
  {
    return getSession().createQuery( "from SchedulerConnectionMasterConfigEntry e where e.schedulerType = :schedulerType order by e.name",
                                     SchedulerConnectionMasterConfigEntry.class )
      .setParameter( "schedulerType", schedulerType )
      .list();
  }

  /**
   * Returns the master setting of the given name and scheduler type, or null.
   */
  public SchedulerConnectionMasterConfigEntry getSchedulerConnectionMasterConfigEntry( String name, SchedulerType schedulerType )
  {
    return getSession().createQuery( "from SchedulerConnectionMasterConfigEntry e where e.schedulerType = :schedulerType and e.name = :name",
                                     SchedulerConnectionMasterConfigEntry.class )
      .setParameter( "schedulerType", schedulerType )
      .setParameter( "name", name )
      .uniqueResult();
  }

  /**
   * Writes the given master settings of the given scheduler type; entries not loaded in this
   * transaction are merged into the stored ones of their names.
   */
  public void updateSchedulerConnectionMasterConfigEntries( List<SchedulerConnectionMasterConfigEntry> entries,
                                                            SchedulerType schedulerType )
  {
    for ( SchedulerConnectionMasterConfigEntry entry : entries )
    {
      if ( !getSession().contains( entry ) )
      {
        getSession().merge( entry );
      }
    }
  }
}
