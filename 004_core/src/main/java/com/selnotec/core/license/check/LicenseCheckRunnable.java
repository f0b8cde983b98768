/*
 * Runs the background license check for one installation, in rounds. Each round multicasts a
 * request carrying the license serial number, a session id and the id of a random key, then
 * receives packets for the round's wait time. While receiving it answers matching requests from
 * other installations, echoing the value it finds for the requested key id. It reports back to
 * LicenseCheckService any installations whose responses show a different key value for the same
 * serial number and key id. The loop re-reads the service's enabled flag each round and stops on
 * interrupt, then closes the multicaster.
 */
package com.selnotec.core.license.check;

import com.selnotec.common.CommonUtils;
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
 * Runnable that implements the license check logic.
 *
 */

class LicenseCheckRunnable
        implements Runnable
{
    private static final Logger log = LoggerFactory.getLogger( LicenseCheckRunnable.class );

    /**
     * Owning service; it supplies the settings and receives the under-licensed results.
     */
    private LicenseCheckService licenseCheckService;
    /**
     * Read once at construction and compared with every incoming request and response.
     */
    private String licenseSerialNumber;
    /**
     * One multicaster is used for both sending and receiving for the life of the worker; it is
     * closed when run() exits.
     */
    private PacketMulticaster packetMulticaster;
    private IRandomKeyService randomKeyService;

    /**
     * Builds the multicaster from the service's address, port and wait time, so a socket failure
     * surfaces here as IOException before the worker is submitted.
     */
    protected LicenseCheckRunnable( LicenseCheckService licenseCheckService )
            throws IOException
    {
        this.licenseCheckService = licenseCheckService;
        this.licenseSerialNumber = licenseCheckService.getLicenseSerialNumber();
        this.packetMulticaster = new PacketMulticaster( licenseCheckService.getMulticastAddress(), licenseCheckService.getMulticastPort(), licenseCheckService.getMulticastReceiveWaitTime() );
        this.randomKeyService = licenseCheckService.getRandomKeyService();
    }

    /**
     * Processes the request packet and replies with a response packet when necessary.
     *
     * @param requestPacket request packet to process
     */
    private void processRequestPacket( LicenseCheckRequestPacket requestPacket )
    {
        // The same instant is used to test the request's expiry and as the response's creation
        // time.
        Calendar now = Calendar.getInstance();

        try
        {
            // Requests whose validity window has passed are ignored.
            if ( requestPacket.getValidTo().before( now ) )
            {
                // the request has expired - do nothing
                //
                return;
            }

            int protocolVersion = requestPacket.getProtocolVersion();

            if ( LicenseCheckRequestPacket.PROTOCOL_VERSION != protocolVersion )
            {
                // only respond if the request packet has the same protocol version
                //
                return;
            }

            // Requests for a different serial number are not answered, so only installations of
            // the same license exchange keys.
            if ( !licenseSerialNumber.equals( requestPacket.getSerialNumber() ) )
            {
                // the request is not for this application and/or host
                //
                return;
            }

            // Looks up the requested key id locally; if it is not found, the response carries a
            // null value, which the requester treats as differing from its own key.
            RandomKey randomKey = randomKeyService.getKeyById( requestPacket.getRandomKeyId() );

            // send a response packet

            Calendar validTo = ( Calendar ) now.clone();
            validTo.setLenient( true );
            // The response stays valid for three wait times; for example, a wait time of 2000 ms
            // gives a validity of now plus 6000 ms.
            validTo.add( Calendar.MILLISECOND, 3 * packetMulticaster.getReceiveWaitTime() );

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

            try
            {
                packetMulticaster.sendPacket( responsePacket );
            }
            catch ( IOException ex )
            {
                // A failed send is logged only, so the receive loop that called this method keeps
                // running.
                log.debug( "Error sending response packet: " + responsePacket, ex );
            }
        }
        catch ( Exception ex )
        {
            // Any other exception, for example a request without a validity date, is logged at
            // debug level and swallowed for the same reason.
            log.debug( "Error processing request packet: " + requestPacket, ex );
        }
    }

    /**
     * Checks whether there is some other application (installation) on the network
     * with the same license and processes the packets accordingly.
     *
     * @param receivedPackets receive packets
     * @param requestPacket   the request packet sent
     */
    private void processReceivedPackets( List<Packet> receivedPackets, LicenseCheckRequestPacket requestPacket, RandomKey expectedRandomKey )
    {
        // Collects one entry per matching response; duplicates are removed later in
        // processUnderLicensedInstallations.
        List<UnderLicensedInstallation> underLicensedInstallations = new ArrayList<UnderLicensedInstallation>();

        for ( Packet packet : receivedPackets )
        {
            if ( packet instanceof LicenseCheckResponsePacket )
            {
                LicenseCheckResponsePacket responsePacket = ( LicenseCheckResponsePacket ) packet;

                // A response counts only if it answers this round's session, carries this serial
                // number and key id, and holds a key value that differs from the one generated
                // here. A responder that resolves the id to the same value, such as this
                // installation answering its own request, is not counted.
                if ( CommonUtils.safeEquals( requestPacket.getSessionId(), responsePacket.getSessionId() ) &&
                        licenseSerialNumber.equals( responsePacket.getSerialNumber() ) &&
                        CommonUtils.safeEquals( expectedRandomKey.getId(), responsePacket.getRandomKeyId() ) &&
                        !CommonUtils.safeEquals( expectedRandomKey.getValue(), responsePacket.getRandomKeyValue() ) )
                {
                    // there is another installation with the same serial number!
                    //
                    underLicensedInstallations.add(
                            new UnderLicensedInstallation()
                                    .withSerialNumber( responsePacket.getSerialNumber() )
                                    .withHostName( responsePacket.getHostName() )
                                    .withHostIpAddress( responsePacket.getHostIpAddress() )
                                    .withJvmPid( responsePacket.getJvmPid() )
                    );
                }
            }
            else
            {
                // Packets that are neither handled requests nor responses are only logged.
                log.debug( "Skipped processing of unrecognized packet: {}", packet );
            }
        }

        // Called even when the list is empty, so a previous under-licensed result is cleared after
        // a round with no offending responses.
        processUnderLicensedInstallations( underLicensedInstallations );
    }

    public void run()
    {
        log.debug( "Worker thread: {}/{} has been started.", Thread.currentThread().getThreadGroup().getName(), Thread.currentThread().getName() );

        // Starts at zero and is incremented before use, so the first request carries session id 1.
        long sessionId = 0L;

        // One key is generated up front and reused across rounds until it is close to expiring.
        RandomKey randomKey = randomKeyService.generateLicenseCheckBroadcastKey( LicenseCheckService.class.getName(), licenseCheckService.getRandomKeyValidFor() );

        while ( true )
        {
            // destroy() calls shutdownNow, which interrupts this thread; the flag is checked only
            // here, once per round.
            if ( Thread.currentThread().isInterrupted() )
            {
                break;
            }

            // Re-evaluated every round, so a temporary license that expires while running stops
            // the worker.
            if ( !licenseCheckService.isBroadcastCheckEnabled() )
            {
                // the broadcast check has been disabled - we can stop the worker thread

                log.debug( "License broadcast check has been disabled. About to terminate this worker thread." );
                break;
            }

            sessionId++;

            Calendar now = Calendar.getInstance();

            // if there are less than multicast receive wait time milliseconds left for the random key to expires
            // then generate a new random key
            //
            Calendar newRandomKeyValidTo = ( Calendar ) randomKey.getValidTo().clone();
            newRandomKeyValidTo.setLenient( true );
            // Moves the threshold back by one wait time. For example, with a key valid to
            // 12:00:00.000 and a wait of 2000 ms, the threshold is 11:59:58.000. A round starting
            // at 11:59:59 gets a new key, so the key outlives the round's receive window.
            newRandomKeyValidTo.add( Calendar.MILLISECOND, -licenseCheckService.getMulticastReceiveWaitTime() );

            if ( now.after( newRandomKeyValidTo ) )
            {
                randomKey = randomKeyService.generateLicenseCheckBroadcastKey( LicenseCheckService.class.getName(), licenseCheckService.getRandomKeyValidFor() );
            }

            Calendar requestValidTo = ( Calendar ) now.clone();
            requestValidTo.setLenient( true );
            // The request is valid for one wait time, after which responders in
            // processRequestPacket ignore it.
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

            try
            {
                // A send failure does not skip the receive step, so requests from other
                // installations are still answered this round.
                packetMulticaster.sendPacket( requestPacket );
            }
            catch ( IOException ex )
            {
                log.debug( "Error sending request packet: " + requestPacket, ex );
            }

            List<Packet> unrespondedPackets = null;

            try
            {
                // Incoming requests are answered inline through the responder; the returned list
                // is then checked for responses to this round's request.
                unrespondedPackets = packetMulticaster.receivePackets( new IPacketResponder()
                {
                    @Override
                    public void respond( Packet packet )
                    {
                        // The cast is guarded because respondsTo accepts only request packets.
                        processRequestPacket( ( LicenseCheckRequestPacket ) packet );
                    }

                    @Override
                    public boolean respondsTo( Packet packet )
                    {
                        return packet instanceof LicenseCheckRequestPacket;
                    }
                } );
            }
            catch ( IOException ex )
            {
                log.debug( "Error receiving packets.", ex );
            }

            // The list is null when receiving threw, and then the stored result is left unchanged
            // for this round.
            if ( unrespondedPackets != null )
            {
                processReceivedPackets( unrespondedPackets, requestPacket, randomKey );
            }
        }

        // Reached only after the loop breaks on interrupt or when the check is disabled.
        packetMulticaster.close();

        log.debug( "Worker thread: {}/{} has been terminated.", Thread.currentThread().getThreadGroup().getName(), Thread.currentThread().getName() );
    }

    private void processUnderLicensedInstallations( List<UnderLicensedInstallation> underLicensedInstallations )
    {
        // An empty list is passed straight through to clear the stored result.
        if ( underLicensedInstallations.isEmpty() )
        {
            licenseCheckService.updateUnderLicensedInstallations( underLicensedInstallations );
        }
        else
        {
            // filter-out duplicates

            Set<UnderLicensedInstallationWrapper> uniqueInstallationsSet =
                    new HashSet<UnderLicensedInstallationWrapper>( underLicensedInstallations.size() );

            // Wrapping gives each entry the wrapper's hashCode, which is derived from the serial
            // number, IP address, host name and PID, for the set to use.
            for ( UnderLicensedInstallation installation : underLicensedInstallations )
            {
                uniqueInstallationsSet.add( new UnderLicensedInstallationWrapper( installation ) );
            }

            // The list now holds wrapper objects, which expose the same getters as the originals.
            List<UnderLicensedInstallation> result = new ArrayList<UnderLicensedInstallation>( uniqueInstallationsSet );
            // Sorting by serial number, host name, IP address and PID gives a stable order for the
            // rows of the under-licensed message.
            Collections.sort( result, new Comparator<UnderLicensedInstallation>()
            {
                @Override
                public int compare( UnderLicensedInstallation o1, UnderLicensedInstallation o2 )
                {
                    return CommonUtils.safeCompare(
                            new Comparable[]{ o1.getSerialNumber(), o1.getHostName(), o1.getHostIpAddress(), o1.getJvmPid() },
                            new Comparable[]{ o2.getSerialNumber(), o2.getHostName(), o2.getHostIpAddress(), o2.getJvmPid() }
                    );
                }
            } );

            licenseCheckService.updateUnderLicensedInstallations( result );
        }
    }
}
