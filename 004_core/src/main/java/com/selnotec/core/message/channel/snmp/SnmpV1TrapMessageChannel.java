/*
 * Sends a message as an SNMPv1 trap over UDP to the host, port and community named in the channel
 * config. sendMessage sets up the target and has createPdu build a V1TRAP PDU. It then opens a UDP
 * transport only long enough to send the PDU once, and closes it. The PDU carries the config's
 * enterprise OID and specific trap number, plus five message variables whose OIDs the superclass
 * derives from the injected base OID.
 */
package com.selnotec.core.message.channel.snmp;

import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.snmp.SnmpV1TrapConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpV1TrapMessageChannel
  extends AbstractSnmpTrapMessageChannel<SnmpV1TrapConfig>
{
  /**
   * Logger instance.
   */
  private static final Logger log = LoggerFactory.getLogger( SnmpV1TrapMessageChannel.class );

  @Override
  public void sendMessage( SchedulerConnection connection, Message message, SnmpV1TrapConfig channelConfig )
    throws MessageChannelException
  {
    CommunityTarget target = new CommunityTarget();

    target.setCommunity( new OctetString( channelConfig.getCommunity() ) );

    try
    {
      // Resolving the host can throw UnknownHostException, which is an IOException, so the catch
      // below reports an unknown host.
      InetAddress targetAddr = InetAddress.getByName( channelConfig.getHost() );
      Integer targetPort = channelConfig.getPort();

      target.setAddress( new UdpAddress( targetAddr, targetPort ) );
      target.setVersion( SnmpConstants.version1 );

      // The PDU is built before any socket is opened, so a failed local host lookup stops here
      // without creating a transport.
      PDUv1 pdu = createPdu( message, channelConfig );

      DefaultUdpTransportMapping transportMapping = new DefaultUdpTransportMapping();

      // listen binds the local UDP socket that the trap is sent from.
      transportMapping.listen();

      Snmp snmp = new Snmp( transportMapping );

      try
      {
        snmp.send( pdu, target );
      }
      finally
      {
        // Closing in finally releases the socket even when send throws.
        snmp.close();
      }
    }
    catch ( IOException e )
    {
      throw new MessageChannelException( "Error sending SNMPv1 Trap message.", e );
    }
  }

  private PDUv1 createPdu( Message message, SnmpV1TrapConfig channelConfig )
    throws MessageChannelException
  {
    try
    {
      PDUv1 pdu = new PDUv1();
      pdu.setType( PDU.V1TRAP );

      // The agent uptime field is always sent as zero, not as a measured uptime.
      pdu.setTimestamp( 0L );
      pdu.setEnterprise( new OID( channelConfig.getEnterpriseOid() ) );
      // With the enterprise-specific generic type, receivers tell traps apart by the enterprise
      // OID together with the configured specific trap number.
      pdu.setGenericTrap( PDUv1.ENTERPRISE_SPECIFIC );
      pdu.setSpecificTrap( channelConfig.getSpecificTrap() );
      pdu.setAgentAddress( new IpAddress( InetAddress.getLocalHost() ) );

      pdu.add( new VariableBinding( getVariableMessageTrapCustomTypeOid(), new Integer32( channelConfig.getVariableMessageTrapCustomType() ) ) );
      pdu.add( new VariableBinding( getVariableMessageTrapSubjectOid(), new OctetString( StringUtils.blankIfNull( message.getSubject() ) ) ) );
      pdu.add( new VariableBinding( getVariableMessageTrapBodyOid(), new OctetString( StringUtils.blankIfNull( message.getBody() ) ) ) );
      // getCreatedAt must not be null; its milliseconds are formatted in the calendar's own time
      // zone.
      pdu.add( new VariableBinding( getVariableMessageTrapCreatedAtOid(), new OctetString( DateTimeUtils.formatTimestampIso8601( message.getCreatedAt().getTimeInMillis(), message.getCreatedAt().getTimeZone() ) ) ) );
      pdu.add( new VariableBinding( getVariableMessageTrapCreatedByOid(), new OctetString( StringUtils.blankIfNull( message.getCreatedBy() ) ) ) );

      return pdu;
    }
    catch ( UnknownHostException e )
    {
      throw new MessageChannelException( "Error getting localhost address.", e );
    }
  }
}
