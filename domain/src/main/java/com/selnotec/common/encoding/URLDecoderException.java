package com.selnotec.common.encoding;

/**
 * Thrown when a string is not valid URL-encoded text.
 */
public class URLDecoderException extends Exception
{
  private static final long serialVersionUID = 1L;

  public URLDecoderException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
