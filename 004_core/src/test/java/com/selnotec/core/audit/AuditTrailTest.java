/*
 * Runs the audit trail service inside the server's context and checks licensing, masking in
 * snapshots, reads by scheduler, job and target object, and the purging job. Each test gets a
 * fresh scheduler object name and an unauthenticated GUI current user. Tests that need the feature
 * swap in test licence features, and tearDown puts the saved features back on both the service and
 * the license restrictions.
 */
package com.selnotec.core.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.core.AbstractService;
import com.selnotec.core.InternalJobs;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.core.config.IApplicationConfigService;
import com.selnotec.core.job.IInternalJobService;
import com.selnotec.core.license.v1_0.LicenseRestrictions;
import com.selnotec.core.security.CurrentUser;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.audit.GeneralAuditTrailEntry;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.Authentication;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.quartz.QuartzAuditTrailEntry;
import com.selnotec.domain.model.security.UserSessionOrigin;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.LicenseException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;

/**
 * The audit trail from the server's context: entries, masked snapshots, reads and the purging job.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class AuditTrailTest
{
  @Autowired
  private IAuditTrailService auditTrailService;

  @Autowired
  private IApplicationConfigService applicationConfigService;

  @Autowired
  private LicenseRestrictions licenseRestrictions;

  @Autowired
  private IInternalJobService internalJobService;

  @Autowired
  private Scheduler internalScheduler;

  /**
   * Made unique per test instance with System.nanoTime, so entries left by other tests or runs
   * never enter the counts below.
   */
  private final String scheduler = "quartz:type=QuartzScheduler,name=t" + System.nanoTime();

  private ILicensedProductFeatures unlicensed;

  @BeforeEach
  void setUp()
  {
    // Saves the features the service holds before any test replaces them, so tearDown can restore
    // them.
    unlicensed = AopTestUtils.<AbstractService>getUltimateTargetObject( auditTrailService ).getLicensedProductFeatures();
    // The scheduler name is reused as the session token, which gives each test a token of its own.
    CurrentUser.initialize( new CurrentUser.CurrentUserDetails().withSessionToken( scheduler )
                              .withSessionOrigin( UserSessionOrigin.GUI ).withAuthenticated( false ) );
  }

  @AfterEach
  void tearDown()
  {
    CurrentUser.cleanup();
    AopTestUtils.<AbstractService>getUltimateTargetObject( auditTrailService ).setLicensedProductFeatures( unlicensed );
    licenseRestrictions.setLicensedProductFeatures( unlicensed );
  }

  /**
   * Both the service and the license restrictions get test features, with 100 as every numeric
   * limit.
   */
  private void license()
  {
    TestLicensedProductFeatures.license( auditTrailService, 100 );
    licenseRestrictions.setLicensedProductFeatures( new TestLicensedProductFeatures( 100 ) );
  }

  /**
   * Builds an unsaved QUARTZ_JOB update entry for g/job on this test's scheduler, its creation
   * time moved back by daysAgo days; 200 gives an entry 200 days older than the time it was
   * prepared with.
   */
  private QuartzAuditTrailEntry quartzEntry( String job, int daysAgo )
  {
    QuartzAuditTrailEntry entry = auditTrailService.prepareQuartzEntry( AuditTrailEntryCategory.QUARTZ_JOB,
                                                                        AuditTrailEntryType.QUARTZ_JOB_UPDATE );
    entry.getCreatedAt().add( Calendar.DATE, -daysAgo );
    entry.setTargetSchedulerObjectName( scheduler );
    entry.setTargetJobGroupName( "g" );
    entry.setTargetJobName( job );
    entry.setTargetObjectId( "g/" + job );
    return entry;
  }

  @Test
  void entriesNeedTheAuditTrailFeature()
  {
    // Without license(), both writing and reading Quartz entries must fail with LicenseException.
    assertThrows( LicenseException.class, () -> auditTrailService.addQuartzEntry( quartzEntry( "j", 0 ) ) );
    assertThrows( LicenseException.class, () -> auditTrailService.getQuartzEntriesForScheduler( scheduler, null, 10, null ) );
  }

  @Test
  void snapshotsHideTheMaskedAttributes()
  {
    RemoteJmxService jmx = new RemoteJmxService();
    Authentication authentication = new Authentication();
    authentication.setUsername( "monitor" );
    authentication.setPassword( "s3cret" );
    jmx.setAuthentication( authentication );
    SchedulerConnection connection = new SchedulerConnection();
    connection.setName( "c" );
    connection.setRemoteJmxService( jmx );

    String snapshot = auditTrailService.serializeAuditedDomainObject( connection );
    // The password must show up as the placeholder in the JSON, while the user name is kept as it
    // is.
    assertTrue( snapshot.contains( "\"password\":\"\u00abhidden\u00bb\"" ), snapshot );
    assertTrue( snapshot.contains( "monitor" ), snapshot );
    assertFalse( snapshot.contains( "s3cret" ), snapshot );
    // A null object gives a null snapshot, not a string.
    assertNull( auditTrailService.serializeAuditedDomainObject( null ) );
  }

  @Test
  void quartzEntriesAreReadByTargetAndPurgedInBatches()
    throws Exception
  {
    license();
    auditTrailService.addQuartzEntry( quartzEntry( "j1", 0 ) );
    auditTrailService.addQuartzEntry( quartzEntry( "j2", 200 ) );
    auditTrailService.addQuartzEntry( quartzEntry( "j2", 300 ) );
    GeneralAuditTrailEntry general = auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_APP_CONFIG,
                                                                            AuditTrailEntryType.APP_CONFIG_UPDATE );
    auditTrailService.addGeneralEntry( general );

    // Three Quartz entries belong to this scheduler, and the general entry is not among them; j2
    // has two, found both by job name and by the target object id g/j2.
    assertEquals( 3, auditTrailService.getQuartzEntriesForScheduler( scheduler, null, 10, null ).size() );
    assertEquals( 2, auditTrailService.getQuartzEntriesForJob( scheduler, "g", "j2", null, 10, false, null ).size() );
    assertEquals( 2, auditTrailService.getQuartzEntriesForTargetObject( scheduler, AuditTrailEntryCategory.QUARTZ_JOB, "g/j2", null, 10, null ).size() );
    // newest first, cut to the maximum
    assertEquals( "j1", auditTrailService.getQuartzEntriesForScheduler( scheduler, null, 1, null ).get( 0 ).getTargetJobName() );

    // the job purges entries older than keepDays (90) in batches of maxBatchSize until none is left
    Map<String, Object> batchOfOne = new HashMap<>();
    // With a batch size of 1, the two old entries need more than one batch, which checks that the
    // job keeps going until none is left.
    batchOfOne.put( "tasks.auditTrail.purge.maxBatchSize", 1 );
    applicationConfigService.applyChanges( batchOfOne );
    try
    {
      // null means the job finished without a JobExecutionException.
      assertNull( InternalJobs.run( internalScheduler, internalJobService, "agent", "AuditTrailPurgingJob" ) );
    }
    finally
    {
      // Set back to 1000 even when the run fails, so later tests do not purge one entry at a time.
      batchOfOne.put( "tasks.auditTrail.purge.maxBatchSize", 1000 );
      applicationConfigService.applyChanges( batchOfOne );
    }
    // Only j1, at 0 days, survives; the j2 entries at 200 and 300 days are past the 90 days kept.
    assertEquals( 1, auditTrailService.getQuartzEntriesForScheduler( scheduler, null, 10, null ).size() );
  }
}
