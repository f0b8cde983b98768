/*
 * Tests the upgrade tasks, their executor and their runner against a fresh in-memory H2 database
 * for each test. Each database is built from the schema script with root folders for connections
 * and profiles, and the JVM default zone is set to ZONE. Single tasks run by class name through
 * execute, which hands each executor its own new connection. The runner gets the data source and a
 * list of task records and runs them from afterPropertiesSet. Rows inserted by the small helpers
 * are read back with plain JDBC or through the config converter, and the teardown puts the saved
 * JVM zone back because that zone is global state.
 */
package com.selnotec.core.system.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.core.system.upgrade.v2_8_0.post.UpdateMessageChannelProfileConfigsTask;
import com.selnotec.core.system.upgrade.v3_5_0.post.SetApplicationTimeZoneTask;
import com.selnotec.core.system.upgrade.v3_5_0.post.SetConnectionTimeZoneTask;
import com.selnotec.domain.convert.message.channel.MessageChannelConfigConverter;
import com.selnotec.domain.model.message.channel.email.EmailConfig;
import com.selnotec.domain.model.message.channel.im.YahooConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.OpsGenieConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3AuthenticationProtocol;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3TrapConfig;
import com.selnotec.domain.model.system.DatabaseProfile;
import com.selnotec.domain.model.system.task.upgrade.UpgradeTask;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Each upgrade task on an in-memory database in the state before it, run through the executor as
 * the start runs it; the executor's refusal of other classes; the runner's order, records and stop.
 */
class UpgradeTasksTest
{
  /**
   * The JVM default zone during each test; the time zone tasks are expected to write it, and
   * connectionsInZone counts it.
   */
  private static final String ZONE = "Pacific/Chatham";

  private DriverManagerDataSource dataSource;
  private JdbcTemplate jdbc;
  private Connection keepAlive;
  private TimeZone defaultZone;

  @BeforeEach
  void createDatabaseWithTheSchemaAndJvmZone()
    throws SQLException
  {
    // A random name gives every test a database of its own; without a close delay, H2 drops an
    // in-memory database when its last connection closes.
    dataSource = new DriverManagerDataSource( "jdbc:h2:mem:upgrade-" + UUID.randomUUID() + ";NON_KEYWORDS=VALUE", "sa", "" );
    // the tasks close their connections; this one keeps the database until the test ends
    keepAlive = dataSource.getConnection();
    // Runs after keepAlive is open; otherwise the database would vanish when the populator closes
    // its connection.
    new ResourceDatabasePopulator( new ClassPathResource( "db/schema/02-core.sql" ) ).execute( dataSource );
    jdbc = new JdbcTemplate( dataSource );
    // Folder 1 is the parent that connection and insertProfile give every row they add.
    jdbc.update( "insert into qd_connection_folder (connection_folder_id, name) values (?, ?)", 1L, "root" );
    jdbc.update( "insert into qd_msg_channel_profile_folder (msg_channel_profile_folder_id, name) values (?, ?)", 1L, "root" );

    defaultZone = TimeZone.getDefault();
    // The time zone tasks take the JVM default zone, so setting it here fixes the value they must
    // write.
    TimeZone.setDefault( TimeZone.getTimeZone( ZONE ) );
  }

  @AfterEach
  void dropDatabase()
    throws SQLException
  {
    TimeZone.setDefault( defaultZone );
    // Closing the last connection drops this test's database.
    keepAlive.close();
  }

  @Test
  void profileConfigsAreRewrittenByTheRulesOfTheirChannel()
    throws SQLException
  {
    // One profile per channel id, since insertProfile looks the new id up by channel.
    long email = insertProfile( 1, "<emailConfig><sender>q@localhost</sender><smtpHost>localhost</smtpHost>"
                                   + "<smtpPort>2525</smtpPort><smtpTlsEnabled>true</smtpTlsEnabled></emailConfig>" );
    long yahoo = insertProfile( 6, "<yahooConfig><username>bob</username><loginHost>localhost</loginHost>"
                                   + "<loginPort>5050</loginPort></yahooConfig>" );
    long snmp = insertProfile( 10, "<snmpV3TrapConfig><host>127.0.0.1</host><port>1162</port><security>"
                                   + "<type>AUTH_PRIV</type><level>AUTH_PRIV</level><username>trap</username>"
                                   + "<authProtocol>SHA</authProtocol><authPassword>secret12</authPassword>"
                                   + "</security></snmpV3TrapConfig>" );
    long opsGenie = insertProfile( 20, "<opsGenieConfig><apiKey>k</apiKey><tag>nightly</tag></opsGenieConfig>" );

    // One run rewrites the stored config of every profile inserted above.
    execute( UpdateMessageChannelProfileConfigsTask.class.getName() );

    EmailConfig emailConfig = ( EmailConfig ) readConfig( email );
    assertEquals( "localhost", emailConfig.getSmtpHost() );
    assertEquals( 2525, emailConfig.getSmtpPort() );
    assertTrue( emailConfig.getSmtpTlsEnabled() );

    // The stored text loses the loginPort element, while user name and host still convert.
    assertFalse( profileConfig( yahoo ).contains( "loginPort" ) );
    YahooConfig yahooConfig = ( YahooConfig ) readConfig( yahoo );
    assertEquals( "bob", yahooConfig.getUsername() );
    assertEquals( "localhost", yahooConfig.getLoginHost() );

    SnmpV3TrapConfig snmpConfig = ( SnmpV3TrapConfig ) readConfig( snmp );
    assertEquals( 1162, snmpConfig.getPort() );
    SnmpV3SecurityAuthPriv security = ( SnmpV3SecurityAuthPriv ) snmpConfig.getSecurity();
    assertEquals( "trap", security.getUsername() );
    // The authentication fields inside the AUTH_PRIV security survive the rewrite.
    assertEquals( SnmpV3AuthenticationProtocol.SHA, security.getAuthProtocol() );

    // a single tag reads as a list of one
    assertEquals( List.of( "nightly" ), ( ( OpsGenieConfig ) readConfig( opsGenie ) ).getTag() );
  }

  @Test
  void timeZoneTasksSetTheApplicationAndEveryConnectionToTheJvmZone()
    throws SQLException
  {
    // Settings of other names show that the tasks change only the timeZone rows.
    applicationSetting( "timeZone", "UTC", "TIME_ZONE" );
    applicationSetting( "timestampFormat", "yyyy", "STRING" );
    // Connections 1 and 2, each with its own time zone setting.
    for ( long id = 1; id <= 2; id++ )
    {
      connection( id );
      connectionSetting( id, "timeZone", "Europe/Prague", "TIME_ZONE" );
    }
    connectionSetting( 1L, "messages.failed.purge.keepDays", "30", "INTEGER" );

    execute( SetApplicationTimeZoneTask.class.getName() );
    assertEquals( ZONE, jdbc.queryForObject( "select value from qd_application_cfg where name = ?", String.class, "timeZone" ) );
    assertEquals( "yyyy", jdbc.queryForObject( "select value from qd_application_cfg where name = ?", String.class, "timestampFormat" ) );
    // The application task leaves the connection settings alone: none holds ZONE yet.
    assertEquals( 0, connectionsInZone() );

    execute( SetConnectionTimeZoneTask.class.getName() );
    // The connection task sets both, and the integer setting of connection 1 keeps its value.
    assertEquals( 2, connectionsInZone() );
    assertEquals( "30", jdbc.queryForObject( "select value from qd_connection_cfg where name = ?", String.class, "messages.failed.purge.keepDays" ) );
  }

  @Test
  void executorRefusesAClassThatIsNoUpgradeTask()
  {
    UpgradeTaskException notATask = assertThrows( UpgradeTaskException.class, () -> execute( Object.class.getName() ) );
    // The message names the interface that a task class must implement.
    assertTrue( notATask.getMessage().contains( IUpgradeTask.class.getName() ), notATask.getMessage() );

    // A name that loads no class is refused with the same exception type.
    assertThrows( UpgradeTaskException.class, () -> execute( "com.selnotec.core.system.upgrade.NoSuchTask" ) );
  }

  @Test
  void runnerRunsTheTasksNotYetHadInOrderRecordsEachAndStopsAtAFailingOne()
    throws SQLException
  {
    applicationSetting( "timeZone", "UTC", "TIME_ZONE" );
    connection( 1L );
    connectionSetting( 1L, "timeZone", "UTC", "TIME_ZONE" );

    // The tasks run in list order: the first succeeds and is recorded, the second throws, and the
    // third never runs.
    UpgradeTaskException failure = assertThrows( UpgradeTaskException.class,
      () -> runner( SetApplicationTimeZoneTask.class, FailingTask.class, SetConnectionTimeZoneTask.class ).afterPropertiesSet() );
    // The runner passes on the failing task's own exception with its message unchanged.
    assertEquals( "failed on purpose", failure.getMessage() );
    assertEquals( Arrays.asList( SetApplicationTimeZoneTask.class.getName() ), recordedTasks() );
    assertEquals( 0, connectionsInZone() );

    // a task that the database has had does not run again
    jdbc.update( "update qd_application_cfg set value = ? where name = ?", "UTC", "timeZone" );
    // Setting the application zone back to UTC makes a rerun visible: it stays UTC because the
    // recorded task is skipped, while the unrecorded connection task now runs.
    runner( SetApplicationTimeZoneTask.class, SetConnectionTimeZoneTask.class ).afterPropertiesSet();
    assertEquals( "UTC", jdbc.queryForObject( "select value from qd_application_cfg where name = ?", String.class, "timeZone" ) );
    assertEquals( 1, connectionsInZone() );
    // Records are listed by executed_at, so the first run's record comes first.
    assertEquals( Arrays.asList( SetApplicationTimeZoneTask.class.getName(), SetConnectionTimeZoneTask.class.getName() ), recordedTasks() );
  }

  /**
   * Stands for a task that fails.
   */
  public static class FailingTask
    extends AbstractUpgradeTask
  {
    @Override
    protected void executeInternal()
    {
      // The runner test compares this exact message.
      throw new UpgradeTaskException( "failed on purpose" );
    }
  }

  /**
   * Builds one executor per call from a task record naming the class, a default DatabaseProfile
   * and a new connection, since the tasks close the connection they get.
   */
  private void execute( String className )
    throws SQLException
  {
    new UpgradeTaskExecutor( new UpgradeTask().withClassName( className ), new DatabaseProfile(), dataSource.getConnection() ).execute();
  }

  private UpgradeTaskRunner runner( Class<?>... taskClasses )
  {
    // Configured only through setters; afterPropertiesSet, which the tests call, runs the tasks.
    UpgradeTaskRunner runner = new UpgradeTaskRunner();
    runner.setDataSource( dataSource );
    runner.setDatabaseProfile( new DatabaseProfile() );
    // One record per class, in the order given, which is the order the runner follows.
    runner.setTasks( Arrays.stream( taskClasses ).map( c -> new UpgradeTask().withClassName( c.getName() ) ).collect( Collectors.toList() ) );
    return runner;
  }

  private long insertProfile( int channelId, String config )
  {
    // The id comes from the database, so it is read back by channel id; queryForObject fails if a
    // test adds two profiles of one channel.
    jdbc.update( "insert into qd_msg_channel_profile (name, msg_channel_id, msg_channel_cfg, msg_channel_profile_folder_id) values (?, ?, ?, ?)",
                 "p" + channelId, channelId, config, 1L );
    return jdbc.queryForObject( "select msg_channel_profile_id from qd_msg_channel_profile where msg_channel_id = ?", Long.class, channelId );
  }

  private String profileConfig( long profileId )
  {
    return jdbc.queryForObject( "select msg_channel_cfg from qd_msg_channel_profile where msg_channel_profile_id = ?", String.class, profileId );
  }

  private Object readConfig( long profileId )
  {
    // Converts the stored XML with the shared converter, so the checks see what the application
    // reads.
    return MessageChannelConfigConverter.INSTANCE.fromString( profileConfig( profileId ) );
  }

  private void applicationSetting( String name, String value, String valueType )
  {
    // No default_value is given.
    jdbc.update( "insert into qd_application_cfg (name, value, value_type) values (?, ?, ?)", name, value, valueType );
  }

  private void connectionSetting( long connectionId, String name, String value, String valueType )
  {
    jdbc.update( "insert into qd_connection_cfg (connection_id, name, value, value_type) values (?, ?, ?, ?)",
                 connectionId, name, value, valueType );
  }

  private void connection( long connectionId )
  {
    jdbc.update( "insert into qd_connection (connection_id, connection_type, name, connection_folder_id) values (?, ?, ?, ?)",
                 connectionId, "SCHEDULER", "c" + connectionId, 1L );
  }

  private int connectionsInZone()
  {
    // Counts the timeZone rows holding ZONE across all connections: 0, 1 or 2 in these tests.
    return jdbc.queryForObject( "select count(*) from qd_connection_cfg where name = ? and value = ?", Integer.class, "timeZone", ZONE );
  }

  private List<String> recordedTasks()
  {
    // The class name breaks ties between tasks recorded at the same time.
    return jdbc.queryForList( "select class_name from qd_upgrade_task order by executed_at, class_name", String.class );
  }
}
