package com.selnotec.core.message.channel;

import com.selnotec.core.ServiceException;

/**
 * Unchecked exception thrown by a message channel when a message cannot be sent.
 */
public class MessageChannelException
  extends ServiceException
{
  private static final long serialVersionUID = 1L;

  public MessageChannelException( String message )
  {
    super( message );
  }

  public MessageChannelException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
