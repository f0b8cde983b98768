/*
 * Sends a message as an SNMPv3 trap over UDP. sendMessage builds a UserTarget from the config's
 * host, port, security level and username, and builds a scoped trap PDU carrying the message's
 * subject, body, creation time and creator. It then registers the configured user with the
 * session's USM and sends. A static block runs once per class load and adds one USM, with a
 * freshly created local engine ID, to the process-wide SecurityModels registry. Each send opens
 * its own UDP transport and Snmp session and closes them afterwards.
 */
package com.selnotec.core.message.channel.snmp;

import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.text.StringUtils;
import com.selnotec.core.message.channel.MessageChannelException;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3AuthenticationProtocol;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3PrivacyProtocol;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3Security;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthNoPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityLevel;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityNoAuthNoPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3TrapConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.beans.factory.annotation.Required;

/**
 * Sends message via <a href="http://en.wikipedia.org/wiki/Simple_Network_Management_Protocol">Simple Network Management Protocol</a>
 * (SNMP) Trap version 3 to a configured network management system (NMS).
 */
@SuppressWarnings("unused")
public class SnmpV3TrapMessageChannel extends AbstractSnmpTrapMessageChannel<SnmpV3TrapConfig>
{
  private static final Logger log = LoggerFactory.getLogger( SnmpV3TrapMessageChannel.class );

  /**
   * Dotted trap OID text, parsed into an OID for the snmpTrapOID binding of every trap; createPdu
   * reads it, so setTrapOid must have been called before the first send.
   */
  private String trapOid;

  static
  {
    // The third constructor argument is the engine boot count, started at 0; the engine ID is
    // generated once here and shared by every instance of this channel.
    USM usm = new USM( SecurityProtocols.getInstance(), new OctetString( MPv3.createLocalEngineID() ), 0 );
    SecurityModels.getInstance().addSecurityModel( usm );
  }

  @Override
  public void sendMessage( SchedulerConnection connection, final Message message, SnmpV3TrapConfig channelConfig )
      throws MessageChannelException
  {
    UserTarget target = new UserTarget();

    try
    {
      // Resolving the host can block on DNS; an unknown host raises UnknownHostException, an
      // IOException, which the catch below wraps.
      InetAddress targetAddr = InetAddress.getByName( channelConfig.getHost() );
      Integer targetPort = channelConfig.getPort();
      target.setAddress( new UdpAddress( targetAddr, targetPort ) );
      target.setVersion( SnmpConstants.version3 );

      SnmpV3SecurityLevel securityLevel = getSecurityLevel( channelConfig );
      // The domain level is read from the config and then translated to snmp4j's SecurityLevel,
      // because the target takes that level's int value.
      target.setSecurityLevel( getSecurityLevel( securityLevel ).getSnmpValue() );
      // This security name has to match the user name that configureSnmpSecurity adds to the USM,
      // or the session cannot find the keys for this target.
      target.setSecurityName( new OctetString( channelConfig.getSecurity().getUsername() ) );

      // The PDU is built before any socket is opened, so failing to resolve the local host address
      // ends the call without opening a transport.
      ScopedPDU pdu = createPdu( message, channelConfig );

      DefaultUdpTransportMapping transportMapping = new DefaultUdpTransportMapping();
      // listen binds a local UDP port, which the Snmp session needs before it can send.
      transportMapping.listen();

      Snmp snmp = new Snmp( transportMapping );

      try
      {
        // The user is registered on each send, immediately before the send that needs it.
        configureSnmpSecurity( snmp, channelConfig );

        // The returned event is ignored, since a trap receives no reply.
        snmp.send( pdu, target );
      }
      finally
      {
        // Closing in finally releases the UDP transport even when security setup or the send
        // throws.
        snmp.close();
      }
    }
    catch ( IOException e )
    {
      // Only IOException is wrapped here; MessageChannelException is unchecked, as the private
      // helpers throw it without declaring it, so theirs pass through unchanged.
      throw new MessageChannelException( "Error sending SNMPv3 Trap message.", e );
    }
  }

  // ----------------------------------------------------------------------------------------------
  // --- getters and setters

  @Required
  public void setTrapOid( String trapOid )
  {
    this.trapOid = trapOid;
  }

  // ----------------------------------------------------------------------------------------------
  // --- other methods

  private void configureSnmpSecurity( Snmp snmp, SnmpV3TrapConfig channelConfig )
  {
    SnmpV3SecurityLevel securityLevel = getSecurityLevel( channelConfig );

    // Each case casts the security object to the subclass matching its level, so a config whose
    // level and subclass disagree fails with ClassCastException.
    switch ( securityLevel )
    {
      case NO_AUTH_NO_PRIV:
        SnmpV3SecurityNoAuthNoPriv noAuthNoPrivSecurity = ( SnmpV3SecurityNoAuthNoPriv ) channelConfig.getSecurity();

        // Without authentication or privacy, the protocols and passphrases are all null, so no
        // keys are derived for this user.
        snmp.getUSM().addUser(
            new OctetString( noAuthNoPrivSecurity.getUsername() ),
            new UsmUser(
                new OctetString( noAuthNoPrivSecurity.getUsername() ),
                null,
                null,
                null,
                null ) );

        break;

      case AUTH_NO_PRIV:
        SnmpV3SecurityAuthNoPriv authNoPrivSecurity = ( SnmpV3SecurityAuthNoPriv ) channelConfig.getSecurity();

        // The authentication protocol and passphrase are set and privacy is left null, so messages
        // are signed but not encrypted.
        snmp.getUSM().addUser(
            new OctetString( authNoPrivSecurity.getUsername() ),
            new UsmUser(
                new OctetString( authNoPrivSecurity.getUsername() ),
                getAuthProtocolOid( authNoPrivSecurity.getAuthProtocol() ),
                new OctetString( authNoPrivSecurity.getAuthPassword() ),
                null,
                null ) );
        break;

      case AUTH_PRIV:
        SnmpV3SecurityAuthPriv authPrivSecurity = ( SnmpV3SecurityAuthPriv ) channelConfig.getSecurity();

        // Both the authentication and privacy protocols and their passphrases are set, so messages
        // are signed and encrypted.
        snmp.getUSM().addUser(
            new OctetString( authPrivSecurity.getUsername() ),
            new UsmUser(
                new OctetString( authPrivSecurity.getUsername() ),
                getAuthProtocolOid( authPrivSecurity.getAuthProtocol() ),
                new OctetString( authPrivSecurity.getAuthPassword() ),
                getPrivacyProtocolOid( authPrivSecurity.getPrivacyProtocol() ),
                new OctetString( authPrivSecurity.getPrivacyPassword() ) ) );
        break;

      default:
        throw new MessageChannelException( "Unexpected SNMPv3 security level:" + securityLevel );
    }
  }

  /**
   * Builds the trap in a fixed order: sysUpTime first and snmpTrapOID second, as SNMPv2-style
   * notifications require, then the local address and system description, then five message fields
   * under OIDs from the base class.
   */
  private ScopedPDU createPdu( Message message, SnmpV3TrapConfig channelConfig )
  {
    try
    {
      ScopedPDU pdu = new ScopedPDU();
      pdu.setType( PDU.TRAP );

      // Uptime is always sent as 0 ticks rather than measured.
      pdu.add( new VariableBinding( SnmpConstants.sysUpTime, new TimeTicks( 0L ) ) );

      pdu.add( new VariableBinding( SnmpConstants.snmpTrapOID, new OID( trapOid ) ) );

      // The local host address is resolved on every trap; a failure becomes
      // MessageChannelException in the catch below.
      pdu.add( new VariableBinding( SnmpConstants.snmpTrapAddress, new IpAddress( java.net.InetAddress.getLocalHost() ) ) );
      pdu.add( new VariableBinding( SnmpConstants.sysDescr, new OctetString( StringUtils.blankIfNull( channelConfig.getSystemDescription() ) ) ) );

      pdu.add( new VariableBinding( getVariableMessageTrapCustomTypeOid(), new Integer32( channelConfig.getVariableMessageTrapCustomType() ) ) );
      // blankIfNull turns a missing subject, body or creator into an empty string instead of a
      // null binding.
      pdu.add( new VariableBinding( getVariableMessageTrapSubjectOid(), new OctetString( StringUtils.blankIfNull( message.getSubject() ) ) ) );
      pdu.add( new VariableBinding( getVariableMessageTrapBodyOid(), new OctetString( StringUtils.blankIfNull( message.getBody() ) ) ) );
      // The creation time is formatted as ISO 8601 in the message's own time zone; unlike the text
      // fields, getCreatedAt is dereferenced directly and gets no blank substitution.
      pdu.add( new VariableBinding( getVariableMessageTrapCreatedAtOid(), new OctetString( DateTimeUtils.formatTimestampIso8601( message.getCreatedAt().getTimeInMillis(), message.getCreatedAt().getTimeZone(), true ) ) ) );
      pdu.add( new VariableBinding( getVariableMessageTrapCreatedByOid(), new OctetString( StringUtils.blankIfNull( message.getCreatedBy() ) ) ) );

      return pdu;
    }
    catch ( UnknownHostException e )
    {
      throw new MessageChannelException( "Error getting localhost address.", e );
    }
  }

  /**
   * Maps the configured authentication enum to the snmp4j protocol ID that UsmUser expects, e.g.
   * SHA to AuthSHA.ID.
   */
  private OID getAuthProtocolOid( SnmpV3AuthenticationProtocol authProtocol )
  {
    switch ( authProtocol )
    {
      case MD5:
        return AuthMD5.ID;

      case SHA:
        return AuthSHA.ID;

      default:
        throw new MessageChannelException( "Unexpected SNMPv3 authentication protocol:" + authProtocol );
    }
  }

  /**
   * Maps the configured privacy enum to the snmp4j protocol ID, e.g. TRIPLE_DES to Priv3DES.ID and
   * AES_256 to PrivAES256.ID.
   */
  private OID getPrivacyProtocolOid( SnmpV3PrivacyProtocol privacyProtocol )
  {
    switch ( privacyProtocol )
    {
      case DES:
        return PrivDES.ID;

      case TRIPLE_DES:
        return Priv3DES.ID;

      case AES_128:
        return PrivAES128.ID;

      case AES_192:
        return PrivAES192.ID;

      case AES_256:
        return PrivAES256.ID;

      default:
        throw new MessageChannelException( "Unexpected SNMPv3 privacy protocol:" + privacyProtocol );
    }
  }

  /**
   * Reads the level from the config's security object, which must not be null.
   */
  private SnmpV3SecurityLevel getSecurityLevel( SnmpV3TrapConfig channelConfig )
  {
    SnmpV3Security security = channelConfig.getSecurity();
    return security.getLevel();
  }

  /**
   * Translates the domain level to snmp4j's SecurityLevel, e.g. AUTH_PRIV becomes
   * SecurityLevel.authPriv, whose SNMP value is 3.
   */
  private SecurityLevel getSecurityLevel( SnmpV3SecurityLevel securityLevel )
  {
    // ----------------------------------------------------------------------------
    // --- Security Level required
    //
    // noAuthNoPriv - MD5/SHA can be selected but ignored.
    //
    // authNoPriv - authentication protocol [MD5|SHA] required, privacy can be set but ignored.
    //
    // authPriv - authentication protocol [MD5|SHA] and privacy protocol [DES|AES|3DES]
    // ----------------------------------------------------------------------------

    switch ( securityLevel )
    {
      case NO_AUTH_NO_PRIV:
        return SecurityLevel.noAuthNoPriv;

      case AUTH_NO_PRIV:
        return SecurityLevel.authNoPriv;

      case AUTH_PRIV:
        return SecurityLevel.authPriv;

      default:
        throw new MessageChannelException( "Unexpected SNMPv3 security level:" + securityLevel );
    }
  }
}
