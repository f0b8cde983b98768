package com.selnotec.jmx_connector;

import com.selnotec.domain.model.jmx.JmxProtocol;

import java.net.MalformedURLException;
import java.rmi.registry.Registry;

import javax.management.remote.JMXServiceURL;

/**
 * Builds and reads JMX service URLs.
 */
public final class JmxServiceUrlUtils
{
  private JmxServiceUrlUtils()
  {
  }

  /**
   * Returns the service URL of the given protocol, host and port: the RMI registry form
   * {@code service:jmx:rmi:///jndi/rmi://host:port/jmxrmi}, or {@code service:jmx:jmxmp://host:port}
   * and {@code service:jmx:remoting-jmx://host:port}.
   */
  public static JMXServiceURL createServiceUrl( JmxProtocol protocol,
                                                String host,
                                                Integer port )
  {
    try
    {
      switch ( protocol )
      {
        case RMI:
          return new JMXServiceURL( "service:jmx:rmi:///jndi/rmi://" + host + ':' + port + "/jmxrmi" );
        case JMXMP:
          return new JMXServiceURL( "jmxmp", host, port );
        case REMOTING_JMX:
          return new JMXServiceURL( "remoting-jmx", host, port );
        default:
          throw new JmxException( "Unsupported JMX protocol: " + protocol );
      }
    }
    catch ( MalformedURLException e )
    {
      throw new JmxException( "Invalid JMX service URL for host: " + host + " and port: " + port, e );
    }
  }

  /**
   * Returns the host of the given service URL; for the RMI registry form, the registry's host.
   */
  public static String getHostFromServiceUrl( String serviceUrl )
  {
    JMXServiceURL url = parse( serviceUrl );
    String registry = getRmiRegistry( url );
    if ( registry != null )
      return registry.indexOf( ':' ) < 0 ? registry : registry.substring( 0, registry.lastIndexOf( ':' ) );
    return url.getHost();
  }

  /**
   * Returns the port of the given service URL; for the RMI registry form, the registry's port.
   */
  public static Integer getPortFromServiceUrl( String serviceUrl )
  {
    JMXServiceURL url = parse( serviceUrl );
    String registry = getRmiRegistry( url );
    if ( registry != null )
      return registry.indexOf( ':' ) < 0 ? Integer.valueOf( Registry.REGISTRY_PORT )
                                         : Integer.valueOf( registry.substring( registry.lastIndexOf( ':' ) + 1 ) );
    return url.getPort();
  }

  static JMXServiceURL parse( String serviceUrl )
  {
    try
    {
      return new JMXServiceURL( serviceUrl );
    }
    catch ( MalformedURLException e )
    {
      throw new JmxException( "Invalid JMX service URL: " + serviceUrl, e );
    }
  }

  /**
   * Returns {@code host:port} of the RMI registry named in the URL path
   * ({@code /jndi/rmi://host:port/name}), or null.
   */
  private static String getRmiRegistry( JMXServiceURL url )
  {
    String path = url.getURLPath();
    String prefix = "/jndi/rmi://";
    if ( !path.startsWith( prefix ) )
      return null;
    String rest = path.substring( prefix.length() );
    int slash = rest.indexOf( '/' );
    return slash < 0 ? rest : rest.substring( 0, slash );
  }
}
