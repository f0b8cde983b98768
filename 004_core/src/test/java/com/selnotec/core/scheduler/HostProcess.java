/*
 * Starts a Quartz host in a JVM of its own for tests and builds the JMX connection objects that
 * reach it. start puts together a class path from the build output of the other modules, the
 * logging jars of the running test class path and the requested Quartz version from the local
 * repository. It then reserves a free loopback port, runs the host and blocks until the host
 * prints its ready line. getRemoteJmxService and getSchedulerConnection then address that port,
 * and stop ends the process, so start comes first and stop last.
 */
package com.selnotec.core.scheduler;

import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.scheduler.SchedulerType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * For tests only: the host (stubs/host) of a Quartz line with the agent stand-in, in a JVM of its
 * own, JMX on a free port of 127.0.0.1. Its class path: the line's Quartz and the modules of the
 * tree (built before the server), the rest from the test's class path.
 */
public final class HostProcess
{
  /**
   * The MBean name that getSchedulerConnection puts on every connection to find the scheduler in
   * the host's JMX server.
   */
  public static final String SCHEDULER_OBJECT_NAME = "quartz:type=QuartzScheduler,name=SelnoTecHost,instance=host";

  private final Process process;

  private final int port;

  private HostProcess( Process process, int port )
  {
    this.process = process;
    this.port = port;
  }

  /**
   * @param line the agent-side slice, e.g. {@code v2_2_x}.
   * @param quartzVersion its Quartz, e.g. {@code 2.2.3}.
   */
  public static HostProcess start( String line, String quartzVersion )
    throws Exception
  {
    // Parent of the working directory: when tests run from <root>/004_core this gives <root>,
    // under which the other modules' build outputs are looked up.
    File root = new File( System.getProperty( "user.dir" ) ).getAbsoluteFile().getParentFile();
    List<String> classPath = new ArrayList<>();
    classPath.add( new File( root, "agent/" + line + "/target/classes" ).getPath() );
    classPath.add( new File( root, "stubs/host/target/classes" ).getPath() );
    classPath.add( new File( root, "001_selnotec/target/classes" ).getPath() );
    classPath.add( new File( root, "stubs/agent/target/selnotec-agent-stub-1.0.0-SNAPSHOT.jar" ).getPath() );
    String repository = null;
    for ( String entry : System.getProperty( "java.class.path" ).split( File.pathSeparator ) )
    {
      String name = new File( entry ).getName();
      // Four getParentFile calls and a getParent climb from the jar to the repository root, e.g.
      // .../repo/org/quartz-scheduler/quartz/2.2.3/quartz-2.2.3.jar gives .../repo. Only that root
      // is kept, not the test's own Quartz jar.
      if ( name.startsWith( "quartz-" ) && name.endsWith( ".jar" ) )
      {
        // <repository>/org/quartz-scheduler/quartz/<version>/quartz-<version>.jar
        repository = new File( entry ).getParentFile().getParentFile().getParentFile().getParentFile().getParent();
      }
      else if ( name.matches( "(slf4j-api|logback-classic|logback-core|jaxb-api)-.*\\.jar" ) )
      {
        classPath.add( entry );
      }
    }
    // The requested version comes from that repository, so the host runs the line's Quartz, e.g.
    // 1.8.6, whatever Quartz the tests use; jta 1.1 comes from the same repository.
    classPath.add( repository + "/org/quartz-scheduler/quartz/" + quartzVersion + "/quartz-" + quartzVersion + ".jar" );
    classPath.add( repository + "/javax/transaction/jta/1.1/jta-1.1.jar" );
    // from 2.2 on, Quartz's own jobs and the XML job loader are in quartz-jobs
    File jobs = new File( repository + "/org/quartz-scheduler/quartz-jobs/" + quartzVersion + "/quartz-jobs-" + quartzVersion + ".jar" );
    if ( jobs.isFile() )
    {
      classPath.add( jobs.getPath() );
    }

    int port;
    // Binding port 0 lets the system pick a free port on 127.0.0.1. The socket closes at the end
    // of the block so the host can bind the same port.
    try ( ServerSocket socket = new ServerSocket( 0, 0, java.net.InetAddress.getByName( "127.0.0.1" ) ) )
    {
      port = socket.getLocalPort();
    }
    ProcessBuilder builder = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
                                                 "-cp", String.join( File.pathSeparator, classPath ), "com.selnotec.host.Host",
                                                 String.valueOf( port ) );
    // Merging stderr into stdout lets one reader watch for the ready line, and it puts error
    // output into the failure message.
    builder.redirectErrorStream( true );
    Process process = builder.start();
    BufferedReader reader = new BufferedReader( new InputStreamReader( process.getInputStream(), StandardCharsets.UTF_8 ) );
    long deadline = System.currentTimeMillis() + 60_000;
    StringBuilder output = new StringBuilder();
    String line2;
    while ( ( line2 = reader.readLine() ) != null )
    {
      output.append( line2 ).append( '\n' );
      if ( line2.startsWith( "Host running" ) )
      {
        // The host keeps writing after the ready line. This thread reads and drops the rest so a
        // full pipe cannot block the host, and as a daemon it never holds the test JVM open.
        Thread drain = new Thread( () ->
        {
          try
          {
            while ( reader.readLine() != null )
            {
              // drain the host's output
            }
          }
          catch ( IOException e )
          {
            // host gone
          }
        } );
        drain.setDaemon( true );
        drain.start();
        return new HostProcess( process, port );
      }
      // The 60 s deadline is checked after each line. Passing it, or reaching the end of the
      // output when the host exits, leads to the forced kill and an exception carrying all output
      // read.
      if ( System.currentTimeMillis() > deadline )
      {
        break;
      }
    }
    process.destroyForcibly();
    throw new IllegalStateException( "The host of " + line + " did not start:\n" + output );
  }

  public RemoteJmxService getRemoteJmxService()
  {
    RemoteJmxService remoteJmxService = new RemoteJmxService();
    remoteJmxService.setServiceUrl( "service:jmx:rmi://127.0.0.1:" + port + "/jndi/rmi://127.0.0.1:" + port + "/jmxrmi" );
    return remoteJmxService;
  }

  /**
   * @param id the connection id (null for a transient connection).
   */
  public SchedulerConnection getSchedulerConnection( Long id )
  {
    SchedulerConnection connection = new SchedulerConnection();
    connection.setId( id );
    connection.setRemoteJmxService( getRemoteJmxService() );
    connection.setSchedulerObjectName( SCHEDULER_OBJECT_NAME );
    connection.setSchedulerType( SchedulerType.QUARTZ );
    return connection;
  }

  public void stop()
    throws InterruptedException
  {
    // destroy asks the host to end normally; if it has not exited after 10 s, it is killed
    // forcibly.
    process.destroy();
    if ( !process.waitFor( 10, TimeUnit.SECONDS ) )
    {
      process.destroyForcibly();
    }
  }
}
