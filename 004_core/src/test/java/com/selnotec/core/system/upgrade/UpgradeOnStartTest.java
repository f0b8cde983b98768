/*
 * Starts the full application context over a named in-memory H2 database, which a static setup
 * fills before the context is started on it. The setup writes the current schema without the table
 * of executed upgrade tasks, then adds settings and channel profiles in their older form. The test
 * then checks, through the context's data source and profile DAO, that the start recorded three
 * tasks and rewrote the time zone settings and profile configs. The context that was current in
 * SpringContext before this test is saved at the start and set back at the end.
 */
package com.selnotec.core.system.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.selnotec.common.spring.SpringContext;
import com.selnotec.dao.message.MessageChannelProfileDao;
import com.selnotec.domain.model.message.channel.im.YahooConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3TrapConfig;

import java.util.Arrays;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The server's context started on a database in the state before the upgrade tasks: it comes up
 * with the tasks applied and recorded.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
@DirtiesContext
class UpgradeOnStartTest
{
  /**
   * DB_CLOSE_DELAY=-1 keeps the named database alive when the setup's connections close, so the
   * context later opens the same filled database. NON_KEYWORDS=VALUE lets H2 accept the column
   * named value.
   */
  private static final String DB_URL = "jdbc:h2:mem:selnotec-upgrade-on-start;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";

  /**
   * The zone written before the start; the test expects both time zone settings to hold the JVM's
   * default zone instead.
   */
  private static final String OLD_ZONE = "Pacific/Chatham";

  /** the context of other tests, which this one replaces in SpringContext while it runs */
  private static ApplicationContext otherContext;

  @Autowired
  private DataSource dataSource;

  @Autowired
  private MessageChannelProfileDao messageChannelProfileDao;

  @Autowired
  private PlatformTransactionManager transactionManager;

  @DynamicPropertySource
  static void database( DynamicPropertyRegistry registry )
  {
    // Points the context's db.url at the database that prepareDatabaseBeforeTheTasks fills.
    registry.add( "db.url", () -> DB_URL );
  }

  @BeforeAll
  static void prepareDatabaseBeforeTheTasks()
  {
    try
    {
      // SpringContext.getCurrent throws IllegalStateException when no context is set; null then
      // means there is nothing to set back.
      otherContext = SpringContext.getCurrent();
    }
    catch ( IllegalStateException e )
    {
      otherContext = null;
    }

    DriverManagerDataSource old = new DriverManagerDataSource( DB_URL, "sa", "" );
    // Builds the current schema through the plain data source, outside any context.
    new ResourceDatabasePopulator( new ClassPathResource( "db/schema/02-core.sql" ) ).execute( old );
    JdbcTemplate jdbc = new JdbcTemplate( old );
    // Without this table the database looks as it did before any task was recorded; the test
    // expects the start to hold the three tasks in it.
    jdbc.execute( "drop table qd_upgrade_task" );
    jdbc.update( "insert into qd_application_cfg (name, value, default_value, value_type) values (?, ?, ?, ?)",
                 "timeZone", OLD_ZONE, OLD_ZONE, "TIME_ZONE" );
    jdbc.update( "insert into qd_connection_folder (connection_folder_id, name) values (?, ?)", 1L, "root" );
    // A scheduler connection in folder 1, with its own time zone setting below.
    jdbc.update( "insert into qd_connection (connection_id, connection_type, name, connection_folder_id, scheduler_type) values (?, ?, ?, ?, ?)",
                 1L, "SCHEDULER", "old", 1L, "QUARTZ" );
    jdbc.update( "insert into qd_connection_cfg (connection_id, name, value, default_value, value_type) values (?, ?, ?, ?, ?)",
                 1L, "timeZone", OLD_ZONE, OLD_ZONE, "TIME_ZONE" );
    jdbc.update( "insert into qd_msg_channel_profile_folder (msg_channel_profile_folder_id, name) values (?, ?)", 1L, "root" );
    // Channel 6 and channel 10 profiles in the older XML form: the loginPort element of the first
    // is expected gone after the start, and both must still read as their channel's config types.
    jdbc.update( "insert into qd_msg_channel_profile (msg_channel_profile_id, name, msg_channel_id, msg_channel_cfg, msg_channel_profile_folder_id) values (?, ?, ?, ?, ?)",
                 1L, "yahoo", 6, "<yahooConfig><username>bob</username><loginHost>localhost</loginHost><loginPort>5050</loginPort></yahooConfig>", 1L );
    jdbc.update( "insert into qd_msg_channel_profile (msg_channel_profile_id, name, msg_channel_id, msg_channel_cfg, msg_channel_profile_folder_id) values (?, ?, ?, ?, ?)",
                 2L, "snmp", 10, "<snmpV3TrapConfig><host>127.0.0.1</host><port>1162</port><security><type>AUTH_PRIV</type>"
                                 + "<level>AUTH_PRIV</level><username>trap</username></security></snmpV3TrapConfig>", 1L );
  }

  @AfterAll
  static void restoreOtherContext()
  {
    // Only a context saved by the setup is set back.
    if ( otherContext != null )
    {
      new SpringContext().setApplicationContext( otherContext );
    }
  }

  @Test
  void comesUpWithTheTasksAppliedAndRecorded()
  {
    JdbcTemplate jdbc = new JdbcTemplate( dataSource );
    // Ordered by class name, the records must hold exactly these three tasks and no other.
    assertEquals( Arrays.asList( "com.selnotec.core.system.upgrade.v2_8_0.post.UpdateMessageChannelProfileConfigsTask",
                                 "com.selnotec.core.system.upgrade.v3_5_0.post.SetApplicationTimeZoneTask",
                                 "com.selnotec.core.system.upgrade.v3_5_0.post.SetConnectionTimeZoneTask" ),
                  jdbc.queryForList( "select class_name from qd_upgrade_task order by class_name", String.class ) );

    String jvmZone = TimeZone.getDefault().getID();
    assertEquals( jvmZone, jdbc.queryForObject( "select value from qd_application_cfg where name = ?", String.class, "timeZone" ) );
    assertEquals( jvmZone, jdbc.queryForObject( "select value from qd_connection_cfg where name = ?", String.class, "timeZone" ) );

    // The DAO reads run in a transaction; profile 2's security must come out as the AUTH_PRIV type
    // with its user name.
    new TransactionTemplate( transactionManager ).executeWithoutResult( status -> {
      assertEquals( "localhost", ( ( YahooConfig ) messageChannelProfileDao.getProfile( 1L ).getChannelConfig() ).getLoginHost() );
      SnmpV3TrapConfig snmp = ( SnmpV3TrapConfig ) messageChannelProfileDao.getProfile( 2L ).getChannelConfig();
      assertEquals( "trap", ( ( SnmpV3SecurityAuthPriv ) snmp.getSecurity() ).getUsername() );
    } );
    // The stored text, not the converted object, shows that the element was removed.
    assertFalse( jdbc.queryForObject( "select msg_channel_cfg from qd_msg_channel_profile where msg_channel_profile_id = ?", String.class, 1L )
                     .contains( "loginPort" ) );
  }
}
