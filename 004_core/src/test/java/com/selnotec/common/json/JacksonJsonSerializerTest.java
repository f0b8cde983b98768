package com.selnotec.common.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class JacksonJsonSerializerTest
{
  /** A subclass that writes a Locale as its language tag and reads it back. */
  private static final JacksonJsonSerializer SERIALIZER = new JacksonJsonSerializer()
  {
    @Override
    protected void registerCustomSerializers( SimpleModule module, ObjectMapper objectMapper )
    {
      module.addSerializer( Locale.class, new JsonSerializer<Locale>()
      {
        @Override
        public void serialize( Locale value, JsonGenerator gen, SerializerProvider provider )
          throws IOException
        {
          gen.writeString( "tag:" + value.toLanguageTag() );
        }
      } );
    }

    @Override
    protected void registerCustomDeserializers( SimpleModule module, final ObjectMapper objectMapper )
    {
      module.addDeserializer( Locale.class, new JsonDeserializer<Locale>()
      {
        @Override
        public Locale deserialize( JsonParser p, DeserializationContext ctxt )
          throws IOException
        {
          return Locale.forLanguageTag( objectMapper.readValue( p, String.class ).substring( 4 ) );
        }
      } );
    }
  };

  @Test
  void usesTheSubclassSerializersAndKeepsMapOrder()
  {
    JsonDataMap map = new JsonDataMap();
    map.put( "z", 1 );
    map.put( "locale", Locale.CANADA_FRENCH );
    map.put( "list", Arrays.asList( "a", null ) );

    String json = SERIALIZER.serializeObject( map );
    assertEquals( "{\"z\":1,\"locale\":\"tag:fr-CA\",\"list\":[\"a\",null]}", json );
    assertEquals( Locale.CANADA_FRENCH, SERIALIZER.deserializeObject( "\"tag:fr-CA\"", Locale.class ) );
  }

  @Test
  void wrapsJacksonErrors()
  {
    assertThrows( JsonSerializerException.class, () -> SERIALIZER.deserializeObject( "{\"a\":", JsonDataMap.class ) );
    assertThrows( JsonSerializerException.class, () -> SERIALIZER.deserializeObject( "[1]", JsonDataMap.class ) );
    assertThrows( JsonSerializerException.class, () -> SERIALIZER.serializeObject( new Object() ) );
  }
}
