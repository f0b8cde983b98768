/*
 * Stand-in for the client libraries of the closed instant messaging networks (AIM and ICQ over
 * OSCAR, Yahoo! Messenger; none is served by a registry and the networks are gone). It logs in to
 * the network's login host and sends text messages over a small line protocol, one command a line,
 * each field Base64 (UTF-8):
 *   LOGIN <network> <username> <password>   answered OK or ERR <reason>
 *   MSG <to> <text>                          answered OK or ERR <reason>
 *   BYE
 * stubs/message-services has the receiving end (ImNetworkServer).
 */
package com.selnotec.stub.im;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ImNetworkClient
  implements Closeable
{
  private static final int TIMEOUT_MILLIS = 10000;

  private final String network;
  private final String host;
  private final int port;
  private final Proxy proxy;

  private Socket socket;
  private BufferedReader in;
  private Writer out;

  /**
   * @param network the network's name, e.g. {@code AIM}.
   * @param proxy   the proxy to connect through; {@code null} for none.
   */
  public ImNetworkClient( String network, String host, int port, Proxy proxy )
  {
    this.network = network;
    this.host = host;
    this.port = port;
    this.proxy = proxy;
  }

  public void login( String username, String password )
    throws IOException
  {
    socket = proxy == null ? new Socket() : new Socket( proxy );
    socket.connect( new InetSocketAddress( host, port ), TIMEOUT_MILLIS );
    socket.setSoTimeout( TIMEOUT_MILLIS );
    in = new BufferedReader( new InputStreamReader( socket.getInputStream(), StandardCharsets.US_ASCII ) );
    out = new OutputStreamWriter( socket.getOutputStream(), StandardCharsets.US_ASCII );
    command( "LOGIN", network, username, password );
  }

  public void sendMessage( String to, String text )
    throws IOException
  {
    if ( socket == null )
    {
      throw new IOException( "Not logged in." );
    }
    command( "MSG", to, text );
  }

  @Override
  public void close()
    throws IOException
  {
    if ( socket != null )
    {
      try
      {
        out.write( "BYE\n" );
        out.flush();
      }
      finally
      {
        socket.close();
        socket = null;
      }
    }
  }

  private void command( String name, String... fields )
    throws IOException
  {
    StringBuilder line = new StringBuilder( name );
    for ( String field : fields )
    {
      line.append( ' ' ).append( Base64.getEncoder().encodeToString(
        ( field == null ? "" : field ).getBytes( StandardCharsets.UTF_8 ) ) );
    }
    out.write( line.append( '\n' ).toString() );
    out.flush();

    String answer = in.readLine();
    if ( answer == null )
    {
      throw new IOException( "Connection closed by " + host + ":" + port );
    }
    if ( !answer.equals( "OK" ) )
    {
      throw new IOException( answer.startsWith( "ERR " ) ? answer.substring( 4 ) : answer );
    }
  }
}
