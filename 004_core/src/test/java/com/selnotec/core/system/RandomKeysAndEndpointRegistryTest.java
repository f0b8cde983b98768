/*
 * Runs the random-key service and the web-service endpoint registry inside the server's Spring
 * context, starting internal Quartz jobs through InternalJobs.run and asserting a null result. One
 * test lets the random-key job drop an expired broadcast key and cut two activation keys down to
 * one valid key. Another shows the context's registry defines no services, so its update job
 * stores none. The third builds two private registries from test XML definitions and syncs them in
 * turn against the shared DAO, checking adds, updates, removals and that operation ids and
 * statistics survive.
 */
package com.selnotec.core.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.core.InternalJobs;
import com.selnotec.core.ServiceException;
import com.selnotec.core.job.IInternalJobService;
import com.selnotec.core.system.ws.EndpointRegistryService;
import com.selnotec.core.system.ws.IEndpointRegistryService;
import com.selnotec.dao.system.ws.EndpointRegistryDao;
import com.selnotec.domain.model.system.RandomKey;
import com.selnotec.domain.model.system.RandomKeyType;
import com.selnotec.domain.model.system.ws.Service;
import com.selnotec.domain.model.system.ws.ServiceEndpoint;
import com.selnotec.domain.model.system.ws.ServiceEndpointOperation;
import com.selnotec.domain.model.system.ws.ServiceEndpointStatus;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Random keys and the web-service endpoint registry, from the server's context.
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class RandomKeysAndEndpointRegistryTest
{
  @Autowired
  private IRandomKeyService randomKeyService;

  @Autowired
  private IEndpointRegistryService endpointRegistryService;

  @Autowired
  private EndpointRegistryDao endpointRegistryDao;

  @Autowired
  private PlatformTransactionManager transactionManager;

  @Autowired
  private IInternalJobService internalJobService;

  /**
   * The scheduler that InternalJobs.run starts the named internal jobs on.
   */
  @Autowired
  private Scheduler internalScheduler;

  @Test
  void randomKeyJobKeepsOneValidActivationKey()
    throws Exception
  {
    // A lifetime of 1 lapses during the 10 ms sleep below, while 3600000 outlasts the test, so the
    // job must remove the first and keep the second.
    RandomKey expiring = randomKeyService.generateLicenseCheckBroadcastKey( "test", 1 );
    RandomKey lasting = randomKeyService.generateLicenseCheckBroadcastKey( "test", 3600000 );
    // Two activation keys give the job a surplus one to discard.
    randomKeyService.generateLicenseActivationKey( "test" );
    randomKeyService.generateLicenseActivationKey( "test" );
    // Ensures the short-lived key's validity has passed before the job runs.
    Thread.sleep( 10 );

    assertNull( InternalJobs.run( internalScheduler, internalJobService, "system", "RandomKeyJob" ) );

    assertNull( randomKeyService.getKeyById( expiring.getId() ) );
    assertNotNull( randomKeyService.getKeyById( lasting.getId() ) );
    List<RandomKey> activationKeys = randomKeyService.getKeysByType( RandomKeyType.LICENSE_ACTIVATION );
    assertEquals( 1, activationKeys.size() );
    RandomKey kept = activationKeys.get( 0 );
    assertTrue( kept.getValidTo().after( Calendar.getInstance() ) );
    // The single surviving activation key is also the one reported as most recent.
    assertEquals( kept.getId(), randomKeyService.getMostRecentKeyByType( RandomKeyType.LICENSE_ACTIVATION ).getId() );

    randomKeyService.deleteKey( lasting.getId() );
    // Deleting an id that no longer exists throws ServiceException instead of doing nothing.
    assertThrows( ServiceException.class, () -> randomKeyService.deleteKey( lasting.getId() ) );
  }

  @Test
  void updateEndpointRegistryJobSyncsTheShippedDefinitions()
    throws Exception
  {
    assertTrue( endpointRegistryService.getDefinedServices().isEmpty() );
    assertNull( InternalJobs.run( internalScheduler, internalJobService, "security", "UpdateEndpointRegistryJob" ) );
    // The finally block of the sync test resyncs the context registry, so this emptiness also
    // holds after that test.
    assertTrue( endpointRegistryService.getServices().isEmpty() );
  }

  /**
   * Builds a standalone registry on the shared DAO; initialize() comes after the setters because
   * it reads the definitions resource, and an unreadable resource makes it throw ServiceException,
   * as the missing.xml case shows.
   */
  private EndpointRegistryService registry( String definitions )
  {
    EndpointRegistryService registry = new EndpointRegistryService();
    registry.setEndpointRegistryDao( endpointRegistryDao );
    registry.setDefinedServicesResource( new ClassPathResource( definitions ) );
    registry.initialize();
    return registry;
  }

  private static List<String> names( List<ServiceEndpointOperation> operations )
  {
    return operations.stream().map( ServiceEndpointOperation::getName ).collect( Collectors.toList() );
  }

  @Test
  void registrySyncAddsUpdatesAndRemoves()
  {
    // Each sync and each check runs in its own template transaction, so v2's sync sees what v1
    // committed.
    TransactionTemplate tx = new TransactionTemplate( transactionManager );
    EndpointRegistryService v1 = registry( "ws/test/services-1.xml" );
    EndpointRegistryService v2 = registry( "ws/test/services-2.xml" );
    try
    {
      // the operations and their documentation come from each endpoint's WSDL
      assertEquals( List.of( "echo", "ping" ), names( v1.getDefinedServices().get( 0 ).getEndpoint().get( 0 ).getOperation() ) );

      // v1 stores the services "echo" and "old", the latter being removed again by v2.
      tx.executeWithoutResult( s -> v1.updateServices() );
      Long operationId = tx.execute( s ->
      {
        List<Service> services = v1.getServices();
        assertEquals( List.of( "echo", "old" ), services.stream().map( Service::getName ).sorted().collect( Collectors.toList() ) );
        Service echo = services.stream().filter( x -> x.getName().equals( "echo" ) ).findFirst().get();
        assertEquals( "Echo service", echo.getDescription() );
        List<ServiceEndpoint> endpoints = echo.getEndpoint();
        // Endpoints come back ordered by version, 0.9 before 1.0, so index 1 is the 1.0 endpoint.
        assertEquals( List.of( "0.9", "1.0" ), endpoints.stream().map( ServiceEndpoint::getVersion ).collect( Collectors.toList() ) );
        ServiceEndpoint endpoint = endpoints.get( 1 );
        assertEquals( ServiceEndpointStatus.STARTED, endpoint.getStatus() );
        assertTrue( endpoint.getDeprecated() && endpoint.getRequiresAuthentication() );
        ServiceEndpointOperation echoOperation = endpoint.getOperation().get( 0 );
        // The description is taken from the WSDL documentation with its inner spacing kept.
        assertEquals( "Echoes   v1.", echoOperation.getDescription() );
        // Stopping the endpoint here lets the v2 check prove that an update keeps the stored
        // status.
        v1.stopEndpoint( endpoint.getId() );
        return echoOperation.getId();
      } );
      // With a null last argument this records one success, which the check of getCountSuccess()
      // equal to 1 after the v2 sync confirms.
      tx.executeWithoutResult( s -> v1.updateOperationStatistics( operationId, Calendar.getInstance(), Calendar.getInstance(), null ) );

      // v2: "old" and endpoint 0.9 go, endpoint 1.0 (= 1.0.0) is updated: url, WSDL path, operations
      tx.executeWithoutResult( s -> v2.updateServices() );
      tx.executeWithoutResult( s ->
      {
        List<Service> services = v2.getServices();
        assertEquals( 1, services.size() );
        assertEquals( "Echo service, 2", services.get( 0 ).getDescription() );
        ServiceEndpoint endpoint = services.get( 0 ).getEndpoint().get( 0 );
        assertEquals( 1, services.get( 0 ).getEndpoint().size() );
        assertEquals( "http://localhost/ws/echo/v1b", endpoint.getUrl() );
        assertEquals( "/ws/test/echo-v2.wsdl", endpoint.getWsdlPath() );
        assertEquals( ServiceEndpointStatus.STOPPED, endpoint.getStatus() );
        assertEquals( List.of( "echo", "time" ), names( endpoint.getOperation() ) );
        ServiceEndpointOperation echoOperation = endpoint.getOperation().get( 0 );
        // The same id shows the operation was updated in place rather than deleted and recreated.
        assertEquals( operationId, echoOperation.getId() );
        assertEquals( "Echoes   v2.", echoOperation.getDescription() );
        assertEquals( 1L, echoOperation.getCountSuccess() ); // statistics survive
      } );
      // An endpoint id that does not exist, here -1, makes startEndpoint throw.
      assertThrows( ServiceException.class, () -> tx.executeWithoutResult( s -> v2.startEndpoint( -1L ) ) );
      assertThrows( ServiceException.class, () -> registry( "ws/test/missing.xml" ) );
    }
    finally
    {
      // Resyncs the context's own registry, which defines no services, so the test services are
      // removed and later tests see an empty registry.
      tx.executeWithoutResult( s -> endpointRegistryService.updateServices() );
    }
  }
}
