/*
 * Runs the server's scheduler-facing Spring services from applicationContext.xml against a Quartz
 * host process. A subclass supplies the host through host() and quartzMajor(), so the same tests
 * run for each Quartz major. Each test sets a CurrentUser session in setUp and grants ENTERPRISE
 * features with license() to the services it needs. tearDown puts the unlicensed features captured
 * from agentService back on all five services and on the licence restrictions. The tests drive
 * jobs, triggers, monitoring states, folder-wide pause and start, agent information and cron
 * validation over JMX. Jobs and triggers are added to and deleted from the shared host, so counts
 * such as the job total assume those deletes succeed.
 */
package com.selnotec.core.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selnotec.core.IAgentService;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.core.connection.IConnectionManagementService;
import com.selnotec.core.license.v1_0.LicenseRestrictions;
import com.selnotec.core.security.CurrentUser;
import com.selnotec.core.expression.IExpressionService;
import com.selnotec.core.scheduler.common.ICommonSchedulerService;
import com.selnotec.core.scheduler.quartz.IQuartzSchedulerService;
import com.selnotec.core.scheduler.quartz.monitor.IQuartzMonitoringService;
import com.selnotec.domain.model.agent.RegisteredSchedulerInfo;
import com.selnotec.domain.model.common.ClassDesc;
import com.selnotec.domain.model.common.Expression;
import com.selnotec.domain.model.common.ExpressionType;
import com.selnotec.domain.model.common.ExpressionValidationOperationResult;
import com.selnotec.domain.model.common.Result;
import com.selnotec.domain.model.common.jvm.ThreadInfo;
import com.selnotec.domain.model.connection.ConnectionOperationResult;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.ExecType;
import com.selnotec.domain.model.scheduler.SchedulerStatus;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecutingJob;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzScheduler;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;
import com.selnotec.domain.model.scheduler.quartz.TriggerState;
import com.selnotec.domain.model.scheduler.quartz.monitor.QuartzMonitorJobState;
import com.selnotec.domain.model.scheduler.quartz.monitor.QuartzMonitorSchedulerState;
import com.selnotec.domain.model.scheduler.quartz.monitor.QuartzMonitorTriggerState;
import com.selnotec.domain.model.security.UserSessionOrigin;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.domain.type.TimestampWithTZ;
import com.selnotec.license.v1_0.ILicensedProductFeatures;

import java.util.Calendar;
import java.util.List;
import java.util.EnumSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;

/**
 * The scheduler jobs of the server's context against the host of one Quartz line (a JVM of its
 * own), behind the licence check.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
abstract class AbstractRemoteSchedulerTest
{
  /** Licensed features of the ENTERPRISE edition, so that the agent (ENTERPRISE) is compatible. */
  static class EnterpriseFeatures
    extends TestLicensedProductFeatures
  {
    /**
     * The limit goes to TestLicensedProductFeatures; quartzSchedulerServiceManagesJobs sets it to
     * 1 and then sees only one job listed.
     */
    EnterpriseFeatures( int limit )
    {
      super( limit );
    }

    @Override
    public String getProductEdition()
    {
      // The edition reported to the services; the agent on the host also reports ENTERPRISE, as
      // agentServiceAnswersAboutTheAgent asserts.
      return "ENTERPRISE";
    }
  }

  @Autowired
  ICommonSchedulerService commonSchedulerService;

  @Autowired
  IQuartzSchedulerService quartzSchedulerService;

  @Autowired
  IQuartzMonitoringService quartzMonitoringService;

  @Autowired
  IAgentService agentService;

  @Autowired
  IExpressionService expressionService;

  @Autowired
  IAuditTrailService auditTrailService;

  @Autowired
  IConnectionManagementService connectionManagementService;

  @Autowired
  LicenseRestrictions licenseRestrictions;

  /**
   * Read from agentService in setUp before any license() call. tearDown puts this one value back
   * on every service it resets, which undoes whatever a test licensed.
   */
  private ILicensedProductFeatures unlicensed;

  /**
   * Called afresh by connection() and by the tests; it provides the JMX service and the scheduler
   * connections of the host under test.
   */
  abstract HostProcess host();

  SchedulerConnection connection()
  {
    // Id 7 appears in each expected monitoring URL, for example
    // "/monitor/quartz/scheduler?connectionId=7". Tests change the returned connection's object
    // name or service URL, and later calls of connection() are expected to be unaffected.
    return host().getSchedulerConnection( 7L );
  }

  /**
   * Gives the service behind the bean, the audit trail and the licence restrictions the licensed
   * features (ENTERPRISE, every feature, the limit).
   */
  void license( Object bean, int limit )
  {
    // One features object goes to the given bean, to the audit trail and to the licence
    // restrictions. AopTestUtils unwraps each Spring proxy because setLicensedProductFeatures is
    // called on AbstractService, not on the service interface.
    EnterpriseFeatures features = new EnterpriseFeatures( limit );
    for ( Object licensed : new Object[] { bean, auditTrailService } )
    {
      AopTestUtils.<com.selnotec.core.AbstractService>getUltimateTargetObject( licensed ).setLicensedProductFeatures( features );
    }
    // The licence restrictions get the same features, so limits checked there agree with those of
    // the service.
    licenseRestrictions.setLicensedProductFeatures( features );
  }

  @BeforeEach
  void setUp()
  {
    // The services run under a current user: a GUI-origin session with a fixed token that is not
    // authenticated.
    CurrentUser.initialize( new CurrentUser.CurrentUserDetails().withSessionToken( "scheduler-test" )
                                                                .withSessionOrigin( UserSessionOrigin.GUI ).withAuthenticated( false ) );
    unlicensed = AopTestUtils.<com.selnotec.core.AbstractService>getUltimateTargetObject( agentService ).getLicensedProductFeatures();
  }

  @AfterEach
  void tearDown()
  {
    // The session is cleared, so the next test starts without one.
    CurrentUser.cleanup();
    for ( Object bean : new Object[] { quartzSchedulerService, commonSchedulerService, quartzMonitoringService, agentService, auditTrailService } )
    {
      AopTestUtils.<com.selnotec.core.AbstractService>getUltimateTargetObject( bean ).setLicensedProductFeatures( unlicensed );
    }
    licenseRestrictions.setLicensedProductFeatures( unlicensed );
  }

  @Test
  void commonSchedulerServiceProbesListsReadsPausesAndStartsTheScheduler()
  {
    assertTrue( commonSchedulerService.canConnect( host().getRemoteJmxService(), 5000 ) );
    RemoteJmxService closed = new RemoteJmxService();
    closed.setServiceUrl( "service:jmx:rmi://127.0.0.1:1/jndi/rmi://127.0.0.1:1/jmxrmi" );
    assertFalse( commonSchedulerService.canConnect( closed, 2000 ) );

    // Only object names are compared; the host exposes exactly one Quartz scheduler,
    // HostProcess.SCHEDULER_OBJECT_NAME.
    List<String> names = commonSchedulerService.getSchedulers( SchedulerType.QUARTZ, host().getRemoteJmxService() ).stream()
                                               .map( s -> s.getObjectName() ).collect( Collectors.toList() );
    assertEquals( List.of( HostProcess.SCHEDULER_OBJECT_NAME ), names );

    QuartzScheduler scheduler = commonSchedulerService.getScheduler( connection() );
    assertEquals( "SelnoTecHost", scheduler.getName() );
    // The expected major version comes from the subclass.
    assertEquals( quartzMajor(), scheduler.getVersion().getMajor() );
    assertEquals( "/monitor/quartz/scheduler?connectionId=7", scheduler.getMonitoringUrl() );

    // Pause comes before start, so the scheduler is left running for the other tests; the status
    // is read again after each step instead of reusing the earlier object.
    commonSchedulerService.pauseScheduler( connection() );
    assertEquals( SchedulerStatus.PAUSED, commonSchedulerService.<QuartzScheduler>getScheduler( connection() ).getStatus() );
    commonSchedulerService.startScheduler( connection() );
    assertEquals( SchedulerStatus.STARTED, commonSchedulerService.<QuartzScheduler>getScheduler( connection() ).getStatus() );

    SchedulerConnection unknown = connection();
    // Only the object name changes, so JMX stays reachable while the scheduler it names does not
    // exist.
    unknown.setSchedulerObjectName( "quartz:type=QuartzScheduler,name=none,instance=none" );
    assertFalse( commonSchedulerService.schedulerExists( unknown ) );
  }

  abstract Integer quartzMajor();

  @Test
  void quartzSchedulerServiceManagesJobs()
  {
    license( quartzSchedulerService, 100 );
    license( agentService, 100 );
    SchedulerConnection connection = connection();

    // The host has the single job group "host". The filter "LOGG" returns "logging", so name
    // filtering ignores case.
    assertEquals( List.of( "host" ), quartzSchedulerService.getJobGroups( connection ).stream().map( QuartzJobGroup::getName )
                                                           .collect( Collectors.toList() ) );
    assertEquals( List.of( "logging" ), quartzSchedulerService.getJobDetails( connection, "host", "LOGG" ).stream()
                                                              .map( QuartzJobDetail::getName ).collect( Collectors.toList() ) );
    QuartzJobDetail logging = quartzSchedulerService.getJobDetail( connection, "host", "logging" );
    assertEquals( "com.selnotec.host.LoggingJob", logging.getJobClass() );
    assertEquals( "writes a log line", logging.getJobDataMap().getEntry().get( 0 ).getValue() );
    assertEquals( "/monitor/quartz/job?connectionId=7&jobGroupName=host&jobName=logging", logging.getMonitoringUrl() );
    // An unknown job name yields null rather than an exception.
    assertNull( quartzSchedulerService.getJobDetail( connection, "host", "none" ) );

    QuartzJobDetail added = new QuartzJobDetail().withName( "added" ).withGroup( new QuartzJobGroup().withName( "tests" ) )
                                                 .withJobClass( "com.selnotec.host.LoggingJob" ).withDurability( true )
                                                 .withJobDataMap( new QuartzJobDataMap() );
    // The count goes from 2 to 3, so the host starts with two jobs, "logging" and "noop"; after
    // the delete below it is back to 2.
    quartzSchedulerService.addJob( connection, added );
    assertEquals( 3, quartzSchedulerService.getJobCount( connection ) );
    added.withDescription( "updated" );
    assertTrue( quartzSchedulerService.updateJob( connection, added ) );
    assertEquals( "updated", quartzSchedulerService.getJobDetail( connection, "tests", "added" ).getDescription() );
    // an update of a job that is not there adds nothing
    assertFalse( quartzSchedulerService.updateJob( connection, added.withName( "ghost" ) ) );
    assertNull( quartzSchedulerService.getJobDetail( connection, "tests", "ghost" ) );
    added.withName( "added" );
    // The pause and resume calls only have to complete without error; their effect is not checked.
    quartzSchedulerService.pauseJob( connection, "tests", "added" );
    quartzSchedulerService.resumeJob( connection, "tests", "added" );
    quartzSchedulerService.pauseJobGroup( connection, "tests" );
    quartzSchedulerService.resumeJobGroup( connection, "tests" );
    assertTrue( quartzSchedulerService.deleteJob( connection, "tests", "added" ) );
    assertEquals( 2, quartzSchedulerService.getJobCount( connection ) );

    // the licence limit on jobs per scheduler
    license( quartzSchedulerService, 1 );
    // With a limit of 1, listing all jobs (null group and filter) returns 1 of the host's 2 jobs;
    // the limit is raised again so the rest of the test is unaffected.
    assertEquals( 1, quartzSchedulerService.getJobDetails( connection, null, null ).size() );
    license( quartzSchedulerService, 100 );

    QuartzJobDataMap data = new QuartzJobDataMap();
    data.getEntry().add( new QuartzJobDataMapEntry().withName( "purpose" ).withValue( "run now" ) );
    // Fires "logging" once now with an extra data entry; nothing about that run is asserted.
    quartzSchedulerService.triggerJob( connection, ExecType.QD_MANUAL, "host", "logging", data );

    List<String> jobClasses = quartzSchedulerService.getAvailableJobClasses( connection ).stream().map( ClassDesc::getClassName )
                                                    .collect( Collectors.toList() );
    assertEquals( List.of( "com.selnotec.host.LoggingJob" ), jobClasses );
    assertFalse( quartzSchedulerService.getJobListeners( connection ).isEmpty() );
    assertFalse( quartzSchedulerService.getTriggerListeners( connection ).isEmpty() );
    assertFalse( quartzSchedulerService.getSchedulerListeners( connection ).isEmpty() );

    // The first of the next two fire times of "noop" is expected at hour 3 in the time zone of the
    // returned Calendar.
    List<Calendar> next = quartzSchedulerService.getJobNextFireTimes( connection, "host", "noop", 2 );
    assertEquals( 2, next.size() );
    assertEquals( 3, next.get( 0 ).get( Calendar.HOUR_OF_DAY ) );
  }

  @Test
  void quartzSchedulerServiceManagesTriggers()
  {
    license( quartzSchedulerService, 100 );
    SchedulerConnection connection = connection();
    TimeZone utc = TimeZone.getTimeZone( "UTC" );
    // start is one hour from now in UTC with milliseconds cleared, so the scheduler's computed
    // fire times compare exactly with it.
    Calendar start = Calendar.getInstance( utc );
    start.add( Calendar.HOUR, 1 );
    start.set( Calendar.MILLISECOND, 0 );

    // A repeat count of 2 with a 60 000 ms interval gives 3 firings: start, start plus 1 minute
    // and start plus 2 minutes. Asking for up to 10 next fire times therefore yields 3, even
    // before the trigger is added.
    QuartzSimpleTrigger trigger = ( QuartzSimpleTrigger ) new QuartzSimpleTrigger().withRepeatCount( 2 ).withRepeatInterval( 60_000L )
                                                                                   .withName( "hourly" )
                                                                                   .withGroup( new QuartzTriggerGroup().withName( "tests" ) )
                                                                                   .withJobName( "noop" )
                                                                                   .withJobGroup( new QuartzJobGroup().withName( "host" ) )
                                                                                   .withStartTime( start ).withPriority( 5 )
                                                                                   .withMisfireInstruction( 0 )
                                                                                   .withJobDataMap( new QuartzJobDataMap() );
    assertEquals( 3, quartzSchedulerService.getTriggerNextFireTimes( connection, trigger, 10 ).size() );
    quartzSchedulerService.addTrigger( connection, trigger );

    QuartzSimpleTrigger read = quartzSchedulerService.getTrigger( connection, "tests", "hourly", Locale.US );
    assertEquals( Integer.valueOf( 2 ), read.getRepeatCount() );
    assertEquals( TriggerState.NORMAL, read.getState() );
    // The filter "HOUR" matches "hourly".
    assertEquals( List.of( "hourly" ), quartzSchedulerService.getTriggers( connection, "tests", "HOUR", Locale.US ).stream()
                                                             .map( QuartzTrigger::getName ).collect( Collectors.toList() ) );
    assertEquals( 1, quartzSchedulerService.getTriggersWithJobDetail( connection, "tests", null, Locale.US ).size() );
    // At least 2, because "noop" also has triggers of its own on the host besides "hourly".
    assertTrue( quartzSchedulerService.getTriggersOfJob( connection, "host", "noop", null, Locale.US ).size() >= 2 );
    assertTrue( quartzSchedulerService.getTriggerGroupsOfJob( connection, "host", "noop" ).size() >= 2 );
    assertTrue( quartzSchedulerService.getTriggerCount( connection ) >= 3 );

    // The period runs from start to start plus 1 minute. It holds 2 fire times, start and start
    // plus 60 s, so fire times on both bounds are counted.
    Calendar to = ( Calendar ) start.clone();
    to.add( Calendar.MINUTE, 1 );
    TimePeriod period = new TimePeriod( new TimestampWithTZ( start.getTimeInMillis(), utc ), new TimestampWithTZ( to.getTimeInMillis(), utc ) );
    assertEquals( 2, quartzSchedulerService.getTriggerFireTimes( connection, "tests", "hourly", period, null ).size() );
    assertEquals( 3, quartzSchedulerService.getTriggerNextFireTimes( connection, "tests", "hourly", 10 ).size() );
    // The planned executions over the same period also come to 2.
    assertEquals( 2, quartzSchedulerService.getPlannedJobExecutions( connection, "host", "hourly", period, 10, Locale.US )
                                           .getPlannedJobExecution().size() );

    quartzSchedulerService.pauseTrigger( connection, "tests", "hourly" );
    assertEquals( TriggerState.PAUSED, quartzSchedulerService.<QuartzTrigger>getTrigger( connection, "tests", "hourly", Locale.US ).getState() );
    quartzSchedulerService.resumeTrigger( connection, "tests", "hourly" );
    quartzSchedulerService.pauseTriggerGroup( connection, "tests" );
    // While "tests" is paused it must be the only paused trigger group listed, so no other trigger
    // group may be left paused on the host.
    assertEquals( List.of( "tests" ), quartzSchedulerService.getPausedTriggerGroups( connection ).stream().map( QuartzTriggerGroup::getName )
                                                            .collect( Collectors.toList() ) );
    quartzSchedulerService.resumeTriggerGroup( connection, "tests" );
    // Both calls run in this order, so the host's triggers are active again for later tests.
    quartzSchedulerService.pauseAllTriggers( connection );
    quartzSchedulerService.resumeAllTriggers( connection );
    // The same object with repeat count 5 replaces the stored trigger, and the read-back shows 5.
    trigger.withRepeatCount( 5 );
    assertTrue( quartzSchedulerService.updateTrigger( connection, trigger ) );
    assertEquals( Integer.valueOf( 5 ), quartzSchedulerService.<QuartzSimpleTrigger>getTrigger( connection, "tests", "hourly", Locale.US )
                                                              .getRepeatCount() );
    assertTrue( quartzSchedulerService.deleteTrigger( connection, "tests", "hourly" ) );
    // Only a Quartz 2 host gets this calendar interval trigger round trip.
    if ( quartzMajor() == 2 )
    {
      // without the two daylight-saving flags
      quartzSchedulerService.addTrigger( connection, new QuartzCalendarIntervalTrigger().withRepeatInterval( 1 )
                                                                                        .withRepeatIntervalUnit( RepeatIntervalUnit.DAY )
                                                                                        .withName( "daily" )
                                                                                        .withGroup( new QuartzTriggerGroup().withName( "tests" ) )
                                                                                        .withJobName( "noop" )
                                                                                        .withJobGroup( new QuartzJobGroup().withName( "host" ) )
                                                                                        .withStartTime( start ).withPriority( 5 )
                                                                                        .withMisfireInstruction( 0 )
                                                                                        .withJobDataMap( new QuartzJobDataMap() ) );
      assertTrue( quartzSchedulerService.deleteTrigger( connection, "tests", "daily" ) );
    }
    // The host defines no Quartz calendars, and its own triggers sit in the group "host".
    assertTrue( quartzSchedulerService.getCalendars( connection ).isEmpty() );
    assertTrue( quartzSchedulerService.getTriggerGroups( connection ).stream().anyMatch( g -> "host".equals( g.getName() ) ) );
  }

  @Test
  void quartzMonitoringServiceAnswersStates()
  {
    // Before licensing, the monitoring service answers ERROR_LICENSE instead of throwing; the
    // monitoring and scheduler services are licensed next.
    assertEquals( QuartzMonitorJobState.ERROR_LICENSE, quartzMonitoringService.getJobState( connection(), "host", "logging" ) );
    license( quartzMonitoringService, 100 );
    license( quartzSchedulerService, 100 );
    assertEquals( QuartzMonitorJobState.JOB_NOT_FOUND, quartzMonitoringService.getJobState( connection(), "host", "none" ) );
    // an existing job's state tells how its last execution ended (the host also vetoes it)
    assertTrue( EnumSet.of( QuartzMonitorJobState.JOB_EXEC_SUCCESS, QuartzMonitorJobState.JOB_EXEC_VETO,
                            QuartzMonitorJobState.JOB_NOT_EXECUTED )
                       .contains( quartzMonitoringService.getJobState( connection(), "host", "logging" ) ) );
    assertEquals( QuartzMonitorTriggerState.TRIGGER_NOT_FOUND, quartzMonitoringService.getTriggerState( connection(), "host", "none" ) );
    assertEquals( QuartzMonitorSchedulerState.SCHEDULER_STARTED, quartzMonitoringService.getSchedulerState( connection() ) );
    SchedulerConnection closed = connection();
    // A fresh connection pointed at port 1 makes every state query below answer ERROR_CONNECTION
    // instead of throwing.
    closed.getRemoteJmxService().setServiceUrl( "service:jmx:rmi://127.0.0.1:1/jndi/rmi://127.0.0.1:1/jmxrmi" );
    assertEquals( QuartzMonitorSchedulerState.ERROR_CONNECTION, quartzMonitoringService.getSchedulerState( closed ) );
    assertEquals( QuartzMonitorJobState.ERROR_CONNECTION, quartzMonitoringService.getJobState( closed, "host", "logging" ) );
    assertEquals( QuartzMonitorTriggerState.ERROR_CONNECTION, quartzMonitoringService.getTriggerState( closed, "host", "every2s" ) );
  }

  @Test
  void connectionManagementServicePausesAndStartsTheSchedulersOfAFolderEachOnItsOwn()
  {
    // Putting the Quartz major in the folder name gives each subclass a different folder name.
    String folderName = "folder" + quartzMajor();
    Long folderId = connectionManagementService.addFolder( connectionManagementService.getRoot().getId(), folderName );
    // A null id gives connections that are stored only by addConnection below.
    SchedulerConnection reachable = host().getSchedulerConnection( null );
    reachable.setName( "reachable" );
    SchedulerConnection closed = host().getSchedulerConnection( null );
    closed.setName( "closed" );
    closed.getRemoteJmxService().setServiceUrl( "service:jmx:rmi://127.0.0.1:1/jndi/rmi://127.0.0.1:1/jmxrmi" );
    connectionManagementService.addConnection( folderId, reachable );
    connectionManagementService.addConnection( folderId, closed );

    try
    {
      // The ERROR of "closed" is expected before the SUCCESS of "reachable", even though
      // "reachable" was added first. The failure of one connection does not stop the pause of the
      // other.
      assertEquals( List.of( Result.ERROR, Result.SUCCESS ), connectionManagementService.pauseAllSchedulers( folderId, false ).stream()
                                                                                        .map( ConnectionOperationResult::getResult )
                                                                                        .collect( Collectors.toList() ) );
      // "reachable" points at the same scheduler as connection(), so its pause shows up as PAUSED
      // through connection().
      assertEquals( SchedulerStatus.PAUSED, commonSchedulerService.<QuartzScheduler>getScheduler( connection() ).getStatus() );
      // One result comes back per connection of the folder, whether it succeeded or not.
      assertEquals( 2, connectionManagementService.startAllSchedulers( folderId, false ).size() );
      assertEquals( SchedulerStatus.STARTED, commonSchedulerService.<QuartzScheduler>getScheduler( connection() ).getStatus() );
    }
    finally
    {
      // The folder is deleted even when an assertion fails.
      connectionManagementService.deleteFolder( folderId );
    }
  }

  @Test
  void agentServiceAnswersAboutTheAgent()
  {
    license( agentService, 100 );
    RemoteJmxService service = host().getRemoteJmxService();
    assertEquals( "ENTERPRISE", agentService.getAgentEdition( service ) );
    // The agent on the host is expected to report minor version 5.
    assertEquals( Integer.valueOf( 5 ), agentService.getAgentVersion( service ).getMinor() );
    assertEquals( "ENTERPRISE", agentService.getAgentInfo( service ).getEdition() );
    assertTrue( agentService.getAvailableTimeZones( service, Locale.US ).stream().anyMatch( t -> "Europe/Prague".equals( t.getId() ) ) );
    // An object name that no registered scheduler has yields null.
    assertNull( agentService.getRegisteredSchedulerInfo( service, SchedulerType.QUARTZ, "quartz:type=QuartzScheduler,name=x,instance=y" ) );
    assertTrue( agentService.isAgentDetected( service ) );
    assertTrue( agentService.isAgentReady( service ) );
  }

  @Test
  void agentServiceAnswersTheRegisteredSchedulerInfo()
  {
    license( agentService, 100 );
    RemoteJmxService service = host().getRemoteJmxService();
    // The host's scheduler is registered with the name "SelnoTecHost" and the instance id "host".
    RegisteredSchedulerInfo info = agentService.getRegisteredSchedulerInfo( service, SchedulerType.QUARTZ, HostProcess.SCHEDULER_OBJECT_NAME );
    assertEquals( "SelnoTecHost", info.getSchedulerName() );
    assertEquals( "host", info.getSchedulerInstanceId() );
    assertEquals( quartzMajor(), info.getSchedulerVersion().getMajor() );
    assertTrue( info.getRegisteredSince().before( Calendar.getInstance() ) );
  }

  @Test
  void expressionServiceValidatesCronExpressionsWithTheSchedulersQuartz()
  {
    // Validation goes through the connection to the scheduler's Quartz. "0 0 3 * * ?" is valid,
    // while hour 25 in "0 0 25 * * ?" is out of range, so the detail must mention "Hour".
    ExpressionValidationOperationResult good = expressionService.validate( connection(), ExpressionType.QUARTZ_CRON,
                                                                           new Expression().withText( "0 0 3 * * ?" ) );
    assertEquals( Result.SUCCESS, good.getResult() );
    ExpressionValidationOperationResult bad = expressionService.validate( connection(), ExpressionType.QUARTZ_CRON,
                                                                          new Expression().withText( "0 0 25 * * ?" ) );
    assertEquals( Result.ERROR, bad.getResult() );
    assertTrue( bad.getResultDetail().contains( "Hour" ), bad.getResultDetail() );
  }

  @Test
  void quartzSchedulerServiceAnswersTheThreadOfARunningJob()
    throws InterruptedException
  {
    // Quartz 1.x exports no fire instance id of an executing job, so its executing jobs carry no job execution id
    assumeTrue( quartzMajor() == 2 );
    license( quartzSchedulerService, 100 );
    license( agentService, 100 );
    SchedulerConnection connection = connection();
    QuartzJobDataMap data = new QuartzJobDataMap();
    // Quartz's NativeJob runs the command "sleep" with the parameter "5", so the job stays busy
    // for about five seconds, long enough to be seen executing.
    data.getEntry().add( new QuartzJobDataMapEntry().withName( "command" ).withValue( "sleep" ) );
    data.getEntry().add( new QuartzJobDataMapEntry().withName( "parameters" ).withValue( "5" ) );
    quartzSchedulerService.addJob( connection, new QuartzJobDetail().withName( "sleeping" ).withGroup( new QuartzJobGroup().withName( "threads" ) )
                                                                    .withJobClass( "org.quartz.jobs.NativeJob" ).withDurability( true )
                                                                    .withJobDataMap( data ) );
    quartzSchedulerService.triggerJob( connection, ExecType.QD_MANUAL, "threads", "sleeping", new QuartzJobDataMap() );
    List<QuartzExecutingJob> running = List.of();
    // Polls up to 50 times at 100 ms, about 5 seconds, until the job shows as executing in the
    // group "threads"; if it never does, running.get(0) below fails the test.
    for ( int i = 0; i < 50 && running.isEmpty(); i++ )
    {
      Thread.sleep( 100 );
      running = quartzSchedulerService.getCurrentlyExecutingJobs( connection, "threads", Locale.US );
    }
    // The job execution id finds the worker thread. Its name starts with the scheduler name
    // "SelnoTecHost" plus "_Worker-", it has normal priority, and it is WAITING while the job
    // blocks.
    ThreadInfo thread = quartzSchedulerService.getCurrentlyExecutingJobThreadInfo( connection, running.get( 0 ).getJobExecutionId() );
    assertTrue( thread.getThreadName().startsWith( "SelnoTecHost_Worker-" ), thread.getThreadName() );
    assertEquals( Integer.valueOf( Thread.NORM_PRIORITY ), thread.getThreadPriority() );
    assertEquals( "WAITING", thread.getThreadState() );
    assertTrue( quartzSchedulerService.deleteJob( connection, "threads", "sleeping" ) );
  }
}
