/*
 * Checks the endpoint registry DAO on a service graph of endpoints and operations. The graph is
 * built in memory with the endpoint helper and stored by the service's insert and update calls
 * alone. Each phase runs in its own committed transaction through inTx, so the next phase reads
 * what the previous one stored. The second test builds a one-operation service, feeds timed
 * results into its statistics, checks the totals, resets them and then deletes the service.
 */
package com.selnotec.dao.system.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.selnotec.domain.model.system.ws.Service;
import com.selnotec.domain.model.system.ws.ServiceEndpoint;
import com.selnotec.domain.model.system.ws.ServiceEndpointOperation;
import com.selnotec.domain.model.system.ws.ServiceEndpointStatus;

import java.util.Calendar;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The endpoint registry: a service is stored, updated and deleted with its endpoints and their
 * operations, and operation statistics are counted and reset.
 */
@SpringJUnitConfig( locations = "classpath:spring/persistence-test-context.xml" )
class EndpointRegistryDaoTest
{
  @Autowired
  private EndpointRegistryDao endpointRegistryDao;

  @Autowired
  private PlatformTransactionManager transactionManager;

  private <T> T inTx( Supplier<T> work )
  {
    // A new template per call; the supplier's result is passed through and the transaction commits
    // when the supplier returns.
    return new TransactionTemplate( transactionManager ).execute( status -> work.get() );
  }

  /**
   * Links both directions of the graph: each operation points to the endpoint and sits in its
   * list, and the endpoint points to the service and sits in the service's list. Callers therefore
   * only create the service.
   */
  private static ServiceEndpoint endpoint( Service service, String version, String implClass, String... operations )
  {
    ServiceEndpoint endpoint = new ServiceEndpoint().withVersion( version ).withServerImplClass( implClass )
      .withStatus( ServiceEndpointStatus.STARTED ).withService( service );
    for ( String name : operations )
    {
      // Counters start at zero; the totals checked at 289 to 292 build on these values.
      endpoint.getOperation().add( new ServiceEndpointOperation().withName( name ).withEndpoint( endpoint )
                                     .withCountSuccess( 0L ).withTimeSuccess( 0L ).withCountError( 0L ).withTimeError( 0L ) );
    }
    service.getEndpoint().add( endpoint );
    return endpoint;
  }

  @Test
  void serviceIsStoredUpdatedAndDeletedWithItsEndpointsAndOperations()
  {
    inTx( () -> {
      Service service = new Service();
      service.setName( "Cascade" );
      endpoint( service, "1.0", "impl.V1", "ping", "echo" );
      endpoint( service, "2.0", "impl.V2", "ping" );
      // Only the service is inserted; the assertions at 228 and 231 show that its endpoints and
      // operations are stored with it.
      endpointRegistryDao.insertService( service );
      return null;
    } );

    Long serviceId = inTx( () -> {
      Service service = endpointRegistryDao.getServiceByName( "Cascade" );
      assertEquals( 2, service.getEndpoint().size() );
      ServiceEndpoint v1 = endpointRegistryDao.getEndpointByImplClass( "impl.V1" );
      // Within one transaction, the service found through the endpoint is the very object loaded
      // at 227, not merely an equal one.
      assertSame( service, endpointRegistryDao.getServiceForEndpoint( v1.getId() ) );
      assertEquals( "echo", endpointRegistryDao.getOperationByName( v1.getId(), "echo" ).getName() );

      // as EndpointRegistryService.updateServices: removed endpoints and operations are deleted,
      // new ones only added to the lists
      ServiceEndpoint v2 = endpointRegistryDao.getEndpointByImplClass( "impl.V2" );
      // V2 and echo are deleted through the DAO; the status operation and V3 are only added to the
      // lists, so updateService at 241 has to store them.
      endpointRegistryDao.deleteEndpointById( v2.getId() );
      ServiceEndpointOperation echo = endpointRegistryDao.getOperationByName( v1.getId(), "echo" );
      endpointRegistryDao.deleteOperationById( echo.getId() );
      // Unlike the helper's operations, this one is added without any counters set.
      v1.getOperation().add( new ServiceEndpointOperation().withName( "status" ).withEndpoint( v1 ) );
      endpoint( service, "3.0", "impl.V3", "ping", "status" );
      endpointRegistryDao.updateService( service );
      return service.getId();
    } );

    inTx( () -> {
      // V1 and V3 remain after V2 was deleted.
      assertEquals( 2, endpointRegistryDao.getEndpoints( serviceId ).size() );
      assertNull( endpointRegistryDao.getEndpointByImplClass( "impl.V2" ) );
      Long v1Id = endpointRegistryDao.getEndpointByImplClass( "impl.V1" ).getId();
      assertNull( endpointRegistryDao.getOperationByName( v1Id, "echo" ) );
      assertEquals( "status", endpointRegistryDao.getOperationByName( v1Id, "status" ).getName() );
      Long v3Id = endpointRegistryDao.getEndpointByImplClass( "impl.V3" ).getId();
      // V3 was stored with both of its operations, ping and status.
      assertEquals( 2, endpointRegistryDao.getEndpoint( v3Id ).getOperation().size() );

      // The check at 260 shows that deleting the service also removes its endpoints.
      endpointRegistryDao.deleteServiceById( serviceId );
      return null;
    } );

    inTx( () -> {
      assertNull( endpointRegistryDao.getServiceByName( "Cascade" ) );
      assertNull( endpointRegistryDao.getEndpointByImplClass( "impl.V1" ) );
      return null;
    } );
  }

  @Test
  void operationStatisticsAreCountedAndReset()
  {
    Long endpointId = inTx( () -> {
      Service service = new Service();
      service.setName( "Statistics" );
      ServiceEndpoint endpoint = endpoint( service, "1.0", "impl.Stats", "ping" );
      endpointRegistryDao.insertService( service );
      // Read after insertService, so the insert assigns ids to the endpoints stored with the
      // service.
      return endpoint.getId();
    } );
    Long operationId = inTx( () -> endpointRegistryDao.getOperationByName( endpointId, "ping" ).getId() );

    Calendar started = Calendar.getInstance();
    Calendar finished = (Calendar) started.clone();
    // Every call below thus records a duration of 250 ms.
    finished.add( Calendar.MILLISECOND, 250 );
    // A null error description counts as a success, so this block records two successes and one
    // error.
    inTx( () -> {
      endpointRegistryDao.updateOperationStatistics( operationId, started, finished, null );
      endpointRegistryDao.updateOperationStatistics( operationId, started, finished, null );
      endpointRegistryDao.updateOperationStatistics( operationId, started, finished, "failed" );
      return null;
    } );

    inTx( () -> {
      ServiceEndpointOperation operation = endpointRegistryDao.getOperationByName( endpointId, "ping" );
      assertEquals( 2L, operation.getCountSuccess() );
      // 500 is two successes of 250 ms each; the error total at 292 is the single 250 ms call.
      assertEquals( 500L, operation.getTimeSuccess() );
      assertEquals( 1L, operation.getCountError() );
      assertEquals( 250L, operation.getTimeError() );
      // The last duration, error description and finish time all come from the last call, the
      // failed one.
      assertEquals( 250L, operation.getLastDuration() );
      assertEquals( "failed", operation.getLastErrorDesc() );
      assertEquals( finished.getTimeInMillis(), operation.getLastFinishedAt().getTimeInMillis() );

      endpointRegistryDao.resetOperationStatistics( endpointId );
      return null;
    } );

    inTx( () -> {
      ServiceEndpointOperation operation = endpointRegistryDao.getOperationByName( endpointId, "ping" );
      assertEquals( 0L, operation.getCountSuccess() );
      assertEquals( 0L, operation.getCountError() );
      // Resetting by endpoint id zeroes the counts and also clears the last start time.
      assertNull( operation.getLastStartedAt() );
      // Cleanup finds the service through the endpoint, since the service id was not kept.
      endpointRegistryDao.deleteServiceById( endpointRegistryDao.getServiceForEndpoint( endpointId ).getId() );
      return null;
    } );
  }
}
