/*
 * Stand-in for a monitored application (the agent's host): a Quartz scheduler of the line on the
 * class path, built from that line's quartz.properties, with a few jobs, the agent, and JMX on
 * 127.0.0.1.
 */
package com.selnotec.host;

import com.selnotec.agent.quartz.AgentStdSchedulerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.quartz.Scheduler;
import org.quartz.core.QuartzScheduler;

/**
 * Start: {@code Host <jmx port>}; the JMX service URL is
 * {@code service:jmx:rmi://127.0.0.1:<port>/jndi/rmi://127.0.0.1:<port>/jmxrmi}. The scheduler's
 * MBean is {@link #SCHEDULER_OBJECT_NAME}.
 */
public final class Host
{
  /** The object name of the host's scheduler MBean. */
  public static final String SCHEDULER_OBJECT_NAME = "quartz:type=QuartzScheduler,name=SelnoTecHost,instance=host";

  private final Scheduler scheduler;

  private final Registry registry;

  private final JMXConnectorServer connectorServer;

  private Host( Scheduler scheduler, Registry registry, JMXConnectorServer connectorServer )
  {
    this.scheduler = scheduler;
    this.registry = registry;
    this.connectorServer = connectorServer;
  }

  public static void main( String[] args )
    throws Exception
  {
    Host host = start( Integer.parseInt( args[ 0 ] ) );
    System.out.println( "Host running Quartz " + host.scheduler.getMetaData().getVersion() + ", JMX: " + host.getJmxServiceUrl() );
    Runtime.getRuntime().addShutdownHook( new Thread( host::stop ) );
    Thread.currentThread().join();
  }

  /**
   * Starts the scheduler of the Quartz line on the class path and a JMX connector server on the
   * port of 127.0.0.1.
   */
  public static Host start( int jmxPort )
    throws Exception
  {
    System.setProperty( "org.terracotta.quartz.skipUpdateCheck", "true" );
    if ( System.getProperty( "java.rmi.server.hostname" ) == null )
    {
      System.setProperty( "java.rmi.server.hostname", "127.0.0.1" );
    }
    Properties props = new Properties();
    String resource = "host/" + line() + "/quartz.properties";
    try ( InputStream in = Host.class.getClassLoader().getResourceAsStream( resource ) )
    {
      props.load( in );
    }
    Scheduler scheduler = new AgentStdSchedulerFactory( props ).getScheduler();
    VetoTriggerListener.register( scheduler );
    scheduler.start();

    InetAddress loopback = InetAddress.getByName( "127.0.0.1" );
    RMIServerSocketFactory serverSockets = port -> new ServerSocket( port, 0, loopback );
    Registry registry = LocateRegistry.createRegistry( jmxPort, null, serverSockets );
    Map<String, Object> env = new HashMap<>();
    env.put( RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, serverSockets );
    JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
      new JMXServiceURL( "service:jmx:rmi://127.0.0.1:" + jmxPort + "/jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi" ), env,
      ManagementFactory.getPlatformMBeanServer() );
    connectorServer.start();
    return new Host( scheduler, registry, connectorServer );
  }

  /**
   * @return the package of the agent-side classes for the Quartz on the class path, e.g. {@code v2_1_x}.
   */
  public static String line()
  {
    String major = QuartzScheduler.getVersionMajor();
    String minor = QuartzScheduler.getVersionMinor();
    return "1".equals( major ) ? "v1_8_x" : ( "0".equals( minor ) || "1".equals( minor ) ) ? "v2_" + minor + "_x" : "v2_2_x";
  }

  public Scheduler getScheduler()
  {
    return scheduler;
  }

  public ObjectName getSchedulerObjectName()
  {
    try
    {
      return new ObjectName( SCHEDULER_OBJECT_NAME );
    }
    catch ( MalformedObjectNameException e )
    {
      throw new IllegalStateException( e );
    }
  }

  public JMXServiceURL getJmxServiceUrl()
  {
    return connectorServer.getAddress();
  }

  /**
   * Shuts the scheduler down (without waiting for running jobs) and closes JMX.
   */
  public void stop()
  {
    try
    {
      scheduler.shutdown( false );
      connectorServer.stop();
      UnicastRemoteObject.unexportObject( registry, true );
    }
    catch ( Exception e )
    {
      throw new IllegalStateException( "Cannot stop the host", e );
    }
  }

  /**
   * @return a port of 127.0.0.1 that is free now.
   */
  public static int freePort()
    throws IOException
  {
    try ( ServerSocket socket = new ServerSocket( 0, 0, InetAddress.getByName( "127.0.0.1" ) ) )
    {
      return socket.getLocalPort();
    }
  }
}
