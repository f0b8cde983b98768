package com.selnotec.domain.convert.message.channel;

import com.selnotec.domain.model.message.channel.MessageChannel;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessageChannelConverterTest
{
  private final MessageChannelConverter converter = MessageChannelConverter.INSTANCE;

  @Test
  void convertsEachChannelBothWays()
  {
    Set<Integer> codes = new HashSet<Integer>();
    for ( MessageChannel channel : MessageChannel.values() )
    {
      int code = converter.toInt( channel );
      assertTrue( codes.add( code ), "code used twice: " + code );
      assertEquals( channel, converter.fromInt( code ) );

      assertEquals( channel.name(), converter.toString( channel ) );
      assertEquals( channel, converter.fromString( converter.toString( channel ) ) );
    }
    assertNull( converter.toString( null ) );
    assertNull( converter.fromString( null ) );
  }

  @Test
  void keepsStoredCodes()
  {
    assertEquals( 1, converter.toInt( MessageChannel.EMAIL ) );
    assertEquals( MessageChannel.SNMPV3_TRAP, converter.fromInt( 10 ) );
    assertEquals( MessageChannel.INCIDENT_MGMT_OPSGENIE, converter.fromInt( 20 ) );
  }

  @Test
  void rejectsUnknownValues()
  {
    assertThrows( IllegalArgumentException.class, () -> converter.fromInt( 0 ) );
    assertThrows( IllegalArgumentException.class, () -> converter.fromInt( 21 ) );
    assertThrows( IllegalArgumentException.class, () -> converter.fromString( "IM_SKYPE" ) );
  }
}
