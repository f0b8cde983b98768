/*
 * Runs the internal agent jobs of the server's context one test at a time, in a fixed order,
 * against a host in this JVM reached through one connection. The first setUp call wires a Logback
 * appender into the host's logger, starts the host, adds the connection and sleeps five seconds so
 * the host's jobs run and are recorded. Every setUp licenses the agent, history, statistics and
 * misfire services and the licence restrictions, and unlicense restores the earlier features after
 * each test. The statistics test runs first, while the host's records are all there. The three
 * purge tests share purgeFollowsSettings, which changes the connection's settings through run,
 * runs a job, and reads the purged batch sizes from the job logger's INFO lines.
 */
package com.selnotec.core.job.scheduler.quartz;

import com.selnotec.api.agent.log.logback.ClassicLogbackInterceptionAppender;
import com.selnotec.core.AbstractService;
import com.selnotec.core.IAgentService;
import com.selnotec.core.InternalJobs;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.core.connection.IConnectionConfigService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.job.IInternalJobService;
import com.selnotec.core.license.v1_0.LicenseRestrictions;
import com.selnotec.core.scheduler.quartz.history.IQuartzExecHistoryService;
import com.selnotec.core.scheduler.quartz.misfire.IQuartzMisfiredTriggerService;
import com.selnotec.core.scheduler.quartz.stats.IQuartzExecStatisticsService;
import com.selnotec.domain.model.common.TimePeriodLength;
import com.selnotec.domain.model.config.ConnectionConfigEntry;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecHistory;
import com.selnotec.domain.model.scheduler.quartz.stats.QuartzExecStatData;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.domain.type.TimestampWithTZ;
import com.selnotec.host.Host;
import com.selnotec.license.v1_0.ILicensedProductFeatures;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.LongUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.quartz.Scheduler;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The agent jobs of the server's context (group "agent") against the host (Quartz 2.2.3 with the
 * agent stand-in, in this JVM), whose job "host.logging" runs every 2 s and whose trigger
 * "host.misfire" misfires once; behind the licence check (ENTERPRISE, so that the agent is ready).
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
@TestMethodOrder( MethodOrderer.OrderAnnotation.class )
@TestInstance( TestInstance.Lifecycle.PER_CLASS )
class AgentJobsTest
{
  /**
   * Null until the first setUp. The PER_CLASS lifecycle keeps one test instance, so the null check
   * starts the host only once.
   */
  private Host host;

  /**
   * Kept so stopHost can detach it from the host logger.
   */
  private ClassicLogbackInterceptionAppender<ILoggingEvent> hostLogAppender;

  /**
   * The connection every job run and query in the tests targets; stopHost deletes it.
   */
  private SchedulerConnection connection;

  @Autowired
  private IInternalJobService internalJobService;

  @Autowired
  private Scheduler internalScheduler;

  @Autowired
  private IConnectionManagementService connectionManagementService;

  @Autowired
  private IConnectionConfigService connectionConfigService;

  @Autowired
  private IAgentService agentService;

  @Autowired
  private IQuartzExecHistoryService historyService;

  @Autowired
  private IQuartzExecStatisticsService statisticsService;

  @Autowired
  private IQuartzMisfiredTriggerService misfiredTriggerService;

  @Autowired
  private LicenseRestrictions licenseRestrictions;

  /**
   * Reread in every setUp, so it holds the features the previous unlicense restored.
   */
  private ILicensedProductFeatures unlicensed;

  /**
   * Starts the host once, after the server's context (which sets Logback up) is loaded, and adds a
   * connection to it; gives the services the licensed features.
   */
  @BeforeEach
  void setUp()
    throws Exception
  {
    unlicensed = AopTestUtils.<AbstractService>getUltimateTargetObject( agentService ).getLicensedProductFeatures();
    // An anonymous subclass reports the ENTERPRISE edition, and one instance is given to all four
    // services and the restrictions.
    ILicensedProductFeatures enterprise = new TestLicensedProductFeatures( 100 )
    {
      @Override
      public String getProductEdition()
      {
        return "ENTERPRISE";
      }
    };
    for ( Object bean : new Object[] { agentService, historyService, statisticsService, misfiredTriggerService } )
    {
      AopTestUtils.<AbstractService>getUltimateTargetObject( bean ).setLicensedProductFeatures( enterprise );
    }
    licenseRestrictions.setLicensedProductFeatures( enterprise );
    // Licensing comes before this return, so every test runs licensed, not only the first.
    if ( host != null )
    {
      return;
    }
    // the lines of running jobs go to the agent, as in the host's logback.xml
    LoggerContext loggerContext = ( LoggerContext ) LoggerFactory.getILoggerFactory();
    // With the %msg pattern, only the message text of each event is forwarded.
    PatternLayout layout = new PatternLayout();
    layout.setContext( loggerContext );
    layout.setPattern( "%msg" );
    layout.start();
    hostLogAppender = new ClassicLogbackInterceptionAppender<>();
    hostLogAppender.setContext( loggerContext );
    hostLogAppender.setLayout( layout );
    // Logback layouts and appenders must be started before events reach them.
    hostLogAppender.start();
    // INFO on the host logger lets the job lines through regardless of the level set by the
    // context's configuration.
    loggerContext.getLogger( "com.selnotec.host" ).setLevel( Level.INFO );
    loggerContext.getLogger( "com.selnotec.host" ).addAppender( hostLogAppender );

    // The host starts only after the appender is attached, so its first job lines are captured.
    host = Host.start( Host.freePort() );
    RemoteJmxService remoteJmxService = new RemoteJmxService();
    remoteJmxService.setServiceUrl( host.getJmxServiceUrl().toString() );
    connection = new SchedulerConnection();
    connection.setName( "agent-jobs" + System.nanoTime() );
    connection.setSchedulerType( SchedulerType.QUARTZ );
    connection.setSchedulerObjectName( Host.SCHEDULER_OBJECT_NAME );
    connection.setRemoteJmxService( remoteJmxService );
    connectionManagementService.addConnection( connectionManagementService.getRoot().getId(), connection );
    // Gives the job that runs every 2 s time to fire several times, and the misfire time to be
    // recorded, before the first test.
    Thread.sleep( 5000 );
  }

  @AfterEach
  void unlicense()
  {
    for ( Object bean : new Object[] { agentService, historyService, statisticsService, misfiredTriggerService } )
    {
      AopTestUtils.<AbstractService>getUltimateTargetObject( bean ).setLicensedProductFeatures( unlicensed );
    }
    licenseRestrictions.setLicensedProductFeatures( unlicensed );
  }

  @AfterAll
  void stopHost()
  {
    // Skipped when no setUp ever started the host.
    if ( host != null )
    {
      connectionManagementService.deleteConnection( connection.getId() );
      host.stop();
      ( ( LoggerContext ) LoggerFactory.getILoggerFactory() ).getLogger( "com.selnotec.host" ).detachAppender( hostLogAppender );
    }
  }

  private static TimePeriod before( long time )
  {
    // A period from the epoch up to one millisecond before the given time, so only records older
    // than that time are counted.
    return new TimePeriod( new TimestampWithTZ( 0 ), new TimestampWithTZ( time - 1 ) );
  }

  @Test
  @Order( 1 )
  void statisticsJobGeneratesJobTriggerAndSchedulerStatistics()
    throws Exception
  {
    // a generation up to 1970 leaves no statistics
    statisticsService.generateJobStatistics( connection, new Date( 0 ) );
    statisticsService.generateTriggerStatistics( connection, new Date( 0 ) );
    statisticsService.generateSchedulerStatistics( connection, new Date( 0 ) );
    Date now = new Date();
    // With the epoch as the end point, the three generations cover nothing, so the yearly
    // scheduler query is still empty.
    assertTrue( statisticsService.getExecStatDataForScheduler( connection, TimePeriodLength.YEAR, now ).isEmpty() );

    // The statistics job then produces job, trigger and scheduler data for the current year.
    assertNull( InternalJobs.run( internalScheduler, internalJobService, "agent", "AgentExecStatisticsJob" ) );
    List<QuartzExecStatData> job = statisticsService.getExecStatDataForJob( connection, "host", "logging", TimePeriodLength.YEAR, now );
    // The host's job logging in group host must show at least one successful run.
    assertTrue( job.stream().mapToInt( QuartzExecStatData::getCountSuccess ).sum() > 0 );
    // every2s is the trigger in group host whose yearly statistics must exist.
    assertFalse( statisticsService.getExecStatDataForTrigger( connection, "host", "every2s", TimePeriodLength.YEAR, now ).isEmpty() );
    assertFalse( statisticsService.getExecStatDataForScheduler( connection, TimePeriodLength.YEAR, now ).isEmpty() );
  }

  @Test
  @Order( 2 )
  void logPurgingJobFollowsItsSettings()
    throws Exception
  {
    // Counts the finished history rows, those with an execution status, that still hold a log.
    purgeFollowsSettings( "AgentExecHistoryLogPurgingJob", "quartz.execHistory.log.purge", "execution history logs",
                          time -> historyService.getExecHistoryForScheduler( connection, before( time ), null, null ).stream()
                                                .filter( h -> h.getExecStatus() != null && !h.isLogNull() ).count() );
  }

  @Test
  @Order( 3 )
  void historyPurgingJobFollowsItsSettings()
    throws Exception
  {
    // Counts every finished history row, with or without a log.
    purgeFollowsSettings( "AgentExecHistoryPurgingJob", "quartz.execHistory.purge", "execution history records",
                          time -> historyService.getExecHistoryForScheduler( connection, before( time ), null, null ).stream()
                                                .map( QuartzExecHistory::getExecStatus ).filter( s -> s != null ).count() );
  }

  @Test
  @Order( 4 )
  void misfiredTriggerPurgingJobFollowsItsSettings()
    throws Exception
  {
    // Counts the host's misfired trigger records, read with the UTC zone.
    purgeFollowsSettings( "AgentMisfiredTriggerPurgingJob", "quartz.misfiredTriggers.purge", "misfired trigger records",
                          time -> misfiredTriggerService.getMisfiredTriggersForScheduler( connection, before( time ), null, null,
                                                                                          TimeZone.getTimeZone( "UTC" ) ).size() );
  }

  /**
   * Runs the job with the connection's settings {@code <settings>.enabled/keepDays/maxBatchSize}:
   * disabled, keeping a day and batches of none purge nothing of what the host recorded so far;
   * keeping no day purges all of it in batches of at most the batch size.
   *
   * @param recordedBefore the count of purgeable records of the host from before a time
   */
  private void purgeFollowsSettings( String job, String settings, String purgedWhat, LongUnaryOperator recordedBefore )
    throws Exception
  {
    // One cutoff, taken before any job run, serves all counts, so records the host adds during the
    // test stay outside them.
    long now = System.currentTimeMillis();
    long recorded = recordedBefore.applyAsLong( now );
    // The host must have recorded something, or the checks below would pass without any purging.
    assertTrue( recorded > 0 );
    // Each row holds enabled, keepDays and maxBatchSize: disabled, enabled but keeping one day,
    // and enabled with batch size 0. None of the three may change the count of records before the
    // cutoff.
    Object[][] keeping = { { false, 0, 1 }, { true, 1, 1 }, { true, 0, 0 } };
    for ( Object[] enabledKeepDaysBatch : keeping )
    {
      run( job, settings, purgedWhat, enabledKeepDaysBatch );
      // The failure message names the settings and the row, for example quartz.execHistory.purge
      // [true, 1, 1].
      assertEquals( recorded, recordedBefore.applyAsLong( now ), settings + " " + List.of( enabledKeepDaysBatch ) );
    }

    // Enabled, keeping no day, with batches of one: every counted record must go.
    List<Integer> batches = run( job, settings, purgedWhat, new Object[] { true, 0, 1 } );
    assertEquals( 0, recordedBefore.applyAsLong( now ) );
    // Batches of one give one logged line per record. So there are at least as many lines as
    // records counted, and more if the host recorded others after the cutoff.
    assertTrue( batches.size() >= recorded && batches.stream().allMatch( n -> n == 1 ), batches.toString() );
  }

  /**
   * Gives the connection the settings, runs the job and returns the sizes of the batches that it
   * logged.
   */
  private List<Integer> run( String job, String settings, String purgedWhat, Object[] enabledKeepDaysBatch )
    throws Exception
  {
    // All three settings are written in one call, each value as the text of its array element.
    connectionConfigService.updateEntries( List.of(
      new ConnectionConfigEntry().withName( settings + ".enabled" ).withValue( enabledKeepDaysBatch[ 0 ].toString() ),
      new ConnectionConfigEntry().withName( settings + ".keepDays" ).withValue( enabledKeepDaysBatch[ 1 ].toString() ),
      new ConnectionConfigEntry().withName( settings + ".maxBatchSize" ).withValue( enabledKeepDaysBatch[ 2 ].toString() ) ),
                                          connection.getId() );

    // The purge lines come from this logger. It is set to INFO for the run and set back
    // afterwards, while a ListAppender collects its events.
    Logger jobLogger = ( Logger ) LoggerFactory.getLogger( "com.selnotec.core.job.scheduler.quartz" );
    Level level = jobLogger.getLevel();
    ListAppender<ILoggingEvent> logged = new ListAppender<>();
    logged.start();
    jobLogger.setLevel( Level.INFO );
    jobLogger.addAppender( logged );
    try
    {
      // The appender is detached in finally, so a failing run leaves the logger as it was.
      assertNull( InternalJobs.run( internalScheduler, internalJobService, "agent", job ) );
    }
    finally
    {
      jobLogger.detachAppender( logged );
      jobLogger.setLevel( level );
    }
    // lookingAt matches only at the start of a message, so a line "Purged 3 execution history
    // records" yields 3 and lines of other forms are dropped.
    Pattern batch = Pattern.compile( "Purged (\\d+) " + purgedWhat );
    return logged.list.stream().map( e -> batch.matcher( e.getFormattedMessage() ) ).filter( Matcher::lookingAt )
                      .map( m -> Integer.valueOf( m.group( 1 ) ) ).collect( Collectors.toList() );
  }
}
