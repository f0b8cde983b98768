/*
 * Checks the licence activation service against a local HTTP server that counts each request and
 * answers it with 404. Before each test, the service behind the Spring bean gets a 30-day test
 * licence and every feature, and its endpoint is pointed at that server. After each test, any
 * worker is stopped, the server is shut down, and the endpoint, licence manager and features are
 * put back, so the shared Spring context is unlicensed again for other test classes. One test
 * calls activate directly; the other starts the background worker through afterPropertiesSet.
 */
package com.selnotec.core.license.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.core.ServiceException;
import com.selnotec.core.license.TestLicenseManager;
import com.selnotec.core.license.check.LicenseStateTest;
import com.selnotec.core.system.IRandomKeyService;
import com.selnotec.license.v1_0.ILicenseManager;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.domain.License;
import com.selnotec.shop.service.license.activation.v1_0.SecurityFault;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The activation, behind the check: a licence among the tests, the endpoint a local HTTP server
 * (the activation client stand-in refuses every request).
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class LicenseActivationServiceTest
{
  @Autowired
  private ILicenseActivationService licenseActivationService;

  @Autowired
  private IRandomKeyService randomKeyService;

  @Autowired
  private ILicenseManager<License> licenseManager;

  @Resource( name = "licensedProductFeatures" )
  private ILicensedProductFeatures licensedProductFeatures;

  /**
   * Atomic because the HttpServer handler increments it on a server thread while the test thread
   * reads it.
   */
  private final AtomicInteger requests = new AtomicInteger();
  private LicenseActivationService activation;
  private String endpointUrl;
  private HttpServer endpoint;

  @BeforeEach
  void license()
    throws IOException
  {
    // Unwraps the proxy, so the setters below reach the LicenseActivationService itself and not
    // its proxy.
    activation = TestLicenseManager.license( licenseActivationService, "TEST-ACTIVATION", 30 );
    // Saved by reflection so that unlicense can restore the configured endpoint once the test has
    // redirected it.
    endpointUrl = (String) ReflectionTestUtils.getField( activation, "endpointUrl" );
    // Port 0 lets the system choose a free port on the loopback address; a backlog of 0 means the
    // system default.
    endpoint = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
    endpoint.createContext( "/", exchange -> {
      requests.incrementAndGet();
      // A length of -1 sends the 404 with no body. The count goes up before the answer, so every
      // request is recorded even if the client fails on the reply.
      exchange.sendResponseHeaders( 404, -1 );
      exchange.close();
    } );
    endpoint.start();
    activation.setEndpointUrl( "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/activation" );
    randomKeyService.generateLicenseActivationKey( "test" );
  }

  @AfterEach
  void unlicense()
  {
    // Stops the worker first, so it can no longer call the endpoint while the original settings
    // are restored.
    activation.destroy();
    endpoint.stop( 0 );
    activation.setEndpointUrl( endpointUrl );
    activation.setLicenseManager( licenseManager );
    activation.setLicensedProductFeatures( licensedProductFeatures );
  }

  @Test
  void theActivationServerRefusesAndTheStateIsKept()
    throws IOException
  {
    // an unreachable endpoint is not called
    int closedPort;
    // Binds a free port and closes it when the try block ends, so nothing should be listening
    // there when activate connects.
    try ( ServerSocket socket = new ServerSocket( 0 ) )
    {
      closedPort = socket.getLocalPort();
    }
    activation.setEndpointUrl( "http://127.0.0.1:" + closedPort + "/activation" );
    // Must return without throwing: an endpoint that cannot be reached does not raise an error.
    activation.activate();

    activation.setEndpointUrl( "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/activation" );
    // The 404 from the local server makes activate throw, with a SecurityFault as the cause.
    ServiceException ex = assertThrows( ServiceException.class, activation::activate );
    assertInstanceOf( SecurityFault.class, ex.getCause() );
    // Exactly one request, so the call to the closed port never reached the counting server.
    assertEquals( 1, requests.get() );

    // A refused activation leaves the state unchanged: not cancelled, not under-licensed, and
    // neither message is set.
    assertFalse( licenseActivationService.isLicenseCancelled() );
    assertFalse( licenseActivationService.isUnderLicensed() );
    assertNull( licenseActivationService.getLicenseCancelledMessage( Locale.ENGLISH ) );
    assertNull( licenseActivationService.getUnderLicensedMessage( Locale.ENGLISH ) );
  }

  @Test
  void theWorkerRunsOnlyWithALicenceAndTriesTheReachableEndpoint()
    throws InterruptedException
  {
    // With a licence in place, this starts the worker thread. The loop polls up to 100 times at
    // 100 ms, about 10 s, for its first request.
    activation.afterPropertiesSet();
    for ( int i = 0; i < 100 && requests.get() == 0; i++ )
    {
      Thread.sleep( 100 );
    }
    assertEquals( 1, requests.get() );
    assertTrue( Thread.getAllStackTraces().keySet().stream().anyMatch( t -> t.getName().equals( "QD_WEB_LICENSE_ACTIVATION" ) ) );

    activation.destroy();
    // workerRuns waits up to 5 s for the thread to end after destroy.
    assertFalse( LicenseStateTest.workerRuns( "QD_WEB_LICENSE_ACTIVATION" ) );
    assertFalse( licenseActivationService.isLicenseCancelled() );
    assertFalse( licenseActivationService.isUnderLicensed() );
  }
}
