package com.selnotec.domain.convert.message;

import com.selnotec.domain.model.message.MessageCreatorType;

/**
 * Converts {@link MessageCreatorType} values to and from their string form (the constant name), the form in
 * which the server and the agent exchange them.
 */
public final class MessageCreatorTypeConverter
{
  public static final MessageCreatorTypeConverter INSTANCE = new MessageCreatorTypeConverter();

  private MessageCreatorTypeConverter()
  {
  }

  /**
   * @param creatorType a creator type or null.
   * @return its string form, or null for null.
   */
  public String toString( MessageCreatorType creatorType )
  {
    return creatorType == null ? null : creatorType.name();
  }

  /**
   * @param value a string form or null.
   * @return the creator type, or null for null.
   * @throws IllegalArgumentException if the value names no creator type.
   */
  public MessageCreatorType fromString( String value )
  {
    return value == null ? null : MessageCreatorType.valueOf( value );
  }
}
