/*
 * Tests the licence state and the heartbeat's lock commands on the beans of the shared Spring
 * context. Without a test licence, the trial counts as expired and neither worker thread runs.
 * Each other test gives the check, heartbeat or activation beans a TestLicenseManager licence and
 * sets a state: an expiry in days, a trial end in the database, or a cancelled flag. It then
 * checks the message and the single lock command. After each test, all three services get their
 * configured manager and features back, and the cancelled flag is reset.
 */
package com.selnotec.core.license.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.core.AbstractService;
import com.selnotec.core.heartbeat.IHeartbeatService;
import com.selnotec.core.license.TestLicenseManager;
import com.selnotec.core.license.activation.ILicenseActivationService;
import com.selnotec.domain.model.common.NameStringValuePair;
import com.selnotec.domain.model.gui.ControlCommand;
import com.selnotec.domain.model.gui.ControlCommandType;
import com.selnotec.license.v1_0.ILicenseManager;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.domain.License;

import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The licence state and the heartbeat's lock commands, from the server's context: unlicensed from
 * the start, then behind the check with a licence among the tests.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
public class LicenseStateTest
{
  @Autowired
  private ILicenseCheckService licenseCheckService;

  @Autowired
  private ILicenseActivationService licenseActivationService;

  @Autowired
  private IHeartbeatService heartbeatService;

  @Autowired
  private ILicenseManager<License> licenseManager;

  @Resource( name = "licensedProductFeatures" )
  private ILicensedProductFeatures licensedProductFeatures;

  @Autowired
  private DataSource dataSource;

  @AfterEach
  void unlicense()
  {
    // Each bean is unwrapped so the setters reach the service itself; all three are reset even
    // when a test changed only some of them.
    for ( Object bean : new Object[] { licenseCheckService, licenseActivationService, heartbeatService } )
    {
      AbstractService service = AopTestUtils.getUltimateTargetObject( bean );
      service.setLicenseManager( licenseManager );
      service.setLicensedProductFeatures( licensedProductFeatures );
    }
    Object activation = AopTestUtils.getUltimateTargetObject( licenseActivationService );
    // Reset by reflection because cancelledLicenceLocksTheGui sets the field the same way.
    ReflectionTestUtils.setField( activation, "licenseCancelled", false );
  }

  @Test
  void fromTheStartTheTrialHasExpiredNoCheckRunsAndTheGuiIsLocked()
    throws InterruptedException
  {
    // The server context runs without a licence, so the trial is already expired.
    assertTrue( licenseCheckService.isTrialExpired() );
    assertTrue( licenseCheckService.getTrialExpiredMessage( Locale.ENGLISH ).startsWith( "Your licence expire" ) );
    assertFalse( licenseCheckService.isTrialAbused() );
    assertNull( licenseCheckService.getTrialAbuseIgnoredTill() );
    assertEquals( 60, licenseCheckService.getMaxTrialTimeInDays() );
    assertFalse( licenseCheckService.isUnderLicensed() );
    assertFalse( licenseCheckService.isLicenseCancelled() );

    // neither the broadcast check nor the activation worker runs
    assertFalse( ( (LicenseCheckService) AopTestUtils.getUltimateTargetObject( licenseCheckService ) ).isBroadcastCheckEnabled() );
    // workerRuns waits up to 5 s, so these pass only if no thread of that name is running by then.
    assertFalse( workerRuns( "QD_WEB_LICENSE_CHECK" ) );
    assertFalse( workerRuns( "QD_WEB_LICENSE_ACTIVATION" ) );

    List<ControlCommand> commands = heartbeatService.getControlCommands( 1L, Locale.ENGLISH );
    // Exactly one command, carrying three parameters in this order, the first being the expiry
    // message.
    assertEquals( List.of( ControlCommandType.LOCK_LICENSE_EXPIRED ), types( commands ) );
    assertEquals( List.of( "message", "expiryDate", "expiryDateFormatted" ),
                  commands.get( 0 ).getParam().stream().map( NameStringValuePair::getName ).collect( Collectors.toList() ) );
    assertEquals( licenseCheckService.getTrialExpiredMessage( Locale.ENGLISH ), commands.get( 0 ).getParam().get( 0 ).getValue() );
  }

  @Test
  void expiryMessageCountsTheDaysOfATemporaryLicence()
  {
    // The expiry is 3 days ahead of now, so the message counts "in 3 day(s)"; with -2 days it is
    // in the past and says "2 day(s) ago".
    TestLicenseManager.license( licenseCheckService, "TEST-EXPIRY", 3 );
    assertFalse( licenseCheckService.isTrialExpired() );
    assertTrue( licenseCheckService.getTrialExpiredMessage( Locale.ENGLISH ).endsWith( ", in 3 day(s)." ) );

    TestLicenseManager.license( licenseCheckService, "TEST-EXPIRY", -2 );
    assertTrue( licenseCheckService.isTrialExpired() );
    assertTrue( licenseCheckService.getTrialExpiredMessage( Locale.ENGLISH ).endsWith( ", 2 day(s) ago." ) );
  }

  @Test
  void trialIsAbusedAfterTheMaximumTrialEndDateInTheDatabase()
  {
    TestLicenseManager.license( heartbeatService, "TEST-ABUSE", 30 );
    TestLicenseManager.license( licenseCheckService, "TEST-ABUSE", 30 );
    JdbcTemplate jdbc = new JdbcTemplate( dataSource );
    // The original dates are kept so the finally block can restore the shared table.
    Timestamp start = jdbc.queryForObject( "select trial_start_date from qd_license_check", Timestamp.class );
    Timestamp end = jdbc.queryForObject( "select max_trial_end_date from qd_license_check", Timestamp.class );
    long now = System.currentTimeMillis();
    // The trial started 61 days ago and its maximum end passed 1 day ago, a 60-day span that has
    // run out.
    jdbc.update( "update qd_license_check set trial_start_date = ?, max_trial_end_date = ?",
                 new Timestamp( now - TimeUnit.DAYS.toMillis( 61 ) ), new Timestamp( now - TimeUnit.DAYS.toMillis( 1 ) ) );
    try
    {
      assertTrue( licenseCheckService.isTrialAbused() );
      assertEquals( 60, licenseCheckService.getMaxTrialTimeInDays() );
      String message = licenseCheckService.getTrialAbusedMessage( Locale.ENGLISH );
      assertTrue( message.startsWith( "The trial period of 60 days has been used up." ) );

      List<ControlCommand> commands = heartbeatService.getControlCommands( 1L, Locale.ENGLISH );
      assertEquals( List.of( ControlCommandType.LOCK_TRIAL_ABUSED ), types( commands ) );
      assertEquals( message, commands.get( 0 ).getParam().get( 0 ).getValue() );
    }
    finally
    {
      jdbc.update( "update qd_license_check set trial_start_date = ?, max_trial_end_date = ?", start, end );
    }
  }

  @Test
  void cancelledLicenceLocksTheGui()
  {
    TestLicenseManager.license( heartbeatService, "TEST-CANCELLED", 30 );
    TestLicenseManager.license( licenseCheckService, "TEST-CANCELLED", 30 );
    // license returns the activation service behind the proxy, so the field is set on that object.
    ReflectionTestUtils.setField( TestLicenseManager.license( licenseActivationService, "TEST-CANCELLED", 30 ), "licenseCancelled", true );

    assertTrue( licenseCheckService.isLicenseCancelled() );
    String message = licenseCheckService.getLicenseCancelledMessage( Locale.ENGLISH );
    assertTrue( message.startsWith( "The licence with serial number TEST-CANCELLED has been cancelled." ) );

    List<ControlCommand> commands = heartbeatService.getControlCommands( 1L, Locale.ENGLISH );
    assertEquals( List.of( ControlCommandType.LOCK_LICENSE_CANCELLED ), types( commands ) );
    assertEquals( message, commands.get( 0 ).getParam().get( 0 ).getValue() );
  }

  /**
   * Returns whether a worker thread of the given name runs, after waiting up to 5 s for it to end.
   */
  public static boolean workerRuns( String name )
    throws InterruptedException
  {
    // Returns false as soon as no thread has the name; after 50 checks at 100 ms, about 5 s, it
    // returns true.
    for ( int i = 0; i < 50; i++ )
    {
      if ( Thread.getAllStackTraces().keySet().stream().noneMatch( t -> t.getName().equals( name ) ) )
      {
        return false;
      }
      Thread.sleep( 100 );
    }
    return true;
  }

  /**
   * Reduces the commands to their types, in order, so a list of one type can be compared with
   * List.of.
   */
  static List<ControlCommandType> types( List<ControlCommand> commands )
  {
    return commands.stream().map( ControlCommand::getType ).collect( Collectors.toList() );
  }
}
