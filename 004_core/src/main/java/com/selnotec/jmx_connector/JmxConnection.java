package com.selnotec.jmx_connector;

import com.selnotec.domain.model.jmx.Authentication;
import com.selnotec.domain.model.jmx.RemoteJmxService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A connection to a remote JMX service; callers close it when done. It connects on the first
 * {@link #getConnection()}, so that a caller may create it before its try block and close it in its
 * finally block whether connecting failed or not.
 */
public class JmxConnection
{
  private final RemoteJmxService remoteJmxService;
  private final long connectTimeout;
  private JMXConnector connector;
  private MBeanServerConnection connection;

  private JmxConnection( RemoteJmxService remoteJmxService, long connectTimeout )
  {
    this.remoteJmxService = remoteJmxService;
    this.connectTimeout = connectTimeout;
  }

  /**
   * Returns a connection to the remote JMX service, not connected yet.
   *
   * @param connectTimeout milliseconds to wait for the connection.
   */
  public static JmxConnection forRemoteService( RemoteJmxService remoteJmxService,
                                                long connectTimeout )
  {
    return new JmxConnection( remoteJmxService, connectTimeout );
  }

  /**
   * Connects, the first time, to the remote JMX service: to its service URL when it has one, else to
   * the URL made of its protocol, host and port; with its credentials, if any.
   *
   * @throws JmxException if the service cannot be reached in time.
   */
  public MBeanServerConnection getConnection()
  {
    if ( connection == null )
    {
      connect();
    }
    return connection;
  }

  private void connect()
  {
    final JMXServiceURL url = remoteJmxService.getServiceUrl() != null ?
      JmxServiceUrlUtils.parse( remoteJmxService.getServiceUrl() ) :
      JmxServiceUrlUtils.createServiceUrl( remoteJmxService.getProtocol(), remoteJmxService.getHost(), remoteJmxService.getPort() );

    final Map<String, Object> environment = new HashMap<>();
    Authentication authentication = remoteJmxService.getAuthentication();
    if ( authentication != null && authentication.getUsername() != null )
      environment.put( JMXConnector.CREDENTIALS, new String[] { authentication.getUsername(), authentication.getPassword() } );

    ExecutorService executor = Executors.newSingleThreadExecutor( r -> {
      Thread thread = new Thread( r, "JMX connect " + url );
      thread.setDaemon( true );
      return thread;
    } );
    Future<JMXConnector> future = executor.submit( () -> JMXConnectorFactory.connect( url, environment ) );
    try
    {
      connector = future.get( connectTimeout, TimeUnit.MILLISECONDS );
      connection = connector.getMBeanServerConnection();
    }
    catch ( TimeoutException e )
    {
      future.cancel( true );
      throw new JmxException( "Timed out connecting to JMX service: " + url, e );
    }
    catch ( ExecutionException | IOException e )
    {
      throw new JmxException( "Error connecting to JMX service: " + url, e.getCause() != null ? e.getCause() : e );
    }
    catch ( InterruptedException e )
    {
      Thread.currentThread().interrupt();
      throw new JmxException( "Interrupted connecting to JMX service: " + url, e );
    }
    finally
    {
      executor.shutdown();
    }
  }

  /**
   * Closes the connection; errors are ignored.
   */
  public void close()
  {
    if ( connector == null )
    {
      return;
    }
    try
    {
      connector.close();
    }
    catch ( IOException e )
    {
      // the connection is gone either way
    }
  }
}
