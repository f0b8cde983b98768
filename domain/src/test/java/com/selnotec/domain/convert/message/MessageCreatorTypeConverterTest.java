package com.selnotec.domain.convert.message;

import com.selnotec.domain.model.message.MessageCreatorType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MessageCreatorTypeConverterTest
{
  private final MessageCreatorTypeConverter converter = MessageCreatorTypeConverter.INSTANCE;

  @Test
  void convertsEachTypeBothWays()
  {
    for ( MessageCreatorType type : MessageCreatorType.values() )
    {
      assertEquals( type.name(), converter.toString( type ) );
      assertEquals( type, converter.fromString( converter.toString( type ) ) );
    }
    assertNull( converter.toString( null ) );
    assertNull( converter.fromString( null ) );
  }

  @Test
  void rejectsUnknownValue()
  {
    assertThrows( IllegalArgumentException.class, () -> converter.fromString( "NO_SUCH_CREATOR" ) );
  }
}
