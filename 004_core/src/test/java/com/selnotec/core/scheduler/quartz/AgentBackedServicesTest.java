/*
 * Tests the history, statistics, job chain, notification rule and misfired trigger services of the
 * Spring context against a Host running inside the test JVM. The tests reach it over JMX through
 * one static connection with id 1. The first BeforeEach sends the host logger's records to the
 * interception appender and starts the host; later tests reuse it, and AfterAll stops it. Each
 * test licenses the service it needs with license, and unlicense restores the saved licences after
 * every test, so the refusal test meets the configured licences in any order. The purge test runs
 * last because it deletes the history the others read.
 */
package com.selnotec.core.scheduler.quartz;

import com.selnotec.agent.mbean.AgentMBeans;
import com.selnotec.api.agent.log.logback.ClassicLogbackInterceptionAppender;
import com.selnotec.core.AbstractService;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.core.scheduler.quartz.chain.IQuartzJobChainService;
import com.selnotec.core.scheduler.quartz.history.IQuartzExecHistoryService;
import com.selnotec.core.scheduler.quartz.misfire.IQuartzMisfiredTriggerService;
import com.selnotec.core.scheduler.quartz.notif.IQuartzExecNotificationRuleService;
import com.selnotec.core.scheduler.quartz.stats.IQuartzExecStatisticsService;
import com.selnotec.domain.model.common.TabularDataExportFormat;
import com.selnotec.domain.model.common.TimePeriodLength;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.log.LoggingEvent;
import com.selnotec.domain.model.log.LoggingEventPriority;
import com.selnotec.domain.model.scheduler.ExecStatus;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistory;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistoryExportColumn;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobChain;
import com.selnotec.domain.model.scheduler.quartz.stats.QuartzExecStatData;
import com.selnotec.domain.model.system.LobPurgeResult;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.domain.type.TimestampWithTZ;
import com.selnotec.host.Host;
import com.selnotec.core.license.v1_0.LicenseRestrictions;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.LicenseException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The agent-backed services against the host (Quartz 2.2.3 with the agent stand-in), whose job
 * "host.logging" runs every 2 s, whose trigger "host.veto" is vetoed and whose trigger
 * "host.misfire" misfires.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
@TestMethodOrder( MethodOrderer.OrderAnnotation.class )
class AgentBackedServicesTest
{
  /**
   * Static so the host and connection set up in the first BeforeEach stay for the other tests and
   * for the static AfterAll.
   */
  private static Host host;

  private static SchedulerConnection connection;

  @Autowired
  private IQuartzExecHistoryService historyService;

  @Autowired
  private IQuartzExecStatisticsService statisticsService;

  @Autowired
  private IQuartzJobChainService jobChainService;

  @Autowired
  private IQuartzExecNotificationRuleService ruleService;

  @Autowired
  private IQuartzMisfiredTriggerService misfiredTriggerService;

  /**
   * Starts the host once, after the server's context (which sets Logback up) is loaded.
   */
  @BeforeEach
  void startHost()
    throws Exception
  {
    // Later calls return here, so every test shares the host and connection of the first.
    if ( host != null )
    {
      return;
    }
    // the lines of running jobs go to the agent, as in the host's logback.xml
    LoggerContext loggerContext = ( LoggerContext ) LoggerFactory.getILoggerFactory();
    PatternLayout layout = new PatternLayout();
    layout.setContext( loggerContext );
    // Only the message text is kept, so a captured record reads exactly LoggingJob ran, as the
    // history test expects.
    layout.setPattern( "%msg" );
    // Logback components must be started before use; an appender that was not started refuses
    // events.
    layout.start();
    ClassicLogbackInterceptionAppender<ILoggingEvent> appender = new ClassicLogbackInterceptionAppender<>();
    appender.setContext( loggerContext );
    appender.setLayout( layout );
    appender.start();
    Logger hostLogger = loggerContext.getLogger( "com.selnotec.host" );
    // With INFO set here, INFO records of the host pass whatever level the root logger has;
    // additivity still sends them to the root appenders as well.
    hostLogger.setLevel( ch.qos.logback.classic.Level.INFO );
    hostLogger.addAppender( appender );

    // Unlike HostProcess, this Host runs inside this JVM, so later tests can read AgentMBeans and
    // set agent properties directly.
    host = Host.start( Host.freePort() );
    RemoteJmxService remoteJmxService = new RemoteJmxService();
    remoteJmxService.setServiceUrl( host.getJmxServiceUrl().toString() );
    connection = new SchedulerConnection();
    // Id 1 reappears as connectionId=1 in the export link that the CSV test checks.
    connection.setId( 1L );
    connection.setSchedulerObjectName( Host.SCHEDULER_OBJECT_NAME );
    connection.setRemoteJmxService( remoteJmxService );
    // Five seconds cover two runs of the 2 s logging job, so the first test already has executions
    // to read.
    Thread.sleep( 5000 );
  }

  @AfterAll
  static void stopHost()
  {
    // host stays null if no BeforeEach ever ran, e.g. when every test was skipped or the context
    // failed to load.
    if ( host != null )
    {
      host.stop();
    }
  }

  /** The service with its unlicensed restrictions and features, of each service licensed. */
  private static final Map<AbstractService, Object[]> unlicensed = new HashMap<>();

  @AfterEach
  void unlicense()
  {
    // Each service licensed so far gets its saved pair back, whichever test licensed it. Entries
    // are never removed, so the same originals are set again after every later test.
    unlicensed.forEach( ( service, restrictionsAndFeatures ) ->
    {
      service.setLicenseRestrictions( ( LicenseRestrictions ) restrictionsAndFeatures[ 0 ] );
      service.setLicensedProductFeatures( ( ILicensedProductFeatures ) restrictionsAndFeatures[ 1 ] );
    } );
  }

  /**
   * Gives the service every feature but the audit trail (whose scheduler names come from another service).
   */
  private static <T> T license( T bean )
  {
    // Unwraps Spring proxies so the setters reach the service object itself; each licensed bean
    // must be an AbstractService underneath.
    AbstractService service = AopTestUtils.getUltimateTargetObject( bean );
    // putIfAbsent keeps the first saved pair, the configured one. Overwriting on a second license
    // call would store the test licence as the original.
    unlicensed.putIfAbsent( service, new Object[] { service.getLicenseRestrictions(), service.getLicensedProductFeatures() } );
    ILicensedProductFeatures features = new TestLicensedProductFeatures( 100 )
    {
      @Override
      public Boolean getFeatureValueBoolean( String featureSetId, String featureId )
      {
        // Returns true for every boolean feature except AuditTrail, so gated calls pass while the
        // audit trail stays off.
        return !"AuditTrail".equals( featureId );
      }
    };
    LicenseRestrictions restrictions = new LicenseRestrictions();
    restrictions.setLicensedProductFeatures( features );
    service.setLicenseRestrictions( restrictions );
    service.setLicensedProductFeatures( features );
    // Returning the bean lets a call chain on, as the purge test does.
    return bean;
  }

  private static TimePeriod lastMinutes( int minutes )
  {
    long now = System.currentTimeMillis();
    // E.g. minutes 10 gives a period from now minus 600000 ms (UTC) to now; the long literal keeps
    // the product from overflowing int.
    return new TimePeriod( new TimestampWithTZ( now - minutes * 60000L, TimeZone.getTimeZone( "UTC" ) ), new TimestampWithTZ( now ) );
  }

  @Test
  void licenceRefusalOfEachGatedMethod()
  {
    // No test licence is active here: either no test has run yet, or unlicense restored the
    // configured licences, which these calls must refuse with LicenseException.
    assertThrows( LicenseException.class, () -> historyService.getExecHistoryForScheduler( connection, null, null, null ) );
    assertThrows( LicenseException.class, () -> historyService.exportExecHistoryForJob( connection, "host", "logging", TabularDataExportFormat.CSV,
                                                                                        Arrays.asList( QuartzExecHistoryExportColumn.ID ), null, null, null ) );
    assertThrows( LicenseException.class, () -> statisticsService.getExecStatDataForScheduler( connection, TimePeriodLength.DAY, new Date() ) );
    assertThrows( LicenseException.class, () -> jobChainService.getJobChainsForScheduler( connection, null ) );
    assertThrows( LicenseException.class, () -> ruleService.getRulesForScheduler( connection, null ) );
    assertThrows( LicenseException.class, () -> misfiredTriggerService.getMisfiredTriggersForScheduler( connection, null, null, null, TimeZone.getTimeZone( "UTC" ) ) );
  }

  @Test
  void historyWithPeriodMaximumAndFilterAndOneExecution()
    throws Exception
  {
    license( historyService );
    List<QuartzExecHistory> all = historyService.getExecHistoryForScheduler( connection, lastMinutes( 10 ), null, null );
    // At least two executions must fall in the last 10 minutes, one of them a vetoed run recorded
    // with trigger name veto.
    assertTrue( all.size() >= 2, "executions: " + all.size() );
    assertTrue( all.stream().anyMatch( h -> h.getExecStatus() == ExecStatus.VETO && "veto".equals( h.getTriggerName() ) ) );
    // The comparison is strictly after: the first entry is the newest and the last the oldest, so
    // the two must differ.
    assertTrue( all.get( 0 ).getStartedAt().after( all.get( all.size() - 1 ).getStartedAt() ), "newest first" );
    // The maximum 1 limits the job's history to a single entry.
    assertEquals( 1, historyService.getExecHistoryForJob( connection, "host", "logging", lastMinutes( 10 ), 1, null ).size() );
    // The last argument filters the every2s runs, and veto matches none of them.
    assertTrue( historyService.getExecHistoryForTrigger( connection, "host", "every2s", lastMinutes( 10 ), null, "veto" ).isEmpty() );
    // A period in the first second of 1970 lies before any run, so the result is empty.
    assertTrue( historyService.getExecHistoryForScheduler( connection, new TimePeriod( new TimestampWithTZ( 0 ), new TimestampWithTZ( 1000 ) ), null, null )
                              .isEmpty() );

    // The newest every2s run, limited to one, gives the id for the result, user data and log
    // calls.
    QuartzExecHistory run = historyService.getExecHistoryForTrigger( connection, "host", "every2s", null, 1, null ).get( 0 );
    assertEquals( ExecStatus.SUCCESS, run.getExecStatus() );
    assertEquals( "done", historyService.getResult( connection, run.getId() ) );
    assertEquals( "user data", historyService.getUserData( connection, run.getId() ) );
    List<LoggingEvent> log = historyService.getLog( connection, run.getId() );
    assertEquals( "LoggingJob ran", log.get( 0 ).getMessage() );
    // saveLog returns a handle, which getLogFileForHandle turns into the written file.
    File logFile = historyService.getLogFileForHandle( historyService.saveLog( connection, run.getId() ) );
    assertTrue( new String( Files.readAllBytes( logFile.toPath() ) ).contains( "LoggingJob ran" ) );

    // The host runs in this JVM, so the property reaches the agent. With 0 stored events, the log
    // of this one-record run becomes a single WARN entry, and finally clears the property so later
    // tests keep the default.
    System.setProperty( "selnotec.agent.quartz.execHistory.log.maxStoredEvents", "0" );
    try
    {
      LoggingEvent warning = historyService.getLog( connection, run.getId() ).get( 0 );
      assertEquals( LoggingEventPriority.WARN, warning.getPriority() );
      assertTrue( warning.getMessage().startsWith( "Only 0 of the 1 log records" ), warning.getMessage() );
    }
    finally
    {
      System.clearProperty( "selnotec.agent.quartz.execHistory.log.maxStoredEvents" );
    }
  }

  @Test
  void csvExportInTheColumnOrderAskedWithLinks()
    throws Exception
  {
    license( historyService );
    String handle = historyService.exportExecHistoryForTrigger( connection, "host", "every2s", TabularDataExportFormat.CSV,
                                                                Arrays.asList( QuartzExecHistoryExportColumn.JOB_NAME, QuartzExecHistoryExportColumn.ID,
                                                                               QuartzExecHistoryExportColumn.RESULT_URL ),
                                                                lastMinutes( 10 ), null, "http://app" );
    List<String> lines = Files.readAllLines( historyService.getExportFileForHandle( TabularDataExportFormat.CSV, handle ).toPath() );
    // Header cells are quoted and follow the asked order, not a fixed one.
    assertEquals( "\"Job Name\",\"ID\",\"Result URL\"", lines.get( 0 ) );
    // Splitting on commas works because none of these three cells contains one.
    String[] cells = lines.get( 1 ).split( "," );
    assertEquals( "\"logging\"", cells[ 0 ] );
    // The link joins the base, the result path, connectionId 1 of the shared connection and this
    // row's own ID, taken from cell 1.
    assertEquals( "\"http://app/quartz/execHistory/result?connectionId=1&execHistoryId=" + cells[ 1 ].replace( "\"", "" ) + "\"", cells[ 2 ] );
  }

  @Test
  @Order( Integer.MAX_VALUE )
  void purgesInBatchesUntilNoneAreLeft()
  {
    // One fixed cutoff keeps every purge call and check on the same instant.
    Date now = new Date();
    long bytes = 0;
    int batches = 0;
    // Each call purges at most 2 logs older than now. The loop ends on the first call that purges
    // none, and batches counts the calls that did purge.
    for ( LobPurgeResult purged; ( purged = historyService.purgeOldLogs( connection, now, 2 ) ).getPurgedRowCount() > 0; batches++ )
    {
      assertTrue( purged.getPurgedRowCount() <= 2 );
      bytes += purged.getPurgedDataSize();
    }
    // More than one batch means more than two old logs existed. Each purged log holds at least the
    // 14 characters of LoggingJob ran, so bytes reaches at least 14 per batch.
    assertTrue( batches > 1 && bytes >= batches * "LoggingJob ran".length(), batches + " batches, " + bytes + " bytes" );
    // The history query needs a licence here. Purged logs leave their rows behind, and every
    // execution started up to now must have a null log.
    assertTrue( license( historyService ).getExecHistoryForScheduler( connection, null, null, null ).stream()
                              .filter( h -> !h.getStartedAt().getTime().after( now ) ).allMatch( QuartzExecHistory::isLogNull ) );
    // History rows are then purged the same way, two per call, until a call deletes none.
    for ( batches = 0; historyService.purgeOldHistory( connection, now, 2 ) > 0; batches++ )
    {
    }
    assertTrue( batches > 1 );
    // Only runs started after the cutoff, during this test, remain.
    assertTrue( historyService.getExecHistoryForScheduler( connection, null, null, null ).stream().allMatch( h -> h.getStartedAt().getTime().after( now ) ) );
    // Nothing misfired before 1970; with the cutoff now, exactly one misfired trigger record is
    // removed within the limit of 10.
    assertEquals( 0, misfiredTriggerService.purgeOldMisfiredTriggers( connection, new Date( 0 ), 10 ) );
    assertEquals( 1, misfiredTriggerService.purgeOldMisfiredTriggers( connection, new Date(), 10 ) );
  }

  @Test
  void statisticsPerPeriodLengthAndRankings()
    throws Exception
  {
    license( statisticsService );
    Date end = new Date();
    // Statistics are generated up to end for triggers, jobs and the scheduler before any query
    // reads them.
    statisticsService.generateTriggerStatistics( connection, end );
    statisticsService.generateJobStatistics( connection, end );
    statisticsService.generateSchedulerStatistics( connection, end );
    assertFalse( statisticsService.getAvailableTimePeriods( connection, TimePeriodLength.HOUR, 1 ).isEmpty() );

    // A DAY request for the job returns HOUR rows, and their successes summed give runs.
    List<QuartzExecStatData> hours = statisticsService.getExecStatDataForJob( connection, "host", "logging", TimePeriodLength.DAY, end );
    assertTrue( hours.stream().allMatch( d -> d.getPeriodLength() == TimePeriodLength.HOUR ) );
    int runs = hours.stream().mapToInt( QuartzExecStatData::getCountSuccess ).sum();
    List<QuartzExecStatData> day = statisticsService.getExecStatDataForScheduler( connection, TimePeriodLength.WEEK, end );
    // The scheduler's WEEK totals of successes and errors must cover at least the job's runs, and
    // the job must have run at least once.
    assertTrue( day.stream().mapToInt( QuartzExecStatData::getCountSuccessAndError ).sum() >= runs && runs > 0 );

    // Over a year, every2s is the single most frequently executed trigger.
    List<QuartzExecStatData> frequent = statisticsService.getMostFrequentlyExecutedTriggers( connection, TimePeriodLength.YEAR, end, 1 );
    assertEquals( "every2s", frequent.get( 0 ).getTriggerName() );
    List<QuartzExecStatData> slowest = statisticsService.getSlowestExecutedJobs( connection, TimePeriodLength.YEAR, end, 5 );
    // The slowest list runs from the highest average time down.
    assertTrue( slowest.get( 0 ).getAvgTimeSuccessAndError() >= slowest.get( slowest.size() - 1 ).getAvgTimeSuccessAndError() );
    // jobs of equal average time may come in either order, so the ends are compared by time
    assertEquals( slowest.get( 0 ).getAvgTimeSuccessAndError(), statisticsService.getFastestExecutedJobs( connection, TimePeriodLength.YEAR, end, 5 )
                                                                                  .get( slowest.size() - 1 ).getAvgTimeSuccessAndError() );
  }

  @Test
  void jobChainsWithUniqueNames()
  {
    license( jobChainService );
    // addJobChain returns the id used to read, exclude, update and select the chain.
    Long id = jobChainService.addJobChain( connection, new QuartzJobChain().withName( "after logging" ).withJobGroupName( "host" ).withJobName( "logging" ) );
    // With no id to exclude, the new chain already holds the name, so the name is not unique.
    assertFalse( jobChainService.isJobChainNameUnique( connection, "after logging", "host", "logging", null, null ) );
    // The trailing id excludes the chain itself, so its own name counts as unique.
    assertTrue( jobChainService.isJobChainNameUnique( connection, "after logging", "host", "logging", null, null, id ) );
    assertEquals( "after logging", jobChainService.getJobChain( connection, id ).getName() );
    assertEquals( 1, jobChainService.getJobChainsForJob( connection, "host", "logging", "AFTER" ).size() );
    // Null triggers select no chains.
    assertTrue( jobChainService.getJobChainsForTriggers( connection, null ).isEmpty() );
    jobChainService.updateJobChain( connection, jobChainService.getJobChain( connection, id ).withName( "renamed" ) );
    assertEquals( "renamed", jobChainService.getJobChains( connection, new java.util.HashSet<>( Arrays.asList( id ) ) ).get( 0 ).getName() );
    // Deleting by job removes the only chain, leaving none for the scheduler.
    jobChainService.deleteJobChainsForJob( connection, "host", "logging" );
    assertTrue( jobChainService.getJobChainsForScheduler( connection, null ).isEmpty() );
  }

  @Test
  void notificationRulesQueueAMessageForAMatchingExecution()
    throws Exception
  {
    license( ruleService );
    // The rule matches successful runs of trigger every2s.
    Long id = ruleService.addRule( connection, new QuartzExecNotificationRule().withName( "on veto" ).withTriggerGroupName( "host" )
                                                                             .withTriggerName( "every2s" ).withConditionExecStatus( ExecStatus.SUCCESS ) );
    assertFalse( ruleService.isRuleNameUnique( connection, "on veto", null, null, "host", "every2s" ) );
    assertEquals( 1, ruleService.getRulesForTrigger( connection, "host", "every2s", null ).size() );
    // 2.5 s is longer than the 2 s interval, so at least one every2s run happens after the rule
    // exists.
    Thread.sleep( 2500 );
    // The agent's MBeans live in this JVM, so the queued messages are read directly under the
    // host's scheduler name.
    assertTrue( AgentMBeans.NOTIFICATION_RULES.getQueuedMessages( host.getSchedulerObjectName() ).stream()
                                              .anyMatch( m -> m.getRule().getId().equals( id ) ) );
    // Deleting the rule leaves the scheduler with no rules for other tests.
    ruleService.deleteRule( connection, id );
    assertTrue( ruleService.getRulesForScheduler( connection, null ).isEmpty() );
  }

  @Test
  void misfiredTriggers()
  {
    license( misfiredTriggerService );
    // The first misfire of job noop in the last 10 minutes is trigger misfire.
    assertEquals( "misfire", misfiredTriggerService.getMisfiredTriggersForJob( connection, "host", "noop", lastMinutes( 10 ), 10, null, TimeZone.getTimeZone( "UTC" ) )
                                                   .get( 0 ).getTriggerName() );
    // The every2s filter excludes the misfire trigger, leaving nothing.
    assertTrue( misfiredTriggerService.getMisfiredTriggersForScheduler( connection, lastMinutes( 10 ), 10, "every2s", TimeZone.getTimeZone( "UTC" ) ).isEmpty() );
  }
}
