/*
 * Stand-in for the receiving ends of the outside message services (tests only): what the IM servers
 * share, a TCP server on a free loopback port with a thread per session, its accounts and the
 * messages that it keeps.
 */
package com.selnotec.stub.msgservices;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class AccountServer
  implements AutoCloseable
{
  private final ServerSocket serverSocket;
  private final String name;
  final Map<String, String> accounts = new ConcurrentHashMap<>();
  final List<ReceivedMessage> received = new CopyOnWriteArrayList<>();

  AccountServer( String name )
    throws IOException
  {
    this.name = name;
    serverSocket = new ServerSocket( 0, 50, InetAddress.getLoopbackAddress() );
    Thread acceptor = new Thread( this::accept, name );
    acceptor.setDaemon( true );
    acceptor.start();
  }

  public int port()
  {
    return serverSocket.getLocalPort();
  }

  public List<ReceivedMessage> received()
  {
    return received;
  }

  @Override
  public void close()
    throws IOException
  {
    serverSocket.close();
  }

  /** Serves one client's session; the socket is closed by it. */
  abstract void serve( Socket socket );

  private void accept()
  {
    while ( !serverSocket.isClosed() )
    {
      try
      {
        Socket socket = serverSocket.accept();
        Thread session = new Thread( () -> serve( socket ), name + "-session" );
        session.setDaemon( true );
        session.start();
      }
      catch ( IOException e )
      {
        return;
      }
    }
  }
}
