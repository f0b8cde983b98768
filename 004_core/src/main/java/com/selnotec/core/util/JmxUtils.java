/*
 * Builds JMX connections and service URL strings from a RemoteJmxService description by delegating
 * to JmxConnection and JmxServiceUrlUtils. When a service has a protocol, its host and port are
 * used; when it has none, its stored service URL is used instead. Credentials are read once and
 * passed through unchanged.
 */
package com.selnotec.core.util;

import com.selnotec.domain.model.jmx.Authentication;
import com.selnotec.domain.model.jmx.JmxProtocol;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.JmxException;
import com.selnotec.jmx_connector.JmxServiceUrlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JmxUtils
{
  private static final Logger log = LoggerFactory.getLogger( JmxUtils.class );


  private JmxUtils()
  {
  }

  public static JmxConnection createJmxConnection( RemoteJmxService remoteJmxService, long connectTimeout )
  {
    // Both stay null when the service has no Authentication, so the connection is attempted
    // without credentials.
    String username = null;
    String password = null;
    Authentication credentials = remoteJmxService.getAuthentication();
    if ( credentials != null ) {
      username = credentials.getUsername();
      password = credentials.getPassword();
    }

    // Without a protocol, the stored service URL is passed instead of host and port.
    if ( remoteJmxService.getProtocol() == null ) {
      return JmxConnection.forRemoteService( remoteJmxService.getServiceUrl(), connectTimeout, username, password );
    }

    switch ( remoteJmxService.getProtocol() ) {

      case RMI:
        return JmxConnection.forRemoteService(
                JmxProtocol.RMI,
                remoteJmxService.getHost(),
                remoteJmxService.getPort(),
                connectTimeout,
                username,
                password );

      case JMXMP:
        return JmxConnection.forRemoteService(
                JmxProtocol.JMXMP,
                remoteJmxService.getHost(),
                remoteJmxService.getPort(),
                connectTimeout,
                username,
                password );

      case REMOTING_JMX:
        return JmxConnection.forRemoteService(
                JmxProtocol.REMOTING_JMX,
                remoteJmxService.getHost(),
                remoteJmxService.getPort(),
                connectTimeout,
                username,
                password );

      // Reached only by an enum constant not listed above.
      default:
        throw new RuntimeException( "Unsupported JMX protocol: " + remoteJmxService.getProtocol() );
    }
  }


  /**
   * A null protocol makes the switch throw NullPointerException, which escapes the catch below
   * since that handles only JmxException.
   */
  public static String createServiceUrl( com.selnotec.domain.model.jmx.JmxProtocol protocol, String host, Integer port )
  {
    try {
      switch ( protocol ) {

        case RMI:
          return JmxServiceUrlUtils.createServiceUrl( JmxProtocol.RMI, host, port ).toString();

        case JMXMP:
          return JmxServiceUrlUtils.createServiceUrl( JmxProtocol.JMXMP, host, port ).toString();

        case REMOTING_JMX:
          return JmxServiceUrlUtils.createServiceUrl( JmxProtocol.REMOTING_JMX, host, port ).toString();
      }

      throw new RuntimeException( "Unsupported JMX protocol: " + protocol );

    }
    catch ( JmxException e ) {
      throw new RuntimeException( "Error creating JMX service URL.", e );
    }
  }

}
