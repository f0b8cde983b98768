/*
 * Round-trips channel configurations through their XML string and checks that every kind comes
 * back as the same concrete class with its fields intact. Nested parts whose declared type has
 * subclasses, namely proxies, SNMPv3 security and web-service authentication, must come back as
 * the subclass that was written. The shared helper also writes the result again and compares text,
 * so a field lost on reading shows up as a differing string. The last test pins null handling and
 * the rejection of unknown or non-XML input.
 */
package com.selnotec.domain.convert.message.channel;

import com.selnotec.domain.model.message.channel.HttpProxy;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;
import com.selnotec.domain.model.message.channel.Proxy;
import com.selnotec.domain.model.message.channel.ProxyType;
import com.selnotec.domain.model.message.channel.email.EmailConfig;
import com.selnotec.domain.model.message.channel.im.AimConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.OpsGenieConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.OpsGeniePriority;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3AuthenticationProtocol;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3PrivacyProtocol;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3Security;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthNoPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityAuthPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityLevel;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3SecurityNoAuthNoPriv;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3TrapConfig;
import com.selnotec.domain.model.message.channel.web_service.MessageReceiverWSConfig;
import com.selnotec.domain.model.message.channel.web_service.WSAuthenticationType;
import com.selnotec.domain.model.message.channel.web_service.WSUsernameTokenAuthentication;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MessageChannelConfigConverterTest
{
  private final MessageChannelConfigConverter converter = MessageChannelConfigConverter.INSTANCE;

  /**
   * The unchecked cast is only reached after the class check, so the caller gets the same concrete
   * type it passed in.
   */
  @SuppressWarnings( "unchecked" )
  private <T extends MessageChannelConfig> T roundTrip( T config )
  {
    String xml = converter.toString( config );
    MessageChannelConfig result = converter.fromString( xml );
    assertEquals( config.getClass(), result.getClass() );
    // Writing the parsed object again must give the identical string; any field dropped or changed
    // on reading makes the two texts differ.
    assertEquals( xml, converter.toString( result ) );
    return (T) result;
  }

  @Test
  void roundTripsEmailConfig()
  {
    EmailConfig config = new EmailConfig();
    config.setSender( "sender@example.org" );
    config.setSmtpHost( "localhost" );
    // The port is given as a primitive and later compared as a boxed Integer, so the getter must
    // return Integer.valueOf(2525).
    config.setSmtpPort( 2525 );
    config.setSmtpTlsEnabled( Boolean.TRUE );
    config.setSmtpUsername( "user" );
    // "<", "&" and ">" in the password must be escaped when written and restored on reading.
    config.setSmtpPassword( "p<&>ss" );

    EmailConfig result = roundTrip( config );
    assertEquals( "sender@example.org", result.getSender() );
    assertEquals( Integer.valueOf( 2525 ), result.getSmtpPort() );
    assertEquals( Boolean.TRUE, result.isSmtpTlsEnabled() );
    assertEquals( "p<&>ss", result.getSmtpPassword() );
  }

  @Test
  void roundTripsListsAndProxies()
  {
    // A proxy subclass carrying host, port and type HTTP is nested in the config below; the
    // assertions check its host and the type's written value.
    HttpProxy httpProxy = new HttpProxy();
    httpProxy.setType( ProxyType.HTTP );
    httpProxy.setHost( "proxy.local" );
    httpProxy.setPort( 3128 );

    OpsGenieConfig opsGenie = new OpsGenieConfig();
    opsGenie.setApiKey( "key" );
    opsGenie.setPriority( OpsGeniePriority.P2 );
    // The test fills the tag and action lists through their getters, so those getters must return
    // lists that accept additions; tag order a, b must survive.
    opsGenie.getTag().addAll( Arrays.asList( "a", "b" ) );
    opsGenie.getAction().add( "restart" );
    opsGenie.setProxy( httpProxy );

    OpsGenieConfig opsGenieResult = roundTrip( opsGenie );
    assertEquals( OpsGeniePriority.P2, opsGenieResult.getPriority() );
    assertEquals( Arrays.asList( "a", "b" ), opsGenieResult.getTag() );
    assertEquals( Arrays.asList( "restart" ), opsGenieResult.getAction() );
    assertEquals( "proxy.local", opsGenieResult.getProxy().getHost() );
    // value() gives the form written in the XML, which for this type is "HTTP".
    assertEquals( "HTTP", opsGenieResult.getProxy().getType().value() );

    // A plain proxy with a username sets up a second nested proxy case, this time with SOCKS5.
    Proxy proxy = new Proxy();
    proxy.setType( ProxyType.SOCKS5 );
    proxy.setHost( "socks.local" );
    proxy.setPort( 1080 );
    proxy.setUsername( "u" );

    AimConfig aim = new AimConfig();
    aim.setLoginHost( "login.local" );
    aim.setLoginPort( 5190 );
    aim.setProxy( proxy );

    AimConfig aimResult = roundTrip( aim );
    assertEquals( Integer.valueOf( 5190 ), aimResult.getLoginPort() );
    assertEquals( ProxyType.SOCKS5, aimResult.getProxy().getType() );
    assertEquals( "u", aimResult.getProxy().getUsername() );
  }

  /**
   * One case per SNMPv3 security level, each set on the subclass that matches it, so the reader
   * must pick the right subclass from the XML.
   */
  @Test
  void roundTripsEachSnmpV3SecurityKind()
  {
    SnmpV3SecurityNoAuthNoPriv noAuthNoPriv = new SnmpV3SecurityNoAuthNoPriv();
    noAuthNoPriv.setLevel( SnmpV3SecurityLevel.NO_AUTH_NO_PRIV );
    noAuthNoPriv.setUsername( "none" );
    assertEquals( "none", roundTripSecurity( noAuthNoPriv ).getUsername() );

    SnmpV3SecurityAuthNoPriv authNoPriv = new SnmpV3SecurityAuthNoPriv();
    authNoPriv.setLevel( SnmpV3SecurityLevel.AUTH_NO_PRIV );
    authNoPriv.setUsername( "auth" );
    authNoPriv.setAuthProtocol( SnmpV3AuthenticationProtocol.SHA );
    authNoPriv.setAuthPassword( "authpass" );
    SnmpV3SecurityAuthNoPriv authNoPrivResult = roundTripSecurity( authNoPriv );
    assertEquals( SnmpV3AuthenticationProtocol.SHA, authNoPrivResult.getAuthProtocol() );
    assertEquals( "authpass", authNoPrivResult.getAuthPassword() );

    SnmpV3SecurityAuthPriv authPriv = new SnmpV3SecurityAuthPriv();
    authPriv.setLevel( SnmpV3SecurityLevel.AUTH_PRIV );
    authPriv.setUsername( "priv" );
    authPriv.setAuthProtocol( SnmpV3AuthenticationProtocol.MD5 );
    authPriv.setAuthPassword( "authpass" );
    authPriv.setPrivacyProtocol( SnmpV3PrivacyProtocol.AES_256 );
    authPriv.setPrivacyPassword( "privpass" );
    SnmpV3SecurityAuthPriv authPrivResult = roundTripSecurity( authPriv );
    assertEquals( SnmpV3AuthenticationProtocol.MD5, authPrivResult.getAuthProtocol() );
    assertEquals( SnmpV3PrivacyProtocol.AES_256, authPrivResult.getPrivacyProtocol() );
    assertEquals( "privpass", authPrivResult.getPrivacyPassword() );
  }

  /**
   * Security objects cannot be passed to roundTrip alone, since it only takes channel
   * configurations, so each one is wrapped in a trap config with fixed host, port and custom type.
   */
  @SuppressWarnings( "unchecked" )
  private <T extends SnmpV3Security> T roundTripSecurity( T security )
  {
    SnmpV3TrapConfig config = new SnmpV3TrapConfig();
    config.setHost( "localhost" );
    config.setPort( 162 );
    config.setVariableMessageTrapCustomType( 3 );
    config.setSecurity( security );

    SnmpV3TrapConfig result = roundTrip( config );
    assertEquals( Integer.valueOf( 3 ), result.getVariableMessageTrapCustomType() );
    // assertInstanceOf also passes for a subclass, so the level check below is what ties the
    // result to the same security kind.
    assertInstanceOf( security.getClass(), result.getSecurity() );
    assertEquals( security.getLevel(), result.getSecurity().getLevel() );
    return (T) result.getSecurity();
  }

  @Test
  void roundTripsWebServiceAuthentication()
  {
    // The authentication is declared by its general type in the config, so this checks that the
    // username-token subclass and its password survive.
    WSUsernameTokenAuthentication auth = new WSUsernameTokenAuthentication();
    auth.setType( WSAuthenticationType.WSS_USERNAME_TOKEN );
    auth.setUsername( "ws" );
    auth.setPassword( "secret" );

    MessageReceiverWSConfig config = new MessageReceiverWSConfig();
    config.setEndpointUrl( "http://localhost:8080/receiver" );
    config.setAuthentication( auth );

    MessageReceiverWSConfig result = roundTrip( config );
    assertInstanceOf( WSUsernameTokenAuthentication.class, result.getAuthentication() );
    assertEquals( WSAuthenticationType.WSS_USERNAME_TOKEN, result.getAuthentication().getType() );
    assertEquals( "secret", ( (WSUsernameTokenAuthentication) result.getAuthentication() ).getPassword() );
  }

  @Test
  void convertsNullAndRejectsUnknownValues()
  {
    // Null converts to null in both directions.
    assertNull( converter.toString( null ) );
    assertNull( converter.fromString( null ) );
    // An unknown root element and text that is not XML must both fail with
    // IllegalArgumentException rather than give null.
    assertThrows( IllegalArgumentException.class, () -> converter.fromString( "<noSuchConfig/>" ) );
    assertThrows( IllegalArgumentException.class, () -> converter.fromString( "not xml" ) );
  }
}
