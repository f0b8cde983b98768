package com.selnotec.common.web;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Web helpers.
 */
public final class WebUtils
{
  private WebUtils()
  {
  }

  /**
   * Parses the URL and collapses repeated slashes in its path, e.g. {@code http://h:8080//app///download?p=%X%}
   * gives {@code http://h:8080/app/download?p=%X%}. The query is kept as it is (it may hold macros).
   *
   * @throws IllegalArgumentException if the URL is malformed.
   */
  public static URL normalizeUrl( String url )
  {
    try
    {
      URL parsed = new URL( url );
      String file = parsed.getPath().replaceAll( "/{2,}", "/" );
      if ( parsed.getQuery() != null )
      {
        file += "?" + parsed.getQuery();
      }
      return new URL( parsed.getProtocol(), parsed.getHost(), parsed.getPort(), file );
    }
    catch ( MalformedURLException e )
    {
      throw new IllegalArgumentException( "Invalid URL: " + url, e );
    }
  }
}
