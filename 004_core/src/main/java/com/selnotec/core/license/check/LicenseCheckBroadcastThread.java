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
  private static final Logger log = LoggerFactory.getLogger(LicenseCheckBroadcastThread.class);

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
   * The packet multicaster used to send and receive license check protocol packets.
   */
  private PacketMulticaster packetMulticaster;

  /**
   * A reference to the Random Key service used to generate random keys
   * distributed in license check request packets.
   */
  private IRandomKeyService randomKeyService;

  /**
   * Reads the serial number, multicast settings and key service once, so changes made later on the
   * service do not reach a running thread. If creating the multicaster throws IOException, it
   * reaches the caller before the thread exists.
   */
  protected LicenseCheckBroadcastThread(final LicenseCheckService licenseCheckService)
    throws IOException
  {
    super(CoreConst.THREAD_GROUP, THREAD_NAME);

    // Daemon, so this thread alone does not keep the JVM running.
    setDaemon(true);

    this.licenseCheckService = licenseCheckService;
    this.licenseSerialNumber = licenseCheckService.getLicenseSerialNumber();
    this.packetMulticaster = new PacketMulticaster(licenseCheckService.getMulticastAddress(),
                                                   licenseCheckService.getMulticastPort(),
                                                   licenseCheckService.getMulticastReceiveWaitTime());

    this.randomKeyService = licenseCheckService.getRandomKeyService();
  }

  @Override
  public void run()
  {
    // Incremented once per round, so responses left over from earlier rounds carry an older
    // session id and fail the match in processResponsePackets.
    Long sessionId = 0L;
    RandomKey randomKey = this.randomKeyService.generate(LicenseCheckService.class.getName(),
                                                         this.licenseCheckService.getRandomKeyValidFor());

    // The loop ends only after stopBroadcast() closes the multicaster.
    while (!this.packetMulticaster.isClosed())
    {
      // Multicast request packet.

      Long mySessionId = ++sessionId;

      Calendar now = Calendar.getInstance();

      Calendar newRandomKeyValidTo = randomKey.getValidTo();
      newRandomKeyValidTo.setLenient(true);
      // check the validity of the current random key; if the random key is valid
      // for still less than the configured broadcast receive time wait milliseconds,
      // generate a new random key
      newRandomKeyValidTo.add(Calendar.MILLISECOND, -this.licenseCheckService.getMulticastReceiveWaitTime());

      // Renew the key if it would expire before this round's receive window closes. Example:
      // validTo 12:00:10.000 and wait 5000 ms give a cut-off of 12:00:05.000, so a round starting
      // at 12:00:06 gets a new key.
      if (now.after(newRandomKeyValidTo))
        randomKey = this.randomKeyService.generate(LicenseCheckService.class.getName(),
                                                   this.licenseCheckService.getRandomKeyValidFor());

      // compute the TTL of the request packet; it is equal to the number of milliseconds
      // for which the request packet will be kept on the network when sent
      Calendar requestValidTo = (Calendar) now.clone();
      requestValidTo.setLenient(true);
      requestValidTo.add(Calendar.MILLISECOND, this.packetMulticaster.getReceiveWaitTime());

      LicenseCheckRequestPacket requestPacket = new LicenseCheckRequestPacket().withProtocol(Protocol.LICENSECHECK).withProtocolVersion(
        LicenseCheckRequestPacket.PROTOCOL_VERSION).
        withPacketType("REQUEST").
        withCreatedAt(now).withValidTo(requestValidTo).withSessionId(mySessionId).
        withSerialNumber(this.licenseSerialNumber).withRandomKeyId(randomKey.getId());

      try
      {
        this.packetMulticaster.sendPacket(requestPacket);
      }
      catch (IOException e)
      {
        log.warn("Error sending request packet: " + requestPacket, e);
      }

      // Wait for response packets from installations.

      List<Packet> unrespondedPackets = null;

      try
      {
        // While waiting, request packets from other installations are answered here. Only the
        // packets the responder does not take are returned.
        unrespondedPackets = this.packetMulticaster.receivePackets(new IPacketResponder()
        {
          @Override
          public boolean respondsTo(Packet packet)
          {
            return packet instanceof LicenseCheckRequestPacket;
          }

          @Override
          public void respond(Packet packet)
          {
            processReceivedRequestPacket((LicenseCheckRequestPacket) packet);
          }
        });
      }
      catch (IOException e)
      {
        log.warn("Error receiving packets.", e);
      }

      // Process response packets.

      if (unrespondedPackets != null)
        processResponsePackets(unrespondedPackets, requestPacket, randomKey);
    }
  }

  protected void stopBroadcast()
  {
    this.packetMulticaster.close(true);
  }

  /**
   * A response is a candidate only when it answers this round's session and key id but carries a
   * different key value.
   */
  private void processResponsePackets(List<Packet> receivedPackets,
                                      LicenseCheckRequestPacket requestPacket,
                                      RandomKey expectedRandomKey)
  {
    List<UnderLicensedInstallation> underLicensedInstallations = new ArrayList<>();

    for (Packet packet : receivedPackets)
    {
      if (packet instanceof LicenseCheckResponsePacket)
      {
        LicenseCheckResponsePacket responsePacket = (LicenseCheckResponsePacket) packet;

        // A response counts only if its session and key id match this round's, and its key value
        // differs from ours. A responder holding our key echoes the same value and is ignored,
        // while one returning another value or null is reported.
        if (CommonUtils.safeEquals(requestPacket.getSessionId(), responsePacket.getSessionId()) &&
          this.licenseSerialNumber.equals(requestPacket.getSerialNumber()) &&
          CommonUtils.safeEquals(expectedRandomKey.getId(), responsePacket.getRandomKeyId()) &&
          !CommonUtils.safeEquals(expectedRandomKey.getValue(), responsePacket.getRandomKeyValue()))
        {
          // both installations use the same license serial number but not the same random
          // key -> the license is not compliant - store the other installation as a candidate
          // under-licensed installation
          underLicensedInstallations.add(new UnderLicensedInstallation().withSerialNumber(
            responsePacket.getSerialNumber()).withHostName(
            responsePacket.getHostName()).withHostIpAddress(
            responsePacket.getHostIpAddress()).withJvmPid(
            responsePacket.getJvmPid()));
        }
      }
      else
      {
        log.warn("Skipped processing of unrecognized packet: {}", packet);
      }
    }

    processUnderLicensedInstallations(underLicensedInstallations);
  }

  private void processReceivedRequestPacket(LicenseCheckRequestPacket requestPacket)
  {
    Calendar now = Calendar.getInstance();

    try
    {
      // If the packet validity has passed, drop it without any response.

      // Any exception in this method, including a null validTo, is logged and dropped, so one bad
      // packet cannot end the receive loop.
      if (requestPacket.getValidTo().before(now))
        return;

      int protocolVersion = requestPacket.getProtocolVersion();

      if (LicenseCheckRequestPacket.PROTOCOL_VERSION == protocolVersion)
      {
        if (this.licenseSerialNumber.equals(requestPacket.getSerialNumber()))
        {
          RandomKey randomKey = this.randomKeyService.getRandomKeyById(requestPacket.getRandomKeyId());

          // compute the TTL of the response packet; it is equal to the number of milliseconds
          // for which the response packet will be kept on the network when sent
          Calendar validTo = (Calendar) now.clone();
          validTo.setLenient(true);
          // The reply stays valid for three receive windows, e.g. 15000 ms when the wait time is
          // 5000 ms.
          validTo.add(Calendar.MILLISECOND, this.packetMulticaster.getReceiveWaitTime() * 3);

          LicenseCheckResponsePacket responsePacket = new LicenseCheckResponsePacket().withProtocol(
            LicenseCheckResponsePacket.PROTOCOL).withProtocolVersion(LicenseCheckResponsePacket.PROTOCOL_VERSION).
            withPacketType("RESPONSE").
            withCreatedAt(now).withValidTo(validTo).
            withSessionId(requestPacket.getSessionId()).
            withSerialNumber(requestPacket.getSerialNumber()).
            withRandomKeyId(requestPacket.getRandomKeyId()).
            withRandomKeyValue(randomKey == null ? null : randomKey.getValue()).
            withHostName(CommonUtils.getLocalHostName()).
            withHostIpAddress(CommonUtils.getLocalHostIpAddress()).
            withJvmPid(CommonUtils.getJvmPid());

          try
          {
            this.packetMulticaster.sendPacket(responsePacket);
          }
          catch (IOException e)
          {
            log.warn("Error sending response packet: " + responsePacket, e);
          }
        }
      }
    }
    catch (Exception e)
    {
      log.warn("Error processing request packet: " + requestPacket, e);
    }
  }

  private void processUnderLicensedInstallations(List<UnderLicensedInstallation> installations)
  {
    // An empty list is still passed on, so installations reported earlier are cleared.
    if (installations.isEmpty())
    {
      this.licenseCheckService.updateUnderLicensedInstallations(installations);
    }
    else
    {
      // Remove duplicates from the list.

      Set<UnderLicensedInstallationWrapper> uniqueInstallationsSet = new HashSet<>(installations.size());

      for (UnderLicensedInstallation installation : installations)
        uniqueInstallationsSet.add(new UnderLicensedInstallationWrapper(installation));

      // Sort the installations alphabetically.

      List<UnderLicensedInstallation> result = new ArrayList<>(uniqueInstallationsSet);

      // Ordered by serial number, then host name, IP address and JVM PID, so repeated rounds
      // report the same order.
      Collections.sort(result, new Comparator<UnderLicensedInstallation>()
      {
        @Override
        public int compare(UnderLicensedInstallation o1, UnderLicensedInstallation o2)
        {
          return CommonUtils.safeCompare(new Comparable[]{ o1.getSerialNumber(), o1.getHostName(), o1.getHostIpAddress(), o1.getJvmPid() },
                                         new Comparable[]{ o2.getSerialNumber(), o2.getHostName(), o2.getHostIpAddress(), o2.getJvmPid() });
        }
      });

      this.licenseCheckService.updateUnderLicensedInstallations(result);
    }
  }
}
