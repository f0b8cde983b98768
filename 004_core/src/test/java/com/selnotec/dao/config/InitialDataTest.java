/*
 * Checks the data that the schema and data scripts put into the database of the Spring persistence
 * test context. The first check covers the application settings and the Quartz connection master
 * settings: each listed one must exist, and its value must parse as its declared type. The second
 * covers the root folders with id 1 and three upgrade task rows. The third re-runs the core
 * scripts and checks that edited values survive. DAO reads run inside TransactionTemplate blocks,
 * while the re-run check uses plain JDBC. The re-run check edits shared rows and writes fixed
 * values back at its end.
 */
package com.selnotec.dao.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.dao.connection.ConnectionDao;
import com.selnotec.dao.message.MessageChannelProfileDao;
import com.selnotec.domain.model.common.ValueType;
import com.selnotec.domain.model.config.ApplicationConfigEntry;
import com.selnotec.domain.model.config.MasterConfigEntry;
import com.selnotec.domain.model.config.SchedulerConnectionMasterConfigEntry;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.system.task.upgrade.UpgradeTask;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The schema and initial data: every setting that the code reads, the root folders and the shipped
 * upgrade tasks exist, and running the scripts again keeps changed values.
 */
@SpringJUnitConfig( locations = "classpath:spring/persistence-test-context.xml" )
class InitialDataTest
{
  /**
   * Application settings the seed must hold; for each, the value must equal the default, so these
   * names must be unedited when the first check runs.
   */
  private static final List<String> APPLICATION_SETTINGS = Arrays.asList(
    "timeZone", "timestampFormat",
    "quartz.statistics.showFullJobName", "quartz.statistics.maxJobGroupNameLength", "quartz.statistics.maxJobNameLength",
    "quartz.statistics.showFullTriggerName", "quartz.statistics.maxTriggerGroupNameLength", "quartz.statistics.maxTriggerNameLength",
    "tasks.auditTrail.purge.enabled", "tasks.auditTrail.purge.keepDays", "tasks.auditTrail.purge.maxBatchSize" );

  /**
   * Quartz connection master settings, sixteen names: the time zone plus five purge groups of
   * three settings each.
   */
  private static final List<String> CONNECTION_SETTINGS = Arrays.asList(
    "timeZone",
    "messages.processed.purge.enabled", "messages.processed.purge.keepDays", "messages.processed.purge.maxBatchSize",
    "messages.failed.purge.enabled", "messages.failed.purge.keepDays", "messages.failed.purge.maxBatchSize",
    "quartz.execHistory.purge.enabled", "quartz.execHistory.purge.keepDays", "quartz.execHistory.purge.maxBatchSize",
    "quartz.execHistory.log.purge.enabled", "quartz.execHistory.log.purge.keepDays", "quartz.execHistory.log.purge.maxBatchSize",
    "quartz.misfiredTriggers.purge.enabled", "quartz.misfiredTriggers.purge.keepDays", "quartz.misfiredTriggers.purge.maxBatchSize" );

  @Autowired
  private ApplicationConfigDao applicationConfigDao;

  @Autowired
  private ConnectionDao connectionDao;

  @Autowired
  private MessageChannelProfileDao messageChannelProfileDao;

  @Autowired
  private SessionFactory sessionFactory;

  @Autowired
  private DataSource dataSource;

  @Autowired
  private PlatformTransactionManager transactionManager;

  @Test
  void everySettingTheCodeReadsExistsWithAValueOfItsType()
  {
    // The DAO reads run in a transaction so that a Hibernate session is bound to the thread for
    // them.
    new TransactionTemplate( transactionManager ).executeWithoutResult( status -> {
      for ( String name : APPLICATION_SETTINGS )
      {
        ApplicationConfigEntry entry = applicationConfigDao.getEntry( name );
        assertNotNull( entry, name );
        assertValueOfType( entry.getValueType(), entry.getValue(), name );
        // In freshly seeded data the value and the default must be equal; an edited value left
        // behind by another check makes this fail.
        assertEquals( entry.getValue(), entry.getDefaultValue(), name );
        // The master entry is checked separately, because its value can differ from the entry that
        // was copied from it.
        assertValueOfType( entry.getValueType(), applicationConfigDao.getMasterEntry( name ).getValue(), name );
      }
      assertEquals( ValueType.TIME_ZONE, applicationConfigDao.getEntry( "timeZone" ).getValueType() );

      // Loaded once, so that each name below is found both by a direct lookup and in the full
      // list.
      List<SchedulerConnectionMasterConfigEntry> masters = connectionDao.getSchedulerConnectionMasterConfigEntries( SchedulerType.QUARTZ );
      for ( String name : CONNECTION_SETTINGS )
      {
        MasterConfigEntry entry = connectionDao.getSchedulerConnectionMasterConfigEntry( name, SchedulerType.QUARTZ );
        assertNotNull( entry, name );
        assertValueOfType( entry.getValueType(), entry.getValue(), name );
        assertTrue( masters.stream().anyMatch( m -> m.getName().equals( name ) ), name );
      }
    } );
  }

  @Test
  void rootFoldersAndShippedUpgradeTasksExist()
  {
    new TransactionTemplate( transactionManager ).executeWithoutResult( status -> {
      // Folder 1 must exist in both trees and have no parent; getFolder returning null would throw
      // here, which fails the check.
      assertNull( connectionDao.getFolder( 1L ).getParentFolder() );
      assertNull( messageChannelProfileDao.getFolder( 1L ).getParentFolder() );

      for ( String task : Arrays.asList( "com.selnotec.core.system.upgrade.v2_8_0.post.UpdateMessageChannelProfileConfigsTask",
                                         "com.selnotec.core.system.upgrade.v3_5_0.post.SetApplicationTimeZoneTask",
                                         "com.selnotec.core.system.upgrade.v3_5_0.post.SetConnectionTimeZoneTask" ) )
      {
        // Upgrade tasks are keyed by the task's class name; get returns null when there is no row,
        // and that fails assertNotNull.
        assertNotNull( sessionFactory.getCurrentSession().get( UpgradeTask.class, task ), task );
      }
    } );
  }

  @Test
  void runningTheScriptsAgainKeepsChangedValues()
  {
    // Plain JDBC with no TransactionTemplate, the same way the scripts are run below.
    JdbcTemplate jdbc = new JdbcTemplate( dataSource );
    jdbc.update( "update qd_application_cfg set \"VALUE\" = ? where name = ?", "500", "tasks.auditTrail.purge.maxBatchSize" );
    jdbc.update( "update qd_connection_master_cfg set \"VALUE\" = ? where name = ?", "9", "quartz.execHistory.purge.keepDays" );
    // Read as text so that the value after the re-run can be compared exactly.
    String trialStart = jdbc.queryForObject( "select trial_start_date from qd_license_check", String.class );

    // Runs both core scripts again, as a later start would. ResourceDatabasePopulator stops and
    // throws on the first failing statement by default, so the scripts must also run cleanly on
    // existing data.
    new ResourceDatabasePopulator( new ClassPathResource( "db/schema/02-core.sql" ), new ClassPathResource( "db/data/02-core.sql" ) )
      .execute( dataSource );

    assertEquals( "500", jdbc.queryForObject( "select \"VALUE\" from qd_application_cfg where name = ?", String.class,
                                              "tasks.auditTrail.purge.maxBatchSize" ) );
    assertEquals( "9", jdbc.queryForObject( "select \"VALUE\" from qd_connection_master_cfg where name = ?", String.class,
                                            "quartz.execHistory.purge.keepDays" ) );
    assertEquals( trialStart, jdbc.queryForObject( "select trial_start_date from qd_license_check", String.class ) );
    // Exactly one root connection folder, so the re-run added no second root.
    assertEquals( 1, jdbc.queryForObject( "select count(*) from qd_connection_folder where parent_folder_id is null", Integer.class ) );

    // Writes fixed values back, because the first check requires every application setting to
    // equal its default.
    jdbc.update( "update qd_application_cfg set \"VALUE\" = ? where name = ?", "1000", "tasks.auditTrail.purge.maxBatchSize" );
    jdbc.update( "update qd_connection_master_cfg set \"VALUE\" = ? where name = ?", "30", "quartz.execHistory.purge.keepDays" );
  }

  /**
   * Fails when the value does not fit the type. INTEGER: "abc" or null throws
   * NumberFormatException from Integer.valueOf. BOOLEAN: only lower-case "true" or "false" pass,
   * so "TRUE" fails. TIME_ZONE: the value must be a JDK zone id, such as "Europe/Prague". Any
   * other type only has to be non-null.
   */
  private static void assertValueOfType( ValueType type, String value, String name )
  {
    switch ( type )
    {
      case INTEGER:
        Integer.valueOf( value );
        break;
      case BOOLEAN:
        assertTrue( "true".equals( value ) || "false".equals( value ), name );
        break;
      case TIME_ZONE:
        assertTrue( Arrays.asList( TimeZone.getAvailableIDs() ).contains( value ), name );
        break;
      default:
        assertNotNull( value, name );
    }
  }
}
