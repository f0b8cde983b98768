package com.selnotec.common.spring.ws;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for web-service endpoints.
 */
public final class WSEndpointUtils
{
  private static final Logger log = LoggerFactory.getLogger( WSEndpointUtils.class );

  private static final int TIMEOUT = 10000;

  private WSEndpointUtils()
  {
  }

  /**
   * Returns true if the endpoint at the given URL answers an HTTP request, whatever its status;
   * false if it cannot be reached within 10 s or the URL is not an HTTP URL.
   */
  public static boolean isEndpointAlive( String url )
  {
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection) new URL( url ).openConnection();
      connection.setConnectTimeout( TIMEOUT );
      connection.setReadTimeout( TIMEOUT );
      connection.getResponseCode();
      return true;
    }
    catch ( IOException | ClassCastException ex )
    {
      log.debug( "Endpoint: {} is not reachable.", url, ex );
      return false;
    }
    finally
    {
      if ( connection != null )
      {
        connection.disconnect();
      }
    }
  }
}
