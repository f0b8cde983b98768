package com.selnotec.common.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * Serializes objects to JSON and back with Jackson. Subclasses add serializers and deserializers
 * for their types in {@link #registerCustomSerializers} and {@link #registerCustomDeserializers};
 * these run once, while the instance is constructed, and must use only their arguments.
 */
public class JacksonJsonSerializer
{
  private final ObjectMapper objectMapper;

  public JacksonJsonSerializer()
  {
    ObjectMapper mapper = new ObjectMapper();
    // one value where a list is expected reads as a list of one, as XML with a single element gives
    mapper.enable( DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY );
    SimpleModule module = new SimpleModule( getClass().getName() );
    registerCustomSerializers( module, mapper );
    registerCustomDeserializers( module, mapper );
    mapper.registerModule( module );
    this.objectMapper = mapper;
  }

  /**
   * Returns the JSON text of the object.
   *
   * @throws JsonSerializerException if the object cannot be serialized.
   */
  public String serializeObject( Object object )
  {
    try
    {
      return objectMapper.writeValueAsString( object );
    }
    catch ( JsonProcessingException e )
    {
      throw new JsonSerializerException( "Error serializing object to JSON: " + e.getOriginalMessage(), e );
    }
  }

  /**
   * Reads the JSON text as an object of the type.
   *
   * @throws JsonSerializerException if the text is not JSON of that type.
   */
  public <T> T deserializeObject( String json, Class<T> type )
  {
    try
    {
      return objectMapper.readValue( json, type );
    }
    catch ( JsonProcessingException e )
    {
      throw new JsonSerializerException( "Error deserializing JSON to " + type.getName() + ": " + e.getOriginalMessage(), e );
    }
  }

  /**
   * Adds serializers to the module, which is then registered with the mapper. Adds none by
   * default.
   */
  protected void registerCustomSerializers( SimpleModule module, ObjectMapper objectMapper )
  {
  }

  /**
   * Adds deserializers to the module, which is then registered with the mapper. Adds none by
   * default.
   */
  protected void registerCustomDeserializers( SimpleModule module, ObjectMapper objectMapper )
  {
  }
}
