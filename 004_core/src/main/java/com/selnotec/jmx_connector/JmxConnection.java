package com.selnotec.jmx_connector;

import com.selnotec.core.util.JmxUtils;
import com.selnotec.domain.model.jmx.JmxProtocol;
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
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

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
  /** The service URL, made when connecting, so that a bad URL fails there like an unreachable one. */
  private final Supplier<JMXServiceURL> serviceUrl;
  private final long connectTimeout;
  private final String username;
  private final String password;
  private JMXConnector connector;
  private MBeanServerConnection connection;

  private JmxConnection( Supplier<JMXServiceURL> serviceUrl, long connectTimeout, String username, String password )
  {
    this.serviceUrl = serviceUrl;
    this.connectTimeout = connectTimeout;
    this.username = username;
    this.password = password;
  }

  /**
   * Returns a connection to the remote JMX service, not connected yet; see
   * {@link JmxUtils#createJmxConnection(RemoteJmxService, long)}.
   *
   * @param connectTimeout milliseconds to wait for the connection.
   */
  public static JmxConnection forRemoteService( RemoteJmxService remoteJmxService,
                                                long connectTimeout )
  {
    return JmxUtils.createJmxConnection( remoteJmxService, connectTimeout );
  }

  /**
   * Returns a connection to the given service URL, not connected yet.
   */
  public static JmxConnection forRemoteService( String serviceUrl, long connectTimeout, String username, String password )
  {
    return new JmxConnection( () -> JmxServiceUrlUtils.parse( serviceUrl ), connectTimeout, username, password );
  }

  /**
   * Returns a connection to the service URL of the given protocol, host and port, not connected yet.
   */
  public static JmxConnection forRemoteService( JmxProtocol protocol, String host, Integer port, long connectTimeout,
                                                String username, String password )
  {
    return new JmxConnection( () -> JmxServiceUrlUtils.createServiceUrl( protocol, host, port ), connectTimeout, username, password );
  }

  /**
   * Connects, the first time, to the remote JMX service, with its credentials, if any.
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
    final JMXServiceURL url = serviceUrl.get();

    final Map<String, Object> environment = new HashMap<>();
    if ( username != null )
      environment.put( JMXConnector.CREDENTIALS, new String[] { username, password } );

    ExecutorService executor = Executors.newSingleThreadExecutor( r -> {
      Thread thread = new Thread( r, "JMX connect " + url );
      thread.setDaemon( true );
      return thread;
    } );
    final AtomicReference<JMXConnector> made = new AtomicReference<>();
    Future<JMXConnector> future = executor.submit( () -> {
      made.set( JMXConnectorFactory.connect( url, environment ) );
      return made.get();
    } );
    try
    {
      connector = future.get( connectTimeout, TimeUnit.MILLISECONDS );
      connection = connector.getMBeanServerConnection();
    }
    catch ( TimeoutException e )
    {
      future.cancel( true );
      // runs on the same single thread after the connect task, so a connector made late is closed
      executor.execute( () -> {
        JMXConnector late = made.get();
        if ( late != null )
        {
          try
          {
            late.close();
          }
          catch ( IOException ignored )
          {
            // the connection is gone either way
          }
        }
      } );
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
