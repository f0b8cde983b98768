/*
 * Checks, against a host started in this JVM for the whole class, how scheduler connections are
 * synchronized with the agent reached over JMX. The single test adds a connection to the host and
 * waits for the sync job that the change fires. It then pushes an empty list and runs the sync job
 * under an ENTERPRISE test licence, so the agent holds the full list. Each later push is compared
 * with that list through the inserted, updated and deleted counts. awaitSyncJobIdle polls the
 * internal Quartz scheduler so the test's own pushes do not overlap a job run, and the connection
 * is deleted in a finally block.
 */
package com.selnotec.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.core.AbstractService;
import com.selnotec.core.IAgentService;
import com.selnotec.core.InternalJobs;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.core.job.IInternalJobService;
import com.selnotec.domain.model.connection.Connection;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.system.DataSynchronizationResult;
import com.selnotec.host.Host;
import com.selnotec.license.v1_0.ILicensedProductFeatures;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;

/**
 * The push of the connections to the agent of a host (stubs/host, JMX on 127.0.0.1) started here.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class AgentConnectionSyncTest
{
  /**
   * Static because the static JUnit callbacks start it once before all tests and stop it after
   * them.
   */
  private static Host host;

  @Autowired
  private IConnectionManagementService connectionManagementService;

  @Autowired
  private IAgentService agentService;

  @Autowired
  private IInternalJobService internalJobService;

  @Autowired
  private Scheduler internalScheduler;

  @BeforeAll
  static void startHost()
    throws Exception
  {
    // The host listens on the port Host.freePort returns; the test later reads its address back
    // from getJmxServiceUrl rather than from that port.
    host = Host.start( Host.freePort() );
  }

  @AfterAll
  static void stopHost()
  {
    host.stop();
  }

  /**
   * Sets only the full service URL on the remote JMX service; protocol, host and port stay unset.
   */
  private static RemoteJmxService jmx( String serviceUrl )
  {
    RemoteJmxService jmx = new RemoteJmxService();
    jmx.setServiceUrl( serviceUrl );
    return jmx;
  }

  /** Waits until no run of the sync job (fired by a connection change) is pending or running. */
  private void awaitSyncJobIdle()
    throws Exception
  {
    // The sync job lives in group agent of the internal scheduler, and its permanent trigger is
    // named agentConnectionSyncJobTrigger. Any other trigger of the job is therefore a one-off run
    // still pending.
    JobKey key = JobKey.jobKey( "AgentConnectionSyncJob", "agent" );
    // Polls at most 300 times at 100 ms, about 30 seconds. If the job is still busy after that,
    // the method returns without failing.
    for ( int i = 0; i < 300; i++ )
    {
      // Busy means a run of the job is executing now, or a trigger other than the permanent one
      // exists, such as a run queued by a connection change.
      boolean busy = internalScheduler.getCurrentlyExecutingJobs().stream().anyMatch( c -> c.getJobDetail().getKey().equals( key ) )
                     || internalScheduler.getTriggersOfJob( key ).stream().anyMatch( t -> !t.getKey().getName().equals( "agentConnectionSyncJobTrigger" ) );
      if ( !busy )
      {
        return;
      }
      Thread.sleep( 100 );
    }
  }

  @Test
  void connectionsArePushedToEachReachableAgent()
    throws Exception
  {
    RemoteJmxService hostJmx = jmx( host.getJmxServiceUrl().toString() );
    // A connection check succeeds against the running host and fails against a freshly picked free
    // port where the host does not listen.
    assertTrue( connectionManagementService.canConnect( hostJmx ) );
    assertFalse( connectionManagementService.canConnect( jmx( "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + Host.freePort() + "/jmxrmi" ) ) );

    SchedulerConnection connection = new SchedulerConnection();
    // nanoTime makes the name differ from the names of earlier runs in the same stored data.
    connection.setName( "host" + System.nanoTime() );
    connection.setSchedulerType( SchedulerType.QUARTZ );
    connection.setSchedulerObjectName( Host.SCHEDULER_OBJECT_NAME );
    connection.setRemoteJmxService( hostJmx );
    Long id = connectionManagementService.addConnection( connectionManagementService.getRoot().getId(), connection );
    try
    {
      // the agent keeps what was pushed last and answers a push with the differences: after an
      // empty push, the job (the agent ready behind the licence: ENTERPRISE) pushes the whole list
      List<Connection> all = connectionManagementService.getAllConnections();
      // The list is captured before the pushes, so it includes the new connection for the later
      // comparisons.
      awaitSyncJobIdle();
      connectionManagementService.synchronizeConnections( hostJmx, new ArrayList<Connection>() );
      // AopTestUtils unwraps any Spring proxy around the agent service, so the licence is set on
      // the underlying AbstractService instance.
      AbstractService agent = AopTestUtils.getUltimateTargetObject( agentService );
      // The current features are kept and restored in the finally block, so the rest of the test
      // runs with the licence it started with.
      ILicensedProductFeatures unlicensed = agent.getLicensedProductFeatures();
      agent.setLicensedProductFeatures( new TestLicensedProductFeatures( 100 )
      {
        @Override
        public String getProductEdition()
        {
          return "ENTERPRISE";
        }
      } );
      try
      {
        // The test expects InternalJobs.run to return null for this run of the sync job.
        assertNull( InternalJobs.run( internalScheduler, internalJobService, "agent", "AgentConnectionSyncJob" ) );
      }
      finally
      {
        agent.setLicensedProductFeatures( unlicensed );
      }
      // Waiting again keeps a job run queued during the licensed window from overlapping the
      // manual pushes below.
      awaitSyncJobIdle();
      // Pushing the same list the job pushed must report no inserts, updates or deletes.
      DataSynchronizationResult same = connectionManagementService.synchronizeConnections( hostJmx, all );
      assertEquals( List.of( 0, 0, 0 ), List.of( same.getInsertedRecords(), same.getUpdatedRecords(), same.getDeletedRecords() ) );

      List<Connection> without = new ArrayList<>( all );
      without.removeIf( c -> c.getId().equals( id ) );
      // With the test connection dropped from the list, the agent reports exactly one deleted
      // record.
      assertEquals( 1, connectionManagementService.synchronizeConnections( hostJmx, without ).getDeletedRecords() );

      SchedulerConnection renamed = connectionManagementService.getConnection( id );
      renamed.setName( renamed.getName() + "x" );
      without.add( renamed );
      // With the renamed connection added back, the agent reports exactly one inserted record.
      assertEquals( 1, connectionManagementService.synchronizeConnections( hostJmx, without ).getInsertedRecords() );
    }
    finally
    {
      // Deleting the connection fires another sync run; waiting for it leaves the internal
      // scheduler idle after the test.
      connectionManagementService.deleteConnection( id );
      awaitSyncJobIdle();
    }
  }
}
