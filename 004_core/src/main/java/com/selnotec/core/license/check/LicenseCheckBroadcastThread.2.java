package com.selnotec.core.license.check;

import com.selnotec.common.CommonUtils;
import com.selnotec.core.CoreConst;
import com.selnotec.core.net.IPacketResponder;
import com.selnotec.core.net.PacketMulticaster;
import com.selnotec.core.system.IRandomKeyService;
import com.selnotec.domain.model.net.Packet;
import com.selnotec.domain.model.net.Protocol;
import com.selnotec.domain.model.net.licensecheck.UnderLicensedInstallation;
import com.selnotec.domain.model.net.licensecheck.v1.LicenseCheckRequestPacket;
import com.selnotec.domain.model.net.licensecheck.v1.LicenseCheckResponsePacket;
import com.selnotec.domain.model.system.RandomKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * License check broadcast thread.
 */
class LicenseCheckBroadcastThread
  extends Thread
{
  /**
   * Log.
   */
  private static final Logger log = LoggerFactory.getLogger( LicenseCheckBroadcastThread.class );

  /**
   * The name of the broadcast thread.
   */
  private static final String THREAD_NAME = "QD_WEB_LICENSE_CHECK_BROADCASTER";

  /**
   * Reference to the license check service.
   */
  private LicenseCheckService licenseCheckService;

  /**
   * The serial number of the installation's license.
   */
  private String licenseSerialNumber;

  /**
   * A reference to the Random Key service used to generate random keys
   * distributed in license check request packets.
   */
  private IRandomKeyService randomKeyService;

  /**
   * The packet multicaster used to send and receive license check protocol packets.
   */
  private PacketMulticaster packetMulticaster;

  /**
   * Reads the serial number, multicast settings and key service once, so changes made later on the
   * service do not reach a running thread. If creating the multicaster throws IOException, it
   * reaches the caller before the thread exists.
   */
  protected LicenseCheckBroadcastThread( LicenseCheckService licenseCheckService ) throws IOException
  {
    // Runs as a daemon, so the JVM can exit even if stopBroadcast is never called.
    super( CoreConst.THREAD_GROUP, THREAD_NAME );
    setDaemon( true );

    this.licenseCheckService = licenseCheckService;

    this.licenseSerialNumber = licenseCheckService.getLicenseSerialNumber();

    this.packetMulticaster = new PacketMulticaster( licenseCheckService.getMulticastAddress(),
                                                    licenseCheckService.getMulticastPort(),
                                                    licenseCheckService.getMulticastReceiveWaitTime() );

    this.randomKeyService = licenseCheckService.getRandomKeyService();
  }

  @Override
  public void run()
  {
    // Incremented at the start of each round, so the first request carries session 1. Responses
    // are matched to the current round by this id.
    Long sessionId = 0L;

    // One key is generated before the loop and reused across rounds until it is close to expiring.
    RandomKey randomKey = randomKeyService.generate( LicenseCheckService.class.getName(), licenseCheckService.getRandomKeyValidFor() );
    // Only stopBroadcast ends this loop, by closing the multicaster. A failed send or receive is
    // logged and the round still completes.
    while ( ! packetMulticaster.isClosed() )
    {
      sessionId++;

      Calendar now = Calendar.getInstance();

      // check the validity of the current random key; if the random key is valid
      // for still less than the configured broadcast receive time wait milliseconds,
      // generate a new random key
      Calendar newRandomKeyValidTo = randomKey.getValidTo();
      newRandomKeyValidTo.setLenient( true );
      // Moves the expiry back by one receive window, so the key is replaced while a whole round
      // still fits before it expires. Example: a key valid to 12:00:10.000 with a 3000 ms wait is
      // replaced by any round starting after 12:00:07.000.
      newRandomKeyValidTo.add( Calendar.MILLISECOND, -licenseCheckService.getMulticastReceiveWaitTime() ); // adjust for the time spent receiving packets

      if ( now.after( newRandomKeyValidTo ) )
      {
        randomKey = randomKeyService.generate( LicenseCheckService.class.getName(), licenseCheckService.getRandomKeyValidFor() );
      }

      // compute the TTL of the request packet; it is equal to the number of milliseconds
      // for which the request packet will be kept on the network when sent
      Calendar requestValidTo = (Calendar ) now.clone();
      requestValidTo.setLenient( true );
      // A request stays valid for one receive window. Responses get three windows.
      requestValidTo.add( Calendar.MILLISECOND, packetMulticaster.getReceiveWaitTime() );

      LicenseCheckRequestPacket requestPacket = new LicenseCheckRequestPacket()
        .withProtocol( Protocol.LICENSECHECK )
        .withProtocolVersion( LicenseCheckRequestPacket.PROTOCOL_VERSION )
        .withPacketType( "REQUEST" )
        .withCreatedAt( now )
        .withValidTo( requestValidTo )
        .withSessionId( sessionId )
        .withSerialNumber( licenseSerialNumber )
        .withRandomKeyId( randomKey.getId() );

      // send the request packet
      try
      {
        packetMulticaster.sendPacket( requestPacket );
      }
      catch ( IOException e )
      {
        log.warn( "Error sending request packet: " + requestPacket, e );
      }

      // receive packets
      List<Packet> unrespondedPackets = null;

      try
      {
        // Requests from other installations are answered while this round's responses are
        // collected. Packets the responder does not take are returned for processing below.
        unrespondedPackets = packetMulticaster.receivePackets( new IPacketResponder()
        {
          @Override
          public boolean respondsTo( Packet packet )
          {
            return packet instanceof LicenseCheckRequestPacket;
          }

          @Override
          public void respond( Packet packet )
          {
            processReceivedRequestPacket( (LicenseCheckRequestPacket ) packet );
          }
        } );
      }
      catch ( IOException e )
      {
        log.warn( "Error receiving packets.", e );
      }

      // Also runs when receiving failed and the list is null. The round then reports no
      // installations and clears the stored ones.
      processResponsePackets( unrespondedPackets, requestPacket, randomKey );
    }
  }

  protected void stopBroadcast()
  {
    packetMulticaster.close( true );
  }

  /**
   * A response is a candidate only when it answers this round's session and key id but carries a
   * different key value.
   */
  private void processResponsePackets( List<Packet> receivedPackets, LicenseCheckRequestPacket requestPacket, RandomKey expectedRandomKey )
  {
    // stores the installations that use the same license serial number but not the same random
    // key; these are the candidates under-licensed installations
    List<UnderLicensedInstallation> underLicensedInstallations = new ArrayList<UnderLicensedInstallation>();

    if ( receivedPackets != null )
    {
      for ( Packet packet : receivedPackets )
      {
        if ( packet instanceof LicenseCheckResponsePacket )
        {
          LicenseCheckResponsePacket responsePacket = ( LicenseCheckResponsePacket ) packet;

          if ( CommonUtils.safeEquals( requestPacket.getSessionId(), responsePacket.getSessionId() ) &&
               licenseSerialNumber.equals( requestPacket.getSerialNumber() ) &&
               CommonUtils.safeEquals( expectedRandomKey.getId(), responsePacket.getRandomKeyId() ) &&
               !CommonUtils.safeEquals( expectedRandomKey.getValue(), responsePacket.getRandomKeyValue() ) )
          {
            // both installations use the same license serial number but not the same random
            // key -> the license is not compliant - store the other installation as a candidate
            // under-licensed installation

            underLicensedInstallations.add(
              new UnderLicensedInstallation()
                .withSerialNumber( responsePacket.getSerialNumber() )
                .withHostName( responsePacket.getHostName() )
                .withHostIpAddress( responsePacket.getHostIpAddress() )
                .withJvmPid( responsePacket.getJvmPid() ) );
          }
        }
        else
        {
          log.warn( "Skipped processing of unrecognized packet: {}", packet );
        }
      }
    }

    // Always called, so a round that finds nothing replaces what earlier rounds reported.
    processUnderLicensedInstallations( underLicensedInstallations );
  }

  private void processReceivedRequestPacket( LicenseCheckRequestPacket requestPacket )
  {
    Calendar now = Calendar.getInstance();

    try
    {
      // Any exception in this method, including a null validTo, is logged and dropped, so one bad
      // packet cannot end the receive loop.
      if ( requestPacket.getValidTo().before( now ) )
      {
        // request packet has already expired - ignore it
        return;
      }

      int protocolVersion = requestPacket.getProtocolVersion();

      if ( LicenseCheckRequestPacket.PROTOCOL_VERSION == protocolVersion &&
           licenseSerialNumber.equals( requestPacket.getSerialNumber() ) )
      {
        // The key is looked up in this installation's key service. When it is not found, the
        // response carries a null key value.
        RandomKey randomKey = randomKeyService.getRandomKeyById( requestPacket.getRandomKeyId() );

        // compute the TTL of the response packet; it is equal to the number of milliseconds
        // for which the response packet will be kept on the network when sent
        Calendar validTo = (Calendar ) now.clone();
        validTo.setLenient( true );
        // Three receive windows, so the response stays valid past the requester's one-window wait.
        validTo.add( Calendar.MILLISECOND, packetMulticaster.getReceiveWaitTime() * 3 );

        LicenseCheckResponsePacket responsePacket = new LicenseCheckResponsePacket()
          .withProtocol( LicenseCheckResponsePacket.PROTOCOL )
          .withProtocolVersion( LicenseCheckResponsePacket.PROTOCOL_VERSION )
          .withPacketType( "RESPONSE" )
          .withCreatedAt( now )
          .withValidTo( validTo )
          .withSessionId( requestPacket.getSessionId() )
          .withSerialNumber( requestPacket.getSerialNumber() )
          .withRandomKeyId( requestPacket.getRandomKeyId() )
          .withRandomKeyValue( randomKey == null ? null : randomKey.getValue() )
          .withHostName( CommonUtils.getLocalHostName() )
          .withHostIpAddress( CommonUtils.getLocalHostIpAddress() )
          .withJvmPid( CommonUtils.getJvmPid() );

        // send the response packet
        try
        {
          packetMulticaster.sendPacket( responsePacket );
        }
        catch ( IOException e )
        {
          log.warn( "Error sending response packet: " + responsePacket, e );
        }
      }
    }
    catch ( Exception e )
    {
      log.warn( "Error processing request packet: " + requestPacket, e );
    }
  }

  private void processUnderLicensedInstallations( List<UnderLicensedInstallation> installations )
  {
    // An empty list is passed straight through to clear the stored installations.
    if ( installations.isEmpty() )
    {
      licenseCheckService.updateUnderLicensedInstallations( installations );
    }
    else
    {
      // create a set of unique installations
      Set<UnderLicensedInstallationWrapper> uniqueInstallationsSet =
        new HashSet<UnderLicensedInstallationWrapper>( installations.size() );

      for ( UnderLicensedInstallation installation : installations )
      {
        uniqueInstallationsSet.add( new UnderLicensedInstallationWrapper( installation ) );
      }

      // convert the unique installations set back to a list
      List<UnderLicensedInstallation> result = new ArrayList<UnderLicensedInstallation>( uniqueInstallationsSet );

      // Ordered by serial number, host name, IP address, then PID, so the stored list has a stable
      // order between rounds.
      Collections.sort( result, new Comparator<UnderLicensedInstallation>()
      {
        @Override
        public int compare( UnderLicensedInstallation o1, UnderLicensedInstallation o2 )
        {
          return CommonUtils.safeCompare(
            new Comparable[] { o1.getSerialNumber(), o1.getHostName(), o1.getHostIpAddress(), o1.getJvmPid() },
            new Comparable[] { o2.getSerialNumber(), o2.getHostName(), o2.getHostIpAddress(), o2.getJvmPid() } );
        }
      } );

      licenseCheckService.updateUnderLicensedInstallations( result );
    }
  }
}
