package com.selnotec.core.message.channel;

import static com.selnotec.core.message.channel.ChannelTestMessages.BODY;
import static com.selnotec.core.message.channel.ChannelTestMessages.SUBJECT;
import static com.selnotec.core.message.channel.ChannelTestMessages.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnotec.core.message.channel.snmp.SnmpV1TrapMessageChannel;
import com.selnotec.core.message.channel.snmp.SnmpV2cTrapMessageChannel;
import com.selnotec.core.message.channel.snmp.SnmpV3TrapMessageChannel;
import com.selnotec.domain.model.message.channel.snmp.SnmpV1TrapConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV2CTrapConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3AuthenticationProtocol;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3PrivacyProtocol;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityLevel;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3TrapConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP trap channels against an snmp4j trap listener on 127.0.0.1.
 */
class SnmpTrapMessageChannelsTest
{
  /**
   * Base under which the channels put the message variables: suffix .1 holds the custom type, .2
   * the subject, .3 the body and .5 the creator text, as read in assertMessageVariables.
   */
  private static final String BASE_OID = "1.3.6.1.4.1.32473.1.1";
  /**
   * Trap identity for v2c and v3, which carry it as the snmpTrapOID variable; v1 uses the
   * enterprise OID and specific trap number instead.
   */
  private static final String TRAP_OID = "1.3.6.1.4.1.32473.1.0.1";

  /**
   * Filled by the listener's receiving thread and drained by the test thread; the blocking queue
   * lets nextTrap wait for a trap without a sleep loop.
   */
  private final BlockingQueue<CommandResponderEvent> traps = new LinkedBlockingQueue<>();
  private Snmp listener;
  private int port;

  @BeforeEach
  void setUp()
    throws Exception
  {
    DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping( new UdpAddress( "127.0.0.1/0" ) );
    listener = new Snmp( transport );
    // Every PDU the listener receives, of any type, is appended to traps.
    listener.addCommandResponder( traps::add );
    transport.listen();
    port = transport.getListenAddress().getPort();
  }

  @AfterEach
  void tearDown()
    throws Exception
  {
    listener.close();
  }

  /**
   * Waits up to five seconds for the next event and fails with "no trap arrived" if none came.
   * Each call consumes one event, so calls must match the sends one for one and in order.
   */
  private PDU nextTrap()
    throws InterruptedException
  {
    CommandResponderEvent event = traps.poll( 5, TimeUnit.SECONDS );
    assertNotNull( event, "no trap arrived" );
    return event.getPDU();
  }

  /**
   * customType is the number set with setVariableMessageTrapCustomType, for example 11 for the v1
   * send. Sub-identifier .4 is not checked. "rule 7" is the same creator text the web service test
   * reads as createdBy from the shared test message.
   */
  private static void assertMessageVariables( PDU pdu, int customType )
  {
    assertEquals( customType, pdu.getVariable( new OID( BASE_OID + ".1" ) ).toInt() );
    assertEquals( SUBJECT, pdu.getVariable( new OID( BASE_OID + ".2" ) ).toString() );
    assertEquals( BODY, pdu.getVariable( new OID( BASE_OID + ".3" ) ).toString() );
    assertEquals( "rule 7", pdu.getVariable( new OID( BASE_OID + ".5" ) ).toString() );
  }

  @Test
  void v1AndV2cTrapsCarryTheMessage()
    throws Exception
  {
    SnmpV1TrapMessageChannel v1 = new SnmpV1TrapMessageChannel();
    v1.setVariablesBaseOid( BASE_OID );
    SnmpV1TrapConfig v1Config = new SnmpV1TrapConfig();
    v1Config.setHost( "127.0.0.1" );
    v1Config.setPort( port );
    v1Config.setCommunity( "public" );
    v1Config.setEnterpriseOid( "1.3.6.1.4.1.32473.1" );
    v1Config.setSpecificTrap( 3 );
    v1Config.setVariableMessageTrapCustomType( 11 );
    // message(null) carries no recipient; the trap's destination comes only from the config's host
    // and port.
    v1.sendMessage( null, message( null ), v1Config );

    // A v1 trap arrives as PDUv1, and the cast gives access to the enterprise OID and the specific
    // trap number 3 set on the config.
    PDUv1 v1Trap = ( PDUv1 ) nextTrap();
    assertEquals( PDU.V1TRAP, v1Trap.getType() );
    assertEquals( new OID( "1.3.6.1.4.1.32473.1" ), v1Trap.getEnterprise() );
    assertEquals( 3, v1Trap.getSpecificTrap() );
    assertMessageVariables( v1Trap, 11 );

    SnmpV2cTrapMessageChannel v2c = new SnmpV2cTrapMessageChannel();
    v2c.setVariablesBaseOid( BASE_OID );
    v2c.setTrapOid( TRAP_OID );
    SnmpV2CTrapConfig v2cConfig = new SnmpV2CTrapConfig();
    v2cConfig.setHost( "127.0.0.1" );
    v2cConfig.setPort( port );
    v2cConfig.setCommunity( "public" );
    v2cConfig.setSystemDescription( "scheduler one" );
    v2cConfig.setVariableMessageTrapCustomType( 12 );
    v2c.sendMessage( null, message( null ), v2cConfig );

    PDU v2cTrap = nextTrap();
    assertEquals( PDU.TRAP, v2cTrap.getType() );
    // v2c and v3 traps carry their identity in the standard snmpTrapOID variable, compared here
    // with TRAP_OID.
    assertEquals( new OID( TRAP_OID ), v2cTrap.getVariable( SnmpConstants.snmpTrapOID ) );
    // The config's system description travels as the standard sysDescr variable.
    assertEquals( "scheduler one", v2cTrap.getVariable( SnmpConstants.sysDescr ).toString() );
    assertMessageVariables( v2cTrap, 12 );

    // The config is changed after its successful send, and the same channel object is reused, so
    // the failure comes from this host value alone.
    v2cConfig.setHost( "[::1" ); // malformed: fails before any look-up
    assertThrows( MessageChannelException.class, () -> v2c.sendMessage( null, message( null ), v2cConfig ) );
  }

  @Test
  void v3TrapIsAuthenticatedEncryptedAndCarriesTheMessage()
    throws Exception
  {
    SnmpV3TrapMessageChannel v3 = new SnmpV3TrapMessageChannel();
    v3.setVariablesBaseOid( BASE_OID );
    v3.setTrapOid( TRAP_OID );

    // AUTH_PRIV needs both an authentication and a privacy protocol with their passwords. SHA and
    // AES-128 here must match the user added to the listener below, or the listener cannot read
    // the trap and nextTrap times out.
    SnmpV3SecurityAuthPriv security = new SnmpV3SecurityAuthPriv();
    security.setLevel( SnmpV3SecurityLevel.AUTH_PRIV );
    security.setUsername( "trapper" );
    security.setAuthProtocol( SnmpV3AuthenticationProtocol.SHA );
    security.setAuthPassword( "auth-secret" );
    security.setPrivacyProtocol( SnmpV3PrivacyProtocol.AES_128 );
    security.setPrivacyPassword( "priv-secret" );
    SnmpV3TrapConfig config = new SnmpV3TrapConfig();
    config.setHost( "127.0.0.1" );
    config.setPort( port );
    config.setSystemDescription( "scheduler one" );
    config.setVariableMessageTrapCustomType( 13 );
    config.setSecurity( security );

    // the listener knows the user (for any engine)
    listener.getUSM().addUser( new OctetString( "trapper" ),
                               new UsmUser( new OctetString( "trapper" ), AuthSHA.ID, new OctetString( "auth-secret" ),
                                            PrivAES128.ID, new OctetString( "priv-secret" ) ) );
    // The user is added to the listener before the send, so the listener can authenticate and
    // decrypt the trap when it arrives.
    v3.sendMessage( null, message( null ), config );

    PDU trap = nextTrap();
    // The v3 trap is checked like the v2c one, as a TRAP PDU with snmpTrapOID set; sysDescr is not
    // checked here.
    assertEquals( PDU.TRAP, trap.getType() );
    assertEquals( new OID( TRAP_OID ), trap.getVariable( SnmpConstants.snmpTrapOID ) );
    assertMessageVariables( trap, 13 );
  }
}
