package com.selnotec.common.im;

/**
 * Thrown by an instant message sender when it cannot connect, send or disconnect.
 */
public class MessageSenderException
  extends Exception
{
  private static final long serialVersionUID = 1L;

  public MessageSenderException( String message )
  {
    super( message );
  }

  public MessageSenderException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
