/*
 * Builds one JAXB context over the twenty configuration classes and uses it in both directions:
 * toString marshals a configuration into an XML string, and fromString unmarshals a string and
 * lets its root element pick the class. The context is created once, in the constructor of the
 * single shared instance. Each call then makes its own marshaller or unmarshaller from it, so
 * calls share nothing but the context. Null passes through as null, and every conversion failure
 * surfaces as an IllegalArgumentException.
 */
package com.selnotec.domain.convert.message.channel;

import com.selnotec.domain.model.message.channel.MessageChannelConfig;
import com.selnotec.domain.model.message.channel.collaboration.HipChatConfig;
import com.selnotec.domain.model.message.channel.collaboration.SlackConfig;
import com.selnotec.domain.model.message.channel.email.EmailConfig;
import com.selnotec.domain.model.message.channel.im.AimConfig;
import com.selnotec.domain.model.message.channel.im.GTalkConfig;
import com.selnotec.domain.model.message.channel.im.IcqConfig;
import com.selnotec.domain.model.message.channel.im.XmppConfig;
import com.selnotec.domain.model.message.channel.im.YahooConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.JiraConfig;
import com.selnotec.domain.model.message.channel.incident_mgmt.OpsGenieConfig;
import com.selnotec.domain.model.message.channel.sms.ClickatellCentralConfig;
import com.selnotec.domain.model.message.channel.sms.ClickatellPlatformConfig;
import com.selnotec.domain.model.message.channel.sms.ClockworkConfig;
import com.selnotec.domain.model.message.channel.sms.FenleRixConfig;
import com.selnotec.domain.model.message.channel.sms.NexmoConfig;
import com.selnotec.domain.model.message.channel.sms.TwilioConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV1TrapConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV2CTrapConfig;
import com.selnotec.domain.model.message.channel.snmp.SnmpV3TrapConfig;
import com.selnotec.domain.model.message.channel.web_service.MessageReceiverWSConfig;

import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Converts message channel configurations to and from their string form, the XML document (one root element
 * per configuration class) that is stored in {@code qd_msg_channel_profile.msg_channel_cfg}.
 */
public final class MessageChannelConfigConverter
{
  /**
   * The constructor is private, so this is the only instance, and the costly context is built
   * once, when the class is initialized.
   */
  public static final MessageChannelConfigConverter INSTANCE = new MessageChannelConfigConverter();

  /**
   * Covers only the classes passed in the constructor and the classes they reference; a
   * configuration class left out there can be neither written nor read, and converting it fails
   * with IllegalArgumentException.
   */
  private final JAXBContext jaxbContext;

  private MessageChannelConfigConverter()
  {
    try
    {
      jaxbContext = JAXBContext.newInstance( HipChatConfig.class,
                                             SlackConfig.class,
                                             EmailConfig.class,
                                             AimConfig.class,
                                             GTalkConfig.class,
                                             IcqConfig.class,
                                             XmppConfig.class,
                                             YahooConfig.class,
                                             JiraConfig.class,
                                             OpsGenieConfig.class,
                                             ClickatellCentralConfig.class,
                                             ClickatellPlatformConfig.class,
                                             ClockworkConfig.class,
                                             NexmoConfig.class,
                                             FenleRixConfig.class,
                                             TwilioConfig.class,
                                             SnmpV1TrapConfig.class,
                                             SnmpV2CTrapConfig.class,
                                             SnmpV3TrapConfig.class,
                                             MessageReceiverWSConfig.class );
    }
    catch ( JAXBException e )
    {
      // This runs during class initialization, so after such a failure the class cannot be used at
      // all: the first access gets an ExceptionInInitializerError and later ones a
      // NoClassDefFoundError.
      throw new IllegalStateException( "Error creating the JAXB context of the message channel configurations.", e );
    }
  }

  /**
   * @param config a channel configuration or null.
   * @return its XML form, or null for null.
   * @throws IllegalArgumentException if the configuration cannot be written as XML.
   */
  public String toString( MessageChannelConfig config )
  {
    if ( config == null )
    {
      return null;
    }

    try
    {
      StringWriter writer = new StringWriter();
      // JAXB marshallers are not thread-safe, so each call creates a new one instead of sharing a
      // field.
      jaxbContext.createMarshaller().marshal( config, writer );
      return writer.toString();
    }
    catch ( JAXBException e )
    {
      // The message names only the class, not the configuration's contents.
      throw new IllegalArgumentException( "Error converting message channel configuration: " + config.getClass().getName(), e );
    }
  }

  /**
   * @param value an XML form or null.
   * @return the channel configuration, its class chosen by the root element, or null for null.
   * @throws IllegalArgumentException if the value is no XML form of a channel configuration.
   */
  public MessageChannelConfig fromString( String value )
  {
    if ( value == null )
    {
      return null;
    }

    Object result;
    try
    {
      // The unmarshaller picks the class from the root element name, so no type needs to be passed
      // in.
      result = jaxbContext.createUnmarshaller().unmarshal( new StringReader( value ) );
    }
    catch ( JAXBException e )
    {
      // The message carries the whole input text, which helps when a stored value no longer
      // parses.
      throw new IllegalArgumentException( "Error parsing message channel configuration: " + value, e );
    }

    // The context may accept a root element that is not a channel configuration; such a result is
    // rejected here with the same exception type as a parse error, so callers handle both alike.
    if ( !( result instanceof MessageChannelConfig ) )
    {
      throw new IllegalArgumentException( "Not a message channel configuration: " + value );
    }
    return (MessageChannelConfig) result;
  }
}
