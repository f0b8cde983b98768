/*
 * Starts one Host on a free port before all tests, connects a JMX client to it, and closes both
 * after them. The tests read what the agent's Quartz event recorder holds for the host scheduler's
 * name through await, which polls every 100 ms, up to 100 times (10 s), before it fails. They
 * check three things. The every2s run is recorded as SUCCESS by both the plugin and the internal
 * listener, with its log line, result and job data. The veto and misfire triggers are recorded.
 * The scheduler MBean lists its triggers and runs one added through $addTrigger, an operation that
 * takes a leading null instance id when the Version attribute starts with 1.
 */
package com.selnotec.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.agent.Agent;
import com.selnotec.agent.api.domain.model.log.LoggingEvent;
import com.selnotec.agent.api.domain.model.scheduler.ExecStatus;
import com.selnotec.agent.scheduler.quartz.QuartzJobExecution;
import com.selnotec.agent.scheduler.quartz.QuartzTriggerMisfire;
import com.selnotec.agent.shaded.com.selnotec.domain.jmx.scheduler.quartz.TriggerMBeanTypeSupport;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzJobGroup;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzSimpleTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTrigger;
import com.selnotec.agent.shaded.com.selnotec.domain.model.scheduler.quartz.QuartzTriggerGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent side of one Quartz line, run in the host: each line's module runs these tests against
 * its own Quartz.
 */
public abstract class AbstractHostTest
{
  private static Host host;

  private static JMXConnector connector;

  @BeforeAll
  static void startHost()
    throws Exception
  {
    host = Host.start( Host.freePort() );
    connector = JMXConnectorFactory.connect( host.getJmxServiceUrl() );
  }

  @AfterAll
  static void stopHost()
    throws Exception
  {
    connector.close();
    host.stop();
  }

  @Test
  void jobRunIsRecordedThroughBothListenersWithItsLogLines()
    throws Exception
  {
    QuartzJobExecution execution = await( () -> executions().stream()
                                                            .filter( e -> "every2s".equals( e.getTriggerName() ) && e.getExecStatus() != null )
                                                            .findFirst() );
    assertEquals( ExecStatus.SUCCESS, execution.getExecStatus() );
    assertTrue( execution.isReportedByPlugin() && execution.isReportedByInternalListener() );
    assertEquals( List.of( "LoggingJob ran" ), execution.getLoggingEvents().stream().map( LoggingEvent::getMessage ).collect( Collectors.toList() ) );
    assertEquals( "done", execution.getResult() );
    assertEquals( "user data", execution.getUserData() );
    assertEquals( "writes a log line", execution.getJobDataMap().get( "purpose" ) );
  }

  @Test
  void vetoedJobAndMisfireAreRecorded()
    throws Exception
  {
    QuartzJobExecution vetoed = await( () -> executions().stream().filter( e -> "veto".equals( e.getTriggerName() ) ).findFirst() );
    assertEquals( ExecStatus.VETO, vetoed.getExecStatus() );
    assertTrue( vetoed.isReportedByPlugin() && vetoed.isReportedByInternalListener() );

    QuartzTriggerMisfire misfire = await( () -> Agent.getInstance().getQuartzEventRecorder().getTriggerMisfires( host.getSchedulerObjectName() )
                                                     .stream().filter( m -> "misfire".equals( m.getTriggerName() ) ).findFirst() );
    assertEquals( "noop", misfire.getJobName() );
    assertEquals( 2000, misfire.getMissedFireTime().get( Calendar.YEAR ) );
  }

  @Test
  void schedulerMBeanIsExportedWithTheAgentOperations()
    throws Exception
  {
    MBeanServerConnection connection = connector.getMBeanServerConnection();
    ObjectName name = host.getSchedulerObjectName();
    assertEquals( "org.quartz.core.QuartzSchedulerMBeanImpl", connection.getMBeanInfo( name ).getClassName() );
    boolean v1 = ( ( String ) connection.getAttribute( name, "Version" ) ).startsWith( "1." );

    CompositeData[] triggers = ( CompositeData[] ) invoke( connection, v1, "$getAllTriggers", Locale.US );
    List<String> triggerNames = new ArrayList<>();
    for ( QuartzTrigger trigger : TriggerMBeanTypeSupport.<QuartzTrigger>fromCompositeDataArray( triggers, TimeZone.getTimeZone( "UTC" ) ) )
    {
      triggerNames.add( trigger.getName() );
    }
    assertTrue( triggerNames.containsAll( List.of( "every2s", "daily" ) ), triggerNames.toString() );

    QuartzSimpleTrigger added = new QuartzSimpleTrigger().withName( "added" )
                                                         .withGroup( new QuartzTriggerGroup().withName( "host" ) )
                                                         .withJobName( "logging" )
                                                         .withJobGroup( new QuartzJobGroup().withName( "host" ) )
                                                         .withStartTime( Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) ) )
                                                         .withPriority( 5 )
                                                         .withMisfireInstruction( 0 )
                                                         .withRepeatCount( 0 )
                                                         .withRepeatInterval( 0L );
    invoke( connection, v1, "$addTrigger", TriggerMBeanTypeSupport.toCompositeData( added ) );
    QuartzJobExecution execution = await( () -> executions().stream()
                                                            .filter( e -> "added".equals( e.getTriggerName() ) && e.getExecStatus() != null )
                                                            .findFirst() );
    assertEquals( ExecStatus.SUCCESS, execution.getExecStatus() );
  }

  /**
   * Invokes a {@code $} operation with the signature of the line: Quartz 1.8 operations take a
   * leading instance id.
   */
  private static Object invoke( MBeanServerConnection connection, boolean v1, String operation, Object argument )
    throws Exception
  {
    String type = argument instanceof Locale ? Locale.class.getName() : CompositeData.class.getName();
    Object[] params = v1 ? new Object[] { null, argument } : new Object[] { argument };
    String[] signature = v1 ? new String[] { String.class.getName(), type } : new String[] { type };
    return connection.invoke( host.getSchedulerObjectName(), operation, params, signature );
  }

  private static List<QuartzJobExecution> executions()
  {
    return Agent.getInstance().getQuartzEventRecorder().getJobExecutions( host.getSchedulerObjectName() );
  }

  private static <T> T await( Supplier<Optional<T>> supplier )
    throws InterruptedException
  {
    for ( int i = 0; i < 100; i++ )
    {
      Optional<T> value = supplier.get();
      if ( value.isPresent() )
      {
        return value.get();
      }
      Thread.sleep( 100 );
    }
    throw new AssertionError( "Not recorded within 10 s" );
  }
}
