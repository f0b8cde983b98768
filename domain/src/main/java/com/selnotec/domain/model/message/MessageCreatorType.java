package com.selnotec.domain.model.message;

/**
 * Kinds of the entities that create messages.
 */
public enum MessageCreatorType
{
  QUARTZ_EXEC_NOTIFICATION_RULE
}
