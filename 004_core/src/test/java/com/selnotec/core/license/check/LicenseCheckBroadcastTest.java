/*
 * Tests the multicast licence check between installations with the same serial number. The
 * Spring-managed installation gets a test licence, a free UDP port of its own and a 200 ms receive
 * wait. Other installations are either LicenseCheckService objects built by hand or a raw
 * PacketMulticaster answering on the same address and port. Whether two installations count as
 * under-licensed depends on whether their random key services are the same or different. Tests
 * poll for the expected state, and every change to shared beans, including the heartbeat, is
 * undone after each test.
 */
package com.selnotec.core.license.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnotec.common.CommonUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.TestLicensedProductFeatures;
import com.selnotec.core.heartbeat.IHeartbeatService;
import com.selnotec.core.license.TestLicenseManager;
import com.selnotec.core.license.activation.ILicenseActivationService;
import com.selnotec.core.net.IPacketResponder;
import com.selnotec.core.net.PacketMulticaster;
import com.selnotec.core.system.IRandomKeyService;
import com.selnotec.dao.license.LicenseCheckDao;
import com.selnotec.domain.model.gui.ControlCommandType;
import com.selnotec.domain.model.net.Packet;
import com.selnotec.domain.model.net.licensecheck.v1.LicenseCheckRequestPacket;
import com.selnotec.domain.model.net.licensecheck.v1.LicenseCheckResponsePacket;
import com.selnotec.domain.model.system.RandomKey;
import com.selnotec.domain.model.system.RandomKeyType;
import com.selnotec.license.v1_0.ILicenseManager;
import com.selnotec.license.v1_0.ILicensedProductFeatures;
import com.selnotec.license.v1_0.domain.License;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.AopTestUtils;

/**
 * The licence check between installations, behind the check: the server's installation and
 * others in the same test, with the same serial number, over multicast on the loopback interface
 * (a free port of each test).
 */
@SpringJUnitConfig( locations = "classpath:spring/applicationContext.xml" )
class LicenseCheckBroadcastTest
{
  /**
   * Receive wait in milliseconds for every multicaster here; the sharing test sleeps 10 × 200 ms =
   * 2 s.
   */
  private static final int WAIT = 200;

  @Autowired
  private ILicenseCheckService licenseCheckService;

  @Autowired
  private ILicenseActivationService licenseActivationService;

  @Autowired
  private IHeartbeatService heartbeatService;

  @Autowired
  private IRandomKeyService randomKeyService;

  @Autowired
  private LicenseCheckDao licenseCheckDao;

  @Autowired
  private MessageSource messageSource;

  @Autowired
  private ILicenseManager<License> licenseManager;

  @Resource( name = "licensedProductFeatures" )
  private ILicensedProductFeatures licensedProductFeatures;

  /**
   * A new random serial for each test instance, so responses from another test's installations
   * carry a different serial and do not count.
   */
  private final String serial = "TEST-" + UUID.randomUUID();
  /**
   * Collected so that unlicense can destroy each one.
   */
  private final List<LicenseCheckService> others = new ArrayList<>();
  private LicenseCheckService installation;
  private int port;
  private int waitTime;

  @BeforeEach
  void license()
    throws IOException
  {
    // Binds and releases a free UDP port; every installation in the test then uses it as the
    // multicast port.
    try ( DatagramSocket socket = new DatagramSocket( 0 ) )
    {
      port = socket.getLocalPort();
    }
    // Returns the LicenseCheckService behind the proxy, so its multicast settings can be changed
    // directly.
    installation = TestLicenseManager.license( licenseCheckService, serial, 30 );
    // The configured wait is kept so that unlicense can restore it after it is replaced by WAIT.
    waitTime = installation.getMulticastReceiveWaitTime();
    installation.setMulticastPort( port );
    installation.setMulticastReceiveWaitTime( WAIT );
  }

  @AfterEach
  void unlicense()
  {
    // Stops the workers before the finding is cleared, so no further round can set the finding
    // again.
    installation.destroy();
    others.forEach( LicenseCheckService::destroy );
    // An empty list resets the under-licensed finding on the shared bean for later tests.
    installation.updateUnderLicensedInstallations( List.of() );
    installation.setMulticastReceiveWaitTime( waitTime );
    installation.setLicenseManager( licenseManager );
    installation.setLicensedProductFeatures( licensedProductFeatures );
    // The first test licenses the heartbeat as well, so its manager and features are restored here
    // too.
    AbstractService heartbeat = AopTestUtils.getUltimateTargetObject( heartbeatService );
    heartbeat.setLicenseManager( licenseManager );
    heartbeat.setLicensedProductFeatures( licensedProductFeatures );
  }

  @Test
  void installationsWithTheSameSerialAndDifferentDatabasesFindEachOtherUnderLicensed()
    throws Exception
  {
    // A separate key store, so this installation and the server's do not share a database.
    OtherDatabase otherDatabase = new OtherDatabase();
    LicenseCheckService other = start( otherDatabase );
    installation.afterPropertiesSet();

    // Both sides must see each other: each one's keys are unknown to the other's store.
    await( () -> installation.isUnderLicensed() && other.isUnderLicensed() );
    String message = licenseCheckService.getUnderLicensedMessage( Locale.ENGLISH );
    // The other installation runs in this JVM, so its host name, IP address and JVM PID are the
    // local ones.
    assertTrue( message.contains( "Other installation: serial number " + serial + ", host " + CommonUtils.getLocalHostName()
                                  + " (" + CommonUtils.getLocalHostIpAddress() + "), JVM PID " + CommonUtils.getJvmPid() ), message );

    // Once the heartbeat is licensed, the under-licensed finding becomes its only lock command.
    TestLicenseManager.license( heartbeatService, serial, 30 );
    assertEquals( List.of( ControlCommandType.LOCK_UNDERLICENSED ), LicenseStateTest.types( heartbeatService.getControlCommands( 1L, Locale.ENGLISH ) ) );

    // each round replaces the list: without the other installation the finding clears
    other.destroy();
    // Polls until the next rounds, which no longer hear the destroyed installation, clear the
    // finding.
    await( () -> !installation.isUnderLicensed() );

    // the key's expiry is not moved by the rounds
    assertEquals( 1, otherDatabase.keys.size() );
    // One key only, with the expiry from its creation: the rounds reuse the key without
    // regenerating or extending it.
    assertEquals( otherDatabase.validTo, otherDatabase.keys.get( 1L ).getValidTo().getTimeInMillis() );
  }

  @Test
  void installationsSharingTheDatabaseAreNotUnderLicensed()
    throws Exception
  {
    // Passing the server's own key service models two installations on one database, which must
    // not flag each other.
    LicenseCheckService other = start( randomKeyService );
    installation.afterPropertiesSet();

    // 2 s, that is ten receive windows, gives the check time to find any conflict before the state
    // is asserted.
    Thread.sleep( 10 * WAIT );
    assertFalse( installation.isUnderLicensed() );
    assertFalse( other.isUnderLicensed() );
  }

  @Test
  void onlyResponsesWithOurSerialCountAndEachInstallationOnce()
    throws Exception
  {
    // Joins the same group and port, so it both receives the installation's requests and sends
    // packets that the installation receives.
    PacketMulticaster multicaster = new PacketMulticaster( installation.getMulticastAddress(), port, WAIT );
    Thread responder = new Thread( () -> {
      // Keeps receiving until interrupted; the interrupt flag is only checked after receivePackets
      // returns.
      while ( !Thread.currentThread().isInterrupted() )
      {
        try
        {
          multicaster.receivePackets( new IPacketResponder()
          {
            @Override
            public boolean respondsTo( Packet packet )
            {
              // Only requests are answered, so the responder never replies to its own or anyone
              // else's responses.
              return packet instanceof LicenseCheckRequestPacket;
            }

            @Override
            public void respond( Packet packet )
            {
              LicenseCheckRequestPacket request = (LicenseCheckRequestPacket) packet;
              try
              {
                // two installations of another serial that answer each other with our ids
                multicaster.sendPacket( response( request, "OTHER-SERIAL", "foreign-host" ) );
                // one installation of our serial that answers twice
                multicaster.sendPacket( response( request, serial, "copy-host" ) );
                // The same host sent twice: the message must still name it once.
                multicaster.sendPacket( response( request, serial, "copy-host" ) );
              }
              catch ( IOException ex )
              {
                // respond cannot throw IOException, so the failure is wrapped in an unchecked
                // exception.
                throw new IllegalStateException( ex );
              }
            }
          } );
        }
        catch ( IOException ex )
        {
          // An IOException, for example after close, ends the responder thread.
          return;
        }
      }
    } );
    responder.start();
    try
    {
      installation.afterPropertiesSet();
      await( () -> installation.isUnderLicensed() );
      String message = licenseCheckService.getUnderLicensedMessage( Locale.ENGLISH );
      // Responses with another serial are ignored even though they carry our session and key ids.
      assertFalse( message.contains( "foreign-host" ), message );
      // Counts occurrences: with limit -1, split keeps trailing empty strings, so "x copy-host"
      // splits into ["x ", ""] and gives 2 − 1 = 1.
      assertEquals( 1, message.split( "copy-host", -1 ).length - 1, message );
    }
    finally
    {
      // The interrupt takes effect after the current receive returns; join waits for that, and
      // only then is the socket closed.
      responder.interrupt();
      responder.join();
      multicaster.close();
    }
  }

  private LicenseCheckResponsePacket response( LicenseCheckRequestPacket request, String serialNumber, String hostName )
  {
    // Copies the request's session id and random key id so the response answers that request. The
    // key value differs from the value stored for that key, and the host details are fixed values.
    return new LicenseCheckResponsePacket()
      .withProtocol( LicenseCheckResponsePacket.PROTOCOL )
      .withProtocolVersion( LicenseCheckResponsePacket.PROTOCOL_VERSION )
      .withSessionId( request.getSessionId() )
      .withRandomKeyId( request.getRandomKeyId() )
      .withRandomKeyValue( "not-our-value" )
      .withSerialNumber( serialNumber )
      .withHostName( hostName )
      .withHostIpAddress( "127.0.0.2" )
      .withJvmPid( 1 );
  }

  /**
   * Another installation with the same serial number and the given database.
   */
  private LicenseCheckService start( IRandomKeyService database )
    throws Exception
  {
    // Built outside Spring, so every collaborator the check uses is set by hand before
    // afterPropertiesSet.
    LicenseCheckService other = new LicenseCheckService();
    other.setLicenseManager( new TestLicenseManager( serial, 30 ) );
    // Limit 0 here, unlike the server installation, which has Integer.MAX_VALUE through
    // TestLicenseManager.license.
    other.setLicensedProductFeatures( new TestLicensedProductFeatures( 0 ) );
    other.setLicenseActivationService( licenseActivationService );
    other.setLicenseCheckDao( licenseCheckDao );
    other.setMessageSource( messageSource );
    other.setTrialExtensionCode( "" );
    other.setMulticastAddress( installation.getMulticastAddress() );
    other.setMulticastPort( port );
    other.setMulticastReceiveWaitTime( WAIT );
    other.setRandomKeyService( database );
    // Broadcast keys generated by this installation are valid for 60 000 ms, that is 60 s.
    other.setRandomKeyValidFor( 60000 );
    // Starts this installation's check, which then takes part in the rounds.
    other.afterPropertiesSet();
    // Registered before returning, so unlicense destroys it even if a later assertion fails.
    others.add( other );
    return other;
  }

  private static void await( BooleanSupplier condition )
    throws InterruptedException
  {
    // Polls up to 100 times at 100 ms, about 10 s, and then asserts once more, so a timeout fails
    // with an assertion.
    for ( int i = 0; i < 100 && !condition.getAsBoolean(); i++ )
    {
      Thread.sleep( 100 );
    }
    assertTrue( condition.getAsBoolean() );
  }

  /**
   * The broadcast keys of another installation's database.
   */
  private static class OtherDatabase
    implements IRandomKeyService
  {
    /**
     * Concurrent because the check's worker thread writes to it while the test thread reads it.
     */
    private final Map<Long, RandomKey> keys = new ConcurrentHashMap<>();
    private long validTo;

    @Override
    public RandomKey generateLicenseCheckBroadcastKey( String requestedBy, int validForMillis )
    {
      Calendar keyValidTo = Calendar.getInstance();
      keyValidTo.add( Calendar.MILLISECOND, validForMillis );
      // Keeps the expiry of the last generated key, which the first test compares with the stored
      // key.
      validTo = keyValidTo.getTimeInMillis();
      // Ids count up from 1, so the first key is found under 1L.
      RandomKey key = new RandomKey().withId( keys.size() + 1L ).withType( RandomKeyType.LICENSE_CHECK_BROADCAST )
        .withValue( UUID.randomUUID().toString() ).withValidTo( keyValidTo );
      keys.put( key.getId(), key );
      return key;
    }

    @Override
    public RandomKey getKeyById( Long keyId )
    {
      return keys.get( keyId );
    }

    @Override
    public List<String> deleteInvalidKeys()
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void deleteKey( Long keyId )
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public RandomKey generateLicenseActivationKey( String requestedBy )
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public List<RandomKey> getKeysByType( RandomKeyType randomKeyType )
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public RandomKey getMostRecentKeyByType( RandomKeyType randomKeyType )
    {
      throw new UnsupportedOperationException();
    }
  }
}
