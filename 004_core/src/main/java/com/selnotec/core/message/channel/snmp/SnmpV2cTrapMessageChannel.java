/*
 * Sends a message as an SNMPv2c trap over UDP, on the same path as the v1 channel: resolve the
 * configured host, build the PDU, open a UDP transport, send once and close. There is no
 * enterprise field here; instead, the injected trapOid identifies the trap through the
 * snmpTrapOID.0 binding. The PDU holds four standard bindings (uptime, trap OID, local address,
 * system description), followed by the five message variables from the superclass. Failures
 * resolving either host or sending are rethrown as MessageChannelException.
 */
package com.selnotec.core.message.channel.snmp;

import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.snmp.SnmpV2CTrapConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.beans.factory.annotation.Required;

public class SnmpV2cTrapMessageChannel
  extends AbstractSnmpTrapMessageChannel<SnmpV2CTrapConfig>
{
  /**
   * Logger instance.
   */
  private static final Logger log = LoggerFactory.getLogger( SnmpV2cTrapMessageChannel.class );

  /**
   * Trap OID placed in every PDU this channel sends; it is set once by injection and shared across
   * calls.
   */
  private String trapOid;

  @Required
  public void setTrapOid( String trapOid )
  {
    this.trapOid = trapOid;
  }

  @Override
  public void sendMessage( SchedulerConnection connection, Message message, SnmpV2CTrapConfig channelConfig )
    throws MessageChannelException
  {
    CommunityTarget target = new CommunityTarget();

    target.setCommunity( new OctetString( channelConfig.getCommunity() ) );

    try
    {
      // An unresolvable host raises UnknownHostException, which the catch below handles as an
      // IOException.
      InetAddress targetAddr = InetAddress.getByName( channelConfig.getHost() );
      Integer targetPort = channelConfig.getPort();

      target.setAddress( new UdpAddress( targetAddr, targetPort ) );
      target.setVersion( SnmpConstants.version2c );

      PDU pdu = createPdu( message, channelConfig );

      DefaultUdpTransportMapping transportMapping = new DefaultUdpTransportMapping();

      // Binds the local UDP socket that the trap is sent from; the finally block closes it after
      // sending.
      transportMapping.listen();

      Snmp snmp = new Snmp( transportMapping );

      try
      {
        snmp.send( pdu, target );
      }
      finally
      {
        snmp.close();
      }
    }
    catch ( IOException e )
    {
      throw new MessageChannelException( "Error sending SNMPv2c Trap message.", e );
    }
  }

  private PDU createPdu( Message message, SnmpV2CTrapConfig channelConfig )
    throws MessageChannelException
  {
    try
    {
      PDU pdu = new PDU();
      // PDU.TRAP makes this an SNMPv2 notification, whose first two bindings must be sysUpTime.0
      // and then snmpTrapOID.0, so the two adds below must keep this order.
      pdu.setType( PDU.TRAP );

      // Set the sysUpTime.0 system variable to 0.
      pdu.add( new VariableBinding( SnmpConstants.sysUpTime, new TimeTicks( 0 ) ) );
      // Set the snmpTrapOID.0 system variable to the TRAP OID.
      pdu.add( new VariableBinding( SnmpConstants.snmpTrapOID, new OID( trapOid ) ) );
      // Set the snmpTrapAddress variable to the local host address.
      pdu.add( new VariableBinding( SnmpConstants.snmpTrapAddress, new IpAddress( InetAddress.getLocalHost() ) ) );
      // Set the sysDescr.0 system variable to the system description.
      pdu.add( new VariableBinding( SnmpConstants.sysDescr, new OctetString( StringUtils.blankIfNull( channelConfig.getSystemDescription() ) ) ) );

      // The message variables follow the standard ones, giving nine bindings in all; their OIDs
      // come from the superclass base OID, so base "1.2.3" puts the subject at 1.2.3.2.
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
      // Only the getLocalHost lookup for snmpTrapAddress can throw this exception here, so the
      // message names the local host.
      throw new MessageChannelException( "Error getting localhost address.", e );
    }
  }
}
