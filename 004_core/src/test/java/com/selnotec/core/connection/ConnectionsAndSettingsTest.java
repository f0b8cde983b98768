/*
 * Exercises the application settings, per-connection settings and the folder tree of scheduler
 * connections through the services of the server's Spring context. Each test runs as an
 * unauthenticated GUI user whose session token is a per-instance prefix. The prefix also tags the
 * audit entries and begins the names of the folders and connections the test creates. Licensing is
 * switched per test: setUp saves the audit service's current features, and licenseAuditTrail gives
 * three services and the licence restrictions a test licence. tearDown puts the saved features
 * back on all of them and clears the current user.
 */
package com.selnotec.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.core.ServiceException;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.core.config.IApplicationConfigService;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.core.security.CurrentUser;
import com.selnotec.domain.model.audit.AuditTrailEntry;
import com.selnotec.domain.model.audit.GeneralAuditTrailEntry;
import com.selnotec.domain.model.common.Result;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.connection.ConnectionOperationResult;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.JmxProtocol;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.security.UserSessionOrigin;
import com.selnotec.license.v1_0.ILicensedProductFeatures;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Application settings, connection settings, scheduler connections and folders, from the server's
 * context.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class ConnectionsAndSettingsTest
{
  @Autowired
  private IApplicationConfigService applicationConfigService;

  @Autowired
  private IConnectionConfigService connectionConfigService;

  @Autowired
  private IConnectionManagementService connectionManagementService;

  @Autowired
  private IAuditTrailService auditTrailService;

  /**
   * It carries its own licensed features, so it is licensed and restored together with the
   * services.
   */
  @Autowired
  private com.selnotec.core.license.v1_0.LicenseRestrictions licenseRestrictions;

  /**
   * JUnit creates a new instance per test method by default, so each test gets its own prefix. The
   * test finds its own audit entries by this prefix, and names built from it do not clash with
   * earlier data.
   */
  private final String prefix = "t" + System.nanoTime();

  /**
   * Holds the audit service's features from before the test licensed anything.
   */
  private ILicensedProductFeatures unlicensed;

  @BeforeEach
  void setUp()
  {
    // The session token set here is the value the audit queries later filter on.
    CurrentUser.initialize( new CurrentUser.CurrentUserDetails()
                              .withSessionToken( prefix )
                              .withSessionOrigin( UserSessionOrigin.GUI )
                              .withAuthenticated( false ) );
    // Only the audit service's features are read here; tearDown writes this one value back to
    // every bean that licenseAuditTrail changes.
    unlicensed = AopTestUtils.<com.selnotec.core.AbstractService>getUltimateTargetObject( auditTrailService ).getLicensedProductFeatures();
  }

  @AfterEach
  void tearDown()
  {
    CurrentUser.cleanup();
    // Restores every bean, even when the test never licensed them, so all of them end with the
    // audit service's original features.
    for ( Object bean : new Object[] { applicationConfigService, connectionManagementService, auditTrailService } )
    {
      AopTestUtils.<com.selnotec.core.AbstractService>getUltimateTargetObject( bean ).setLicensedProductFeatures( unlicensed );
    }
    licenseRestrictions.setLicensedProductFeatures( unlicensed );
  }

  private void licenseAuditTrail()
  {
    for ( Object bean : new Object[] { applicationConfigService, connectionManagementService, auditTrailService } )
    {
      // TestLicensedProductFeatures.license receives the autowired bean as is, while the
      // restrictions object gets its features set directly.
      TestLicensedProductFeatures.license( bean, 100 );
    }
    licenseRestrictions.setLicensedProductFeatures( new TestLicensedProductFeatures( 100 ) );
  }

  /**
   * Builds an unsaved Quartz connection over RMI to 127.0.0.1. The name appears in both the
   * connection name and the scheduler object name, so two connections with different names differ
   * in both.
   */
  private SchedulerConnection connection( String name, int port )
  {
    RemoteJmxService jmx = new RemoteJmxService();
    jmx.setProtocol( JmxProtocol.RMI );
    jmx.setHost( "127.0.0.1" );
    jmx.setPort( port );
    SchedulerConnection connection = new SchedulerConnection();
    connection.setName( name );
    connection.setSchedulerType( SchedulerType.QUARTZ );
    connection.setSchedulerObjectName( "quartz:type=QuartzScheduler,name=" + name + ",instance=a" );
    connection.setRemoteJmxService( jmx );
    return connection;
  }

  @Test
  void applicationSettingsAreTypedAndChangesAreAuditedWhenLicensed()
  {
    // The typed getters return the stored settings converted to Boolean and TimeZone.
    assertEquals( Boolean.TRUE, applicationConfigService.getBoolean( "tasks.auditTrail.purge.enabled" ) );
    assertEquals( TimeZone.getTimeZone( "UTC" ), applicationConfigService.getTimeZone( "timeZone" ) );
    // the startup task t05 gives the time-zone settings the JVM's zone
    assertEquals( TimeZone.getDefault().getID(), applicationConfigService.getMasterEntry( "timeZone" ).getValue() );
    assertEquals( TimeZone.getDefault().getID(), applicationConfigService.getEntry( "timeZone" ).getDefaultValue() );

    // unlicensed: stored, not audited
    applicationConfigService.applyChanges( Collections.singletonMap( "tasks.auditTrail.purge.keepDays", 30 ) );
    // The value stored while unlicensed becomes the before value of the licensed change, so the
    // audit entry must show 30 then 90.
    assertEquals( 30, applicationConfigService.getInteger( "tasks.auditTrail.purge.keepDays" ) );

    licenseAuditTrail();
    applicationConfigService.applyChanges( Collections.singletonMap( "tasks.auditTrail.purge.keepDays", 90 ) );
    assertEquals( 90, applicationConfigService.getInteger( "tasks.auditTrail.purge.keepDays" ) );
    // Reads up to 100 entries and takes the first general entry carrying this test's session
    // token; get fails if no such entry was written.
    List<AuditTrailEntry> entries = auditTrailService.getAllEntries( null, 100, null );
    GeneralAuditTrailEntry entry = (GeneralAuditTrailEntry) entries.stream()
      .filter( e -> e instanceof GeneralAuditTrailEntry && prefix.equals( ( (GeneralAuditTrailEntry) e ).getSessionToken() ) ).findFirst().get();
    // The details hold the settings as JSON text, so the assertions look for the quoted key
    // followed by its number.
    assertTrue( entry.getBeforeDetails().contains( "\"tasks.auditTrail.purge.keepDays\":30" ), entry.getBeforeDetails() );
    assertTrue( entry.getAfterDetails().contains( "\"tasks.auditTrail.purge.keepDays\":90" ), entry.getAfterDetails() );

    // The master timestamp format is changed, checked, and then set to a full date-time pattern
    // again, because the master entry is shared by the whole context.
    applicationConfigService.applyMasterChanges( Collections.singletonMap( "timestampFormat", "yyyy-MM-dd" ) );
    assertEquals( "yyyy-MM-dd", applicationConfigService.getMasterEntry( "timestampFormat" ).getValue() );
    applicationConfigService.applyMasterChanges( Collections.singletonMap( "timestampFormat", "yyyy-MM-dd HH:mm:ss" ) );
  }

  @Test
  void connectionSettingsMergeWithTheMasterEntries()
  {
    // The own entry is attached before the connection is added, so it is stored with the
    // connection.
    SchedulerConnection connection = connection( prefix, 1 );
    ConnectionConfigEntry own = new ConnectionConfigEntry().withName( "messages.processed.purge.keepDays" ).withValue( "3" );
    connection.getConfigEntry().add( own );
    Long id = connectionManagementService.addConnection( connectionManagementService.getRoot().getId(), connection );

    // the own value, with the master's type and default
    ConnectionConfigEntry entry = connectionConfigService.getEntry( "messages.processed.purge.keepDays", id );
    // The default comes from the master entry, because the own entry carries only a value.
    assertEquals( "7", entry.getDefaultValue() );
    assertEquals( 3, connectionConfigService.getInteger( "messages.processed.purge.keepDays", id ) );

    // updateEntries sets the value by name, and the typed getter then reads 5.
    connectionConfigService.updateEntries( Collections.singleton(
      new ConnectionConfigEntry().withName( "messages.processed.purge.keepDays" ).withValue( "5" ) ), id );
    assertEquals( 5, connectionConfigService.getInteger( "messages.processed.purge.keepDays", id ) );

    // a name without a master entry is refused
    assertThrows( ServiceException.class, () -> connectionConfigService.updateEntries( Collections.singleton(
      new ConnectionConfigEntry().withName( "no.such.setting" ).withValue( "1" ) ), id ) );

    // Changes the master entry for all Quartz connections, checks it, and then sets it to 30.
    connectionConfigService.applySchedulerConnectionMasterChanges(
      Collections.singletonMap( "messages.failed.purge.keepDays", 31 ), SchedulerType.QUARTZ );
    assertEquals( "31", connectionConfigService.getSchedulerConnnectionMasterEntry( "messages.failed.purge.keepDays", SchedulerType.QUARTZ ).getValue() );
    connectionConfigService.applySchedulerConnectionMasterChanges(
      Collections.singletonMap( "messages.failed.purge.keepDays", 30 ), SchedulerType.QUARTZ );

    // The connection is deleted only if every assertion above passes; its unique prefixed name
    // keeps a leftover from clashing with later runs.
    connectionManagementService.deleteConnection( id );
  }

  @Test
  void connectionsAndFoldersFormATree()
    throws Exception
  {
    // Licensed so that the folder and connection changes below write audit entries, which the last
    // assertion counts.
    licenseAuditTrail();
    Long rootId = connectionManagementService.getRoot().getId();
    Long a = connectionManagementService.addFolder( rootId, prefix + "A" );
    Long b = connectionManagementService.addFolder( a, "B" );
    Long id = connectionManagementService.addConnection( b, connection( prefix + "c", 1 ) );

    // The path is built from the root with slashes, and the root adds no name segment.
    assertEquals( "/" + prefix + "A/B/" + prefix + "c", connectionManagementService.getConnectionPath( id ) );
    // A second connection with the same name in the same folder is refused even with another port,
    // and so is a second folder B under A.
    assertThrows( ServiceException.class, () -> connectionManagementService.addConnection( b, connection( prefix + "c", 2 ) ) );
    assertThrows( ServiceException.class, () -> connectionManagementService.addFolder( a, "B" ) );

    assertEquals( prefix + "A", connectionManagementService.getFolderParent( b ).getName() );
    connectionManagementService.renameFolder( b, "B2" );
    // Moving A below its own child B is refused.
    assertThrows( ServiceException.class, () -> connectionManagementService.moveFolder( a, b ) );
    // After the move, B sits directly under the root, and its renamed path is /B2.
    connectionManagementService.moveFolder( b, rootId );
    assertEquals( "/B2", connectionManagementService.getFolderPath( b ) );
    connectionManagementService.moveConnection( id, a );
    assertEquals( a, connectionManagementService.getConnectionParent( id ).getId() );
    // The English folder tree of A holds exactly one connection, the one just moved there.
    assertEquals( 1, connectionManagementService.getFolderTree( a, Locale.ENGLISH ).getConnection().size() );

    SchedulerConnection stored = connectionManagementService.getConnection( id );
    assertEquals( prefix + "A", stored.getFolder().getName() );
    // The stored connection is switched to port 2, which the lookups by JMX service below rely on.
    stored.getRemoteJmxService().setPort( 2 );
    connectionManagementService.updateSchedulerConnection( stored );
    Long other = connectionManagementService.addConnection( a, connection( prefix + "d", 3 ) );
    stored.setName( prefix + "d" );
    // Renaming to the name of another connection in the same folder is refused on update.
    assertThrows( ServiceException.class, () -> connectionManagementService.updateSchedulerConnection( stored ) );
    connectionManagementService.deleteConnection( other );
    // A JMX service built afresh with the same protocol, host and port is found among all stored
    // services, so contains relies on value equality of RemoteJmxService.
    RemoteJmxService jmx = connection( "x", 2 ).getRemoteJmxService();
    assertTrue( connectionManagementService.getAllRemoteJmxServices().contains( jmx ) );
    // Exactly one connection matches both the JMX service and the scheduler's object name.
    assertEquals( 1, connectionManagementService.getMatchingConnections( jmx, new ObjectName( stored.getSchedulerObjectName() ) ).size() );

    // start, pause, stop every scheduler of a folder through the common scheduler service
    List<String> calls = new ArrayList<>();
    // The service is unwrapped to swap its common scheduler service. The original is read by
    // reflection so the finally block can restore it.
    ConnectionManagementService target = AopTestUtils.getUltimateTargetObject( connectionManagementService );
    ICommonSchedulerService original = (ICommonSchedulerService) ReflectionTestUtils.getField( target, "commonSchedulerService" );
    // The dynamic proxy records the name of each method called on it and returns that name as the
    // call's result.
    target.setCommonSchedulerService( (ICommonSchedulerService) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[] { ICommonSchedulerService.class },
      ( proxy, method, args ) -> { calls.add( method.getName() ); return method.getName(); } ) );
    try
    {
      // Starting from the root reaches the connection in A, whose result must be SUCCESS.
      List<ConnectionOperationResult> results = connectionManagementService.startAllSchedulers( rootId, true );
      connectionManagementService.pauseAllSchedulers( a, false );
      connectionManagementService.stopAllSchedulers( a, false );
      assertTrue( results.stream().anyMatch( r -> id.equals( r.getConnectionId() ) && r.getResult() == Result.SUCCESS ) );
      // Only calls whose names end in Scheduler are kept. The last two must then be pause and
      // stop, in that order.
      calls.removeIf( call -> !call.endsWith( "Scheduler" ) );
      assertEquals( List.of( "pauseScheduler", "stopScheduler" ), calls.subList( calls.size() - 2, calls.size() ) );
    }
    finally
    {
      target.setCommonSchedulerService( original );
    }

    // After A is deleted, getFolder returns null for it.
    connectionManagementService.deleteFolder( a );
    assertNull( connectionManagementService.getFolder( a ) );
    // B was moved out of A earlier, so it is deleted on its own.
    connectionManagementService.deleteFolder( b );
    // Scans up to 1000 entries and requires at least eight general entries tagged with this test's
    // token.
    assertTrue( auditTrailService.getAllEntries( null, 1000, null ).stream()
                  .filter( e -> e instanceof GeneralAuditTrailEntry && prefix.equals( ( (GeneralAuditTrailEntry) e ).getSessionToken() ) ).count() >= 8 );
  }
}
