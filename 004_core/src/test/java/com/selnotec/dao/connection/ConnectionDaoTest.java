/*
 * Checks the connection DAO against the database of the shared Spring test context. Each step runs
 * in its own transaction through inTx, so an assertion made in one step sees what the step before
 * it committed. addConnection builds a Quartz connection and attaches settings copied from the
 * master entries once the connection has been inserted. Moves and setting changes are made on
 * loaded objects with no DAO call, and the checks depend on those changes being written at commit.
 * Each check creates its own folders under root folder 1, and masterSettingChangesAreWritten puts
 * its edited value back.
 */
package com.selnotec.dao.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.domain.model.common.ValueType;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.config.SchedulerConnectionMasterConfigEntry;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.ConnectionFolder;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.Authentication;
import com.selnotec.domain.model.jmx.JmxProtocol;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The connection tree: name-ordered folders, moves written at commit, a connection stored and
 * deleted with its settings, deletion of a folder with its content, one object per row.
 */
@SpringJUnitConfig( locations = "classpath:spring/persistence-test-context.xml" )
class ConnectionDaoTest
{
  @Autowired
  private ConnectionDao connectionDao;

  @Autowired
  private PlatformTransactionManager transactionManager;

  /**
   * Runs the work in a new transaction and returns its result, which may be null.
   * TransactionTemplate commits when the work returns and rolls back on a RuntimeException or
   * Error, so a failed assertion inside it leaves nothing behind.
   */
  private <T> T inTx( Supplier<T> work )
  {
    return new TransactionTemplate( transactionManager ).execute( status -> work.get() );
  }

  private Long addConnection( Long folderId, String name )
  {
    // as ConnectionManagementService.addConnection: insert, then add the settings to the stored connection
    return inTx( () -> {
      RemoteJmxService jmx = new RemoteJmxService();
      jmx.setProtocol( JmxProtocol.RMI );
      jmx.setHost( "127.0.0.1" );
      jmx.setPort( 1099 );
      Authentication authentication = new Authentication();
      authentication.setUsername( "admin" );
      jmx.setAuthentication( authentication );

      SchedulerConnection connection = new SchedulerConnection();
      connection.setName( name );
      connection.setSchedulerType( SchedulerType.QUARTZ );
      connection.setSchedulerObjectName( "quartz:type=QuartzScheduler,name=S,instance=NON_CLUSTERED" );
      connection.setRemoteJmxService( jmx );
      ConnectionFolder folder = connectionDao.getFolder( folderId );
      connection.setFolder( folder );
      // Both sides of the folder link are set, so the folder's own list shows the connection
      // within the same transaction.
      folder.getConnection().add( connection );

      Long id = connectionDao.insertConnection( connection );
      // The settings are added to the already stored connection, with one entry per Quartz master
      // entry; the value and the default both start as the master value. Later steps find them, so
      // they are written at commit.
      for ( SchedulerConnectionMasterConfigEntry master : connectionDao.getSchedulerConnectionMasterConfigEntries( SchedulerType.QUARTZ ) )
      {
        connection.getConfigEntry().add( new ConnectionConfigEntry().withConnection( connection ).withName( master.getName() )
                                           .withValue( master.getValue() ).withDefaultValue( master.getValue() )
                                           .withValueType( master.getValueType() ) );
      }
      return id;
    } );
  }

  @Test
  void connectionIsStoredAndDeletedWithItsSettingsAndIsOneObjectPerRow()
  {
    // The folder is inserted in its own transaction, so it is committed before the connection
    // refers to it.
    Long folderId = inTx( () -> connectionDao.insertFolder( 1L, "settings" ) );
    Long connectionId = addConnection( folderId, "c1" );

    inTx( () -> {
      SchedulerConnection connection = (SchedulerConnection) connectionDao.getConnection( connectionId );
      // Two lookups in one session give the same object.
      assertSame( connection, connectionDao.getConnection( connectionId ) );
      assertEquals( "127.0.0.1", connection.getRemoteJmxService().getHost() );
      assertEquals( "admin", connection.getRemoteJmxService().getAuthentication().getUsername() );

      // Loads the lazy settings collection before it is counted.
      connectionDao.initialize( connection.getConfigEntry() );
      // Sixteen, one for each Quartz master entry copied in addConnection.
      assertEquals( 16, connection.getConfigEntry().size() );
      ConnectionConfigEntry timeZone = connectionDao.getConfigEntry( "timeZone", connectionId );
      assertSame( connection, timeZone.getConnection() );
      // The entry found by name is the same object that sits in the connection's collection,
      // compared with == and not equals.
      assertTrue( connection.getConfigEntry().stream().anyMatch( e -> e == timeZone ) );
      assertEquals( ValueType.TIME_ZONE, timeZone.getValueType() );

      // changed in place, as ConnectionConfigService.updateEntries does
      timeZone.setValue( "Europe/Prague" );
      timeZone.setDefaultValue( "Europe/Berlin" );
      return null;
    } );

    inTx( () -> {
      ConnectionConfigEntry timeZone = connectionDao.getConfigEntry( "timeZone", connectionId );
      assertEquals( "Europe/Prague", timeZone.getValue() );
      assertEquals( "Europe/Berlin", timeZone.getDefaultValue() );
      // An unknown setting name gives null, not an exception.
      assertNull( connectionDao.getConfigEntry( "noSuchSetting", connectionId ) );
      assertTrue( connectionDao.getAllConnections().stream().anyMatch( c -> c.getId().equals( connectionId ) ) );

      connectionDao.deleteConnection( connectionId );
      return null;
    } );

    inTx( () -> {
      assertNull( connectionDao.getConnection( connectionId ) );
      // The folder's connection list no longer holds the deleted connection.
      assertTrue( connectionDao.getFolder( folderId ).getConnection().isEmpty() );
      return null;
    } );
  }

  @Test
  void foldersComeOrderedByNameAndMovesAreWrittenAtCommit()
  {
    Long parentId = inTx( () -> connectionDao.insertFolder( 1L, "tree" ) );
    // The folders are created in the order b, a, c, so name order differs from insert order.
    Long bId = inTx( () -> connectionDao.insertFolder( parentId, "b" ) );
    Long aId = inTx( () -> connectionDao.insertFolder( parentId, "a" ) );
    Long cId = inTx( () -> connectionDao.insertFolder( parentId, "c" ) );
    Long connectionId = addConnection( bId, "moved" );
    // Likewise, z is added before y.
    addConnection( aId, "z" );
    addConnection( aId, "y" );

    inTx( () -> {
      assertEquals( List.of( "a", "b", "c" ), names( connectionDao.getFolder( parentId ).getChildrenFolder() ) );
      assertEquals( List.of( "y", "z" ),
                    connectionDao.getFolder( aId ).getConnection().stream().map( Connection::getName ).collect( Collectors.toList() ) );
      // After commit the expected order puts "0c" ahead of "a".
      connectionDao.renameFolder( cId, "0c" );

      // as ConnectionManagementService.moveConnection and moveFolder: no DAO call
      Connection connection = connectionDao.getConnection( connectionId );
      // The connection is removed from its old folder's list and added to the new one, both sides
      // changed as the service does.
      connection.getFolder().getConnection().remove( connection );
      ConnectionFolder a = connectionDao.getFolder( aId );
      connection.setFolder( a );
      a.getConnection().add( connection );

      ConnectionFolder b = connectionDao.getFolder( bId );
      // b is taken out of its parent's child list before it gets its new parent; otherwise the
      // parent would still list it.
      b.getParentFolder().getChildrenFolder().remove( b );
      b.setParentFolder( a );
      a.getChildrenFolder().add( b );
      return null;
    } );

    inTx( () -> {
      // b now sits under a, and c has been renamed, which leaves "0c" and "a".
      assertEquals( List.of( "0c", "a" ), names( connectionDao.getFolder( parentId ).getChildrenFolder() ) );
      // The moved connection sorts by name among those already in a.
      assertEquals( List.of( "moved", "y", "z" ),
                    connectionDao.getFolder( aId ).getConnection().stream().map( Connection::getName ).collect( Collectors.toList() ) );
      assertEquals( aId, connectionDao.getFolder( bId ).getParentFolder().getId() );
      return null;
    } );
  }

  @Test
  void deletingAFolderDeletesItsSubFoldersAndConnections()
  {
    Long folderId = inTx( () -> connectionDao.insertFolder( 1L, "doomed" ) );
    Long subFolderId = inTx( () -> connectionDao.insertFolder( folderId, "sub" ) );
    Long connectionId = addConnection( subFolderId, "c" );

    inTx( () -> {
      // Only the top folder is deleted by id; the checks that follow expect its sub-folder and
      // that sub-folder's connection to be gone as well.
      connectionDao.deleteFolder( folderId );
      return null;
    } );

    inTx( () -> {
      assertNull( connectionDao.getFolder( folderId ) );
      assertNull( connectionDao.getFolder( subFolderId ) );
      assertNull( connectionDao.getConnection( connectionId ) );
      // The root's child list no longer names the deleted folder.
      assertTrue( names( connectionDao.getFolder( 1L ).getChildrenFolder() ).stream().noneMatch( "doomed"::equals ) );
      return null;
    } );
  }

  @Test
  void masterSettingChangesAreWritten()
  {
    inTx( () -> {
      List<SchedulerConnectionMasterConfigEntry> entries = connectionDao.getSchedulerConnectionMasterConfigEntries( SchedulerType.QUARTZ );
      // findFirst().get() throws NoSuchElementException if the setting is missing; the changed
      // object is passed back in the same list.
      entries.stream().filter( e -> e.getName().equals( "messages.failed.purge.keepDays" ) ).findFirst().get().setValue( "12" );
      connectionDao.updateSchedulerConnectionMasterConfigEntries( entries, SchedulerType.QUARTZ );
      return null;
    } );

    inTx( () -> {
      SchedulerConnectionMasterConfigEntry entry = connectionDao.getSchedulerConnectionMasterConfigEntry( "messages.failed.purge.keepDays",
                                                                                                          SchedulerType.QUARTZ );
      assertEquals( "12", entry.getValue() );
      // Puts "30" back through an in-place change, which is written at commit.
      entry.setValue( "30" );
      return null;
    } );
  }

  /**
   * Keeps the order the DAO returned, so the assertions check the DAO's sorting.
   */
  private static List<String> names( List<ConnectionFolder> folders )
  {
    return folders.stream().map( ConnectionFolder::getName ).collect( Collectors.toList() );
  }
}
