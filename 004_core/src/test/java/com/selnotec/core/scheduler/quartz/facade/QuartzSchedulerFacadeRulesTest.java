/*
 * Tests the connector's choice of facade and the V1 and V2 facades' reading and writing of
 * triggers, with no live scheduler except in the version test. CannedV1 and CannedV2 swap each
 * facade's JMX operation calls for lookups in a shared Replies object, and CannedV2 swaps its
 * attribute reads too. Replies records every name invoked, so a test can assert which path a
 * facade took. The replies helper fills one Replies with both reply forms of the same trigger g.t,
 * so a single agent flag decides which form a facade reads. The version test alone goes through a
 * real JMX connector server, bound to loopback.
 */
package com.selnotec.core.scheduler.quartz.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.core.scheduler.quartz.facade.v1.QuartzSchedulerFacadeV1;
import com.selnotec.core.scheduler.quartz.facade.v2.QuartzSchedulerFacadeV2;
import com.selnotec.domain.jmx.scheduler.quartz.TriggerMBeanTypeSupport;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.quartz.QuartzCalendarIntervalTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMap;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDataMapEntry;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobDetail;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;
import com.selnotec.domain.model.scheduler.quartz.RepeatIntervalUnit;
import com.selnotec.domain.model.scheduler.quartz.TriggerGroupState;
import com.selnotec.domain.model.scheduler.quartz.TriggerState;
import com.selnotec.jmx_connector.scheduler.quartz.IQuartzSchedulerConnector;
import com.selnotec.jmx_connector.scheduler.quartz.QuartzSchedulerConnectorFactory;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.junit.jupiter.api.Test;
import org.quartz.TriggerBuilder;
import org.quartz.core.jmx.TriggerSupport;

/**
 * The connector's rules: the facade by Quartz version, the agent's {@code $} operations when the
 * scheduler MBean offers them and Quartz's standard ones otherwise, the trigger-state mapping of
 * each Quartz line and the merged job data map. The facades answer from canned MBean replies.
 */
public class QuartzSchedulerFacadeRulesTest
{
  /**
   * Time zone handed to every trigger read; these tests check trigger kinds, states and data, not
   * times.
   */
  private static final TimeZone UTC = TimeZone.getTimeZone( "UTC" );

  /** A scheduler MBean that has only its Quartz version. */
  public interface VersionOnlyMBean
  {
    /**
     * The only attribute the test MBeans expose, so the version alone decides which facade the
     * factory builds.
     */
    String getVersion();
  }

  /** Canned MBean replies by operation or attribute name, and the names asked for. */
  static class Replies
  {
    /**
     * When true, existsJmxOperation reports every "$" operation as present; when false it reports
     * none.
     */
    final boolean agent;

    /**
     * Keyed by operation name for invocations and by attribute name for V2 attribute reads; a name
     * with no entry answers null.
     */
    final Map<String, Object> values = new HashMap<>();

    /**
     * Holds invocations and attribute reads in order, with repeats kept; existence checks are not
     * recorded here.
     */
    final List<String> calls = new ArrayList<>();

    Replies( boolean agent )
    {
      this.agent = agent;
    }

    /**
     * The name is recorded before the lookup, so an operation with no canned value still shows up
     * in calls and returns null.
     */
    Object reply( String name )
    {
      calls.add( name );
      return values.get( name );
    }
  }

  /**
   * V1 facade whose operation checks, invocations and job lookups answer from Replies.
   */
  static class CannedV1
    extends QuartzSchedulerFacadeV1
  {
    final Replies replies;

    CannedV1( Replies replies )
      throws Exception
    {
      // No MBean server connection is passed; the overrides below answer instead.
      super( null, new ObjectName( "quartz:type=QuartzScheduler,name=canned,instance=v1" ) );
      this.replies = replies;
    }

    @Override
    protected boolean existsJmxOperation( String operationName, String[] signature )
    {
      // Only "$" names can be reported present, and only for agent replies, so replies(false, ...)
      // leaves the facade with Quartz's standard operations.
      return replies.agent && operationName.startsWith( "$" );
    }

    @Override
    protected Object invokeJmxOperation( String operationName, Object[] args, String[] signature )
    {
      return replies.reply( operationName );
    }

    @Override
    public QuartzJobDetail getJobDetail( String jobGroupName, String jobName )
    {
      // The job comes from the canned "job" entry rather than a JMX lookup, so the merge of job
      // and trigger data can be checked without modelling job operations.
      return (QuartzJobDetail) replies.reply( "job" );
    }
  }

  /**
   * Same as CannedV1, but attribute reads are canned as well, since on Quartz 2 the standard form
   * reads AllTriggers, TriggerGroupNames and PausedTriggerGroups as attributes.
   */
  static class CannedV2
    extends QuartzSchedulerFacadeV2
  {
    final Replies replies;

    CannedV2( Replies replies )
      throws Exception
    {
      super( null, new ObjectName( "quartz:type=QuartzScheduler,name=canned,instance=v2" ) );
      this.replies = replies;
    }

    @Override
    protected boolean existsJmxOperation( String operationName, String[] signature )
    {
      return replies.agent && operationName.startsWith( "$" );
    }

    @Override
    protected Object invokeJmxOperation( String operationName, Object[] args, String[] signature )
    {
      return replies.reply( operationName );
    }

    @Override
    protected Object getJmxAttribute( String attributeName )
    {
      // Attributes share the map with operations; their keys carry no "get" prefix, which keeps
      // them apart.
      return replies.reply( attributeName );
    }

    @Override
    public QuartzJobDetail getJobDetail( String jobGroupName, String jobName )
    {
      return (QuartzJobDetail) replies.reply( "job" );
    }
  }

  /**
   * Takes names and values alternately, so the count must be even; data("a", "1", "b", "2") gives
   * the entries a=1 and b=2 in that order.
   */
  private static QuartzJobDataMap data( String... namesAndValues )
  {
    QuartzJobDataMap data = new QuartzJobDataMap();
    for ( int i = 0; i < namesAndValues.length; i += 2 )
    {
      data.getEntry().add( new QuartzJobDataMapEntry().withName( namesAndValues[ i ] ).withValue( namesAndValues[ i + 1 ] ) );
    }
    return data;
  }

  /**
   * Replies for trigger g.t of job j.job: the agent's form (a calendar-interval trigger), Quartz
   * 2's standard form (it knows simple and cron triggers only), the state, the paused group g.
   */
  private static Replies replies( boolean agent, Object state )
  {
    Replies replies = new Replies( agent );
    QuartzTrigger trigger = new QuartzCalendarIntervalTrigger().withRepeatIntervalUnit( RepeatIntervalUnit.DAY ).withRepeatInterval( 1 )
                                                               .withName( "t" ).withGroup( new QuartzTriggerGroup().withName( "g" ) )
                                                               .withJobName( "job" ).withJobGroup( new QuartzJobGroup().withName( "j" ) )
                                                               .withJobDataMap( data( "b", "3", "c", "4" ) );
    CompositeData agentForm = TriggerMBeanTypeSupport.toCompositeData( trigger );
    // No schedule is set, so TriggerBuilder builds a simple trigger, and the standard form reads
    // back as a QuartzSimpleTrigger.
    CompositeData standardForm = TriggerSupport.toCompositeData( TriggerBuilder.newTrigger().withIdentity( "t", "g" ).forJob( "job", "j" )
                                                                               .usingJobData( "b", "3" ).usingJobData( "c", "4" ).build() );
    replies.values.put( "$getTrigger", agentForm );
    replies.values.put( "$getAllTriggers", new CompositeData[] { agentForm } );
    replies.values.put( "$getTriggersOfJob", new CompositeData[] { agentForm } );
    // There is no $addTrigger entry, so that call returns null; the tests only check that it was
    // invoked.
    replies.values.put( "$updateTrigger", Boolean.TRUE );
    // Standard-form keys: operations keep their get prefix, while the attribute AllTriggers has
    // none.
    replies.values.put( "getTrigger", standardForm );
    replies.values.put( "AllTriggers", List.of( standardForm ) );
    replies.values.put( "getTriggersOfJob", List.of( standardForm ) );
    replies.values.put( "TriggerGroupNames", List.of( "g" ) );
    replies.values.put( "getTriggerNames", List.of( "t" ) );
    // Quartz 1 states are numbers and Quartz 2 states are names; a null state leaves the lookup
    // answering null.
    replies.values.put( "getTriggerState", state );
    // Group g is listed as paused both as an attribute and as an operation reply, so it reads as
    // paused on either line.
    replies.values.put( "PausedTriggerGroups", Set.of( "g" ) );
    replies.values.put( "getPausedTriggerGroups", Set.of( "g" ) );
    // The job's b=2 overlaps the trigger's b=3, so the merge shows which value wins.
    replies.values.put( "job", new QuartzJobDetail().withName( "job" ).withGroup( new QuartzJobGroup().withName( "j" ) )
                                                    .withJobDataMap( data( "a", "1", "b", "2" ) ) );
    return replies;
  }

  private static IQuartzSchedulerConnector connector( Replies replies, boolean quartz1 )
    throws Exception
  {
    // true gives the Quartz 1 facade and false the Quartz 2 facade.
    return quartz1 ? new CannedV1( replies ) : new CannedV2( replies );
  }

  @Test
  void theFacadeFollowsTheQuartzVersionOfTheSchedulerMBean()
    throws Exception
  {
    // RMI stubs carry this host name, so setting it to loopback lets the client reach the server;
    // a value already given is kept.
    if ( System.getProperty( "java.rmi.server.hostname" ) == null )
    {
      System.setProperty( "java.rmi.server.hostname", "127.0.0.1" );
    }
    // A fresh MBean server, separate from the platform one, holds only the three version MBeans.
    MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();
    for ( String version : List.of( "1.8.6", "2.2.3", "10.0" ) )
    {
      // Each version is registered under its own quoted instance name; the connection below quotes
      // the same way, so the names match.
      mbeanServer.registerMBean( new StandardMBean( (VersionOnlyMBean) () -> version, VersionOnlyMBean.class ),
                                 new ObjectName( "quartz:type=QuartzScheduler,name=s,instance=" + ObjectName.quote( version ) ) );
    }
    InetAddress loopback = InetAddress.getByName( "127.0.0.1" );
    // The RMI server sockets listen on loopback only; a backlog of 0 means the default.
    RMIServerSocketFactory serverSockets = port -> new ServerSocket( port, 0, loopback );
    // With no port or path in the URL, the connector server picks a port, and getAddress later
    // gives the full address the client needs.
    JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
      new JMXServiceURL( "service:jmx:rmi://127.0.0.1" ), Map.of( RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, serverSockets ),
      mbeanServer );
    connectorServer.start();
    try
    {
      SchedulerConnection connection = new SchedulerConnection();
      connection.setRemoteJmxService( new RemoteJmxService() );
      connection.getRemoteJmxService().setServiceUrl( connectorServer.getAddress().toString() );
      Map<String, Class<?>> facades = new HashMap<>();
      // "none" has no MBean registered; like "10.0", it is expected to give a null connector
      // rather than an exception.
      for ( String version : List.of( "1.8.6", "2.2.3", "10.0", "none" ) )
      {
        connection.setSchedulerObjectName( "quartz:type=QuartzScheduler,name=s,instance=" + ObjectName.quote( version ) );
        IQuartzSchedulerConnector connector = QuartzSchedulerConnectorFactory.createConnector( connection, 5000 );
        facades.put( version, connector == null ? null : connector.getClass() );
        if ( connector != null )
        {
          // Each connector is released before the next one is made.
          connector.release();
        }
      }
      assertEquals( QuartzSchedulerFacadeV1.class, facades.get( "1.8.6" ) );
      assertEquals( QuartzSchedulerFacadeV2.class, facades.get( "2.2.3" ) );
      assertNull( facades.get( "10.0" ) );
      assertNull( facades.get( "none" ) );
    }
    finally
    {
      // Stopping in finally frees the RMI port even when an assertion fails.
      connectorServer.stop();
    }
  }

  @Test
  void theAgentsOperationsServeWhenOfferedAndQuartzsOwnOtherwise()
    throws Exception
  {
    Replies agent = replies( true, "NORMAL" );
    IQuartzSchedulerConnector withAgent = connector( agent, false );
    assertInstanceOf( QuartzCalendarIntervalTrigger.class, withAgent.getTrigger( "g", "t", Locale.US, UTC ) );
    assertInstanceOf( QuartzCalendarIntervalTrigger.class, withAgent.getTriggers( null, null, Locale.US, UTC ).get( 0 ) );
    assertInstanceOf( QuartzCalendarIntervalTrigger.class, withAgent.getTriggersOfJob( "j", "job", null, Locale.US, UTC ).get( 0 ) );
    // The return value is not checked; with no canned reply it is null.
    withAgent.addTrigger( new QuartzSimpleTrigger() );
    assertTrue( withAgent.updateTrigger( new QuartzSimpleTrigger() ) );
    assertTrue( agent.calls.containsAll( List.of( "$getTrigger", "$getAllTriggers", "$getTriggersOfJob", "$addTrigger", "$updateTrigger" ) ) );
    // With the agent offered, none of the standard read operations is invoked.
    assertFalse( agent.calls.stream().anyMatch( List.of( "getTrigger", "AllTriggers", "getTriggersOfJob" )::contains ) );

    Replies standard = replies( false, "NORMAL" );
    IQuartzSchedulerConnector withoutAgent = connector( standard, false );
    QuartzTrigger read = withoutAgent.getTrigger( "g", "t", Locale.US, UTC );
    // The standard form of the same trigger is a simple trigger, and it still carries the job
    // name.
    assertInstanceOf( QuartzSimpleTrigger.class, read );
    assertEquals( "job", read.getJobName() );
    assertInstanceOf( QuartzSimpleTrigger.class, withoutAgent.getTriggers( null, null, Locale.US, UTC ).get( 0 ) );
    assertInstanceOf( QuartzSimpleTrigger.class, withoutAgent.getTriggersOfJob( "j", "job", null, Locale.US, UTC ).get( 0 ) );
    // Since existence checks are not recorded, this shows that no "$" operation was invoked.
    assertFalse( standard.calls.stream().anyMatch( call -> call.startsWith( "$" ) ) );
    // adding and changing triggers needs the agent on either line
    for ( boolean quartz1 : new boolean[] { true, false } )
    {
      // Agent-less replies on both lines: reads would fall back, but add and update must throw.
      IQuartzSchedulerConnector connector = connector( replies( false, null ), quartz1 );
      assertThrows( QuartzSchedulerFacadeException.class, () -> connector.addTrigger( new QuartzSimpleTrigger() ) );
      assertThrows( QuartzSchedulerFacadeException.class, () -> connector.updateTrigger( new QuartzSimpleTrigger() ) );
    }
  }

  @Test
  void triggerStatesMapByNumberOnQuartz1AndByNameOnQuartz2()
    throws Exception
  {
    // Quartz 1 passes the state as a number, and 1 reads as PAUSED; Quartz 2 passes it as a name.
    assertEquals( TriggerState.PAUSED, connector( replies( true, 1 ), true ).getTrigger( "g", "t", Locale.US, UTC ).getState() );
    assertEquals( TriggerState.BLOCKED, connector( replies( true, "BLOCKED" ), false ).getTrigger( "g", "t", Locale.US, UTC ).getState() );
  }

  @Test
  void anUnknownTriggerStateIsRefused()
    throws Exception
  {
    // A number or a name outside the mapping makes getTrigger throw rather than give a trigger
    // with no state.
    assertThrows( QuartzSchedulerFacadeException.class, () -> connector( replies( true, 5 ), true ).getTrigger( "g", "t", Locale.US, UTC ) );
    assertThrows( QuartzSchedulerFacadeException.class,
                  () -> connector( replies( true, "WAITING" ), false ).getTrigger( "g", "t", Locale.US, UTC ) );
  }

  @Test
  void theTriggersDataOverridesTheJobsInTheJobsOrderAndItsGroupIsPausedWhenListedSo()
    throws Exception
  {
    for ( boolean quartz1 : new boolean[] { true, false } )
    {
      // A valid state per line (0 on Quartz 1, NORMAL on Quartz 2); the state itself is not
      // checked here.
      QuartzTrigger trigger = connector( replies( true, quartz1 ? (Object) 0 : "NORMAL" ), quartz1 ).getTrigger( "g", "t", Locale.US, UTC );
      // The job's a=1, b=2 merged with the trigger's b=3, c=4 gives a=1, b=3, c=4: job names first
      // in their order, the trigger's value winning for b, and c, which only the trigger has,
      // added after.
      assertEquals( List.of( "a=1", "b=3", "c=4" ), trigger.getMergedJobDataMap().getEntry().stream()
                                                           .map( e -> e.getName() + "=" + e.getValue() ).collect( Collectors.toList() ) );
      // The trigger's own map keeps only its own entries, b and c.
      assertEquals( List.of( "b", "c" ), trigger.getJobDataMap().getEntry().stream().map( QuartzJobDataMapEntry::getName )
                                                .collect( Collectors.toList() ) );
      // The group is marked paused because g appears in the paused-group reply.
      assertEquals( TriggerGroupState.PAUSED, trigger.getGroup().getState() );
    }
  }
}
