package com.selnotec.domain.convert.message.channel;

import com.selnotec.domain.model.message.channel.MessageChannel;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts {@link MessageChannel} values to and from their string form (the constant name, used in JSON)
 * and their int code (the form stored in {@code qd_msg_channel_profile.msg_channel_id}).
 */
public final class MessageChannelConverter
{
  public static final MessageChannelConverter INSTANCE = new MessageChannelConverter();

  private final Map<MessageChannel, Integer> channel2Code = new EnumMap<MessageChannel, Integer>( MessageChannel.class );
  private final Map<Integer, MessageChannel> code2Channel = new HashMap<Integer, MessageChannel>();

  private MessageChannelConverter()
  {
    // the stored codes; never change or reuse one
    register( MessageChannel.EMAIL, 1 );
    register( MessageChannel.IM_AIM, 2 );
    register( MessageChannel.IM_GTALK, 3 );
    register( MessageChannel.IM_ICQ, 4 );
    register( MessageChannel.IM_XMPP, 5 );
    register( MessageChannel.IM_YAHOO, 6 );
    register( MessageChannel.WEB_SERVICE, 7 );
    register( MessageChannel.SNMPV1_TRAP, 8 );
    register( MessageChannel.SNMPV2C_TRAP, 9 );
    register( MessageChannel.SNMPV3_TRAP, 10 );
    register( MessageChannel.SMS_CLICKATELL_CENTRAL, 11 );
    register( MessageChannel.SMS_CLICKATELL_PLATFORM, 12 );
    register( MessageChannel.SMS_CLOCKWORK, 13 );
    register( MessageChannel.SMS_NEXMO, 14 );
    register( MessageChannel.SMS_FENLERIX, 15 );
    register( MessageChannel.SMS_TWILIO, 16 );
    register( MessageChannel.COLLABORATION_HIPCHAT, 17 );
    register( MessageChannel.COLLABORATION_SLACK, 18 );
    register( MessageChannel.INCIDENT_MGMT_JIRA, 19 );
    register( MessageChannel.INCIDENT_MGMT_OPSGENIE, 20 );
  }

  private void register( MessageChannel channel, int code )
  {
    channel2Code.put( channel, code );
    code2Channel.put( code, channel );
  }

  /**
   * @param channel a message channel or null.
   * @return its string form, or null for null.
   */
  public String toString( MessageChannel channel )
  {
    return channel == null ? null : channel.name();
  }

  /**
   * @param value a string form or null.
   * @return the message channel, or null for null.
   * @throws IllegalArgumentException if the value names no message channel.
   */
  public MessageChannel fromString( String value )
  {
    return value == null ? null : MessageChannel.valueOf( value );
  }

  /**
   * @param channel a message channel.
   * @return its stored code.
   */
  public int toInt( MessageChannel channel )
  {
    return channel2Code.get( channel );
  }

  /**
   * @param code a stored code.
   * @return the message channel of the code.
   * @throws IllegalArgumentException if the code belongs to no message channel.
   */
  public MessageChannel fromInt( int code )
  {
    MessageChannel channel = code2Channel.get( code );
    if ( channel == null )
    {
      throw new IllegalArgumentException( "Unsupported message channel code: " + code );
    }
    return channel;
  }
}
