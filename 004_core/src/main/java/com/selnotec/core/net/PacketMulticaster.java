package com.selnotec.core.net;

import com.selnotec.domain.model.net.Packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends and receives {@link Packet}s, in Java serialized form, to and from a multicast group.
 * The multicaster works on the loopback interface with a time-to-live of 0, so its packets never
 * leave this machine; every multicaster of the same group and port on this machine receives
 * them, its own included.
 */
public class PacketMulticaster
{
  private static final Logger log = LoggerFactory.getLogger( PacketMulticaster.class );

  private static final int MAX_PACKET_SIZE = 65507;

  private final InetSocketAddress group;
  private final NetworkInterface networkInterface;
  private final MulticastSocket socket;
  private final int receiveWaitTime;

  /**
   * Joins the group at the given address and port.
   *
   * @param receiveWaitTime how long {@link #receivePackets(IPacketResponder)} listens, in ms.
   */
  public PacketMulticaster( String address, int port, int receiveWaitTime )
    throws IOException
  {
    this.group = new InetSocketAddress( InetAddress.getByName( address ), port );
    this.networkInterface = NetworkInterface.getByInetAddress( InetAddress.getLoopbackAddress() );
    this.receiveWaitTime = receiveWaitTime;

    socket = new MulticastSocket( port );
    try
    {
      socket.setNetworkInterface( networkInterface );
      socket.setTimeToLive( 0 );
      socket.joinGroup( group, networkInterface );
    }
    catch ( IOException ex )
    {
      socket.close();
      throw ex;
    }
  }

  public int getReceiveWaitTime()
  {
    return receiveWaitTime;
  }

  public void sendPacket( Packet packet )
    throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try ( ObjectOutputStream out = new ObjectOutputStream( bytes ) )
    {
      out.writeObject( packet );
    }
    byte[] data = bytes.toByteArray();
    socket.send( new DatagramPacket( data, data.length, group ) );
  }

  /**
   * Listens for the receive wait time. A packet that the responder answers is passed to it; the
   * others are returned in the order received. Data that is not a packet is skipped.
   */
  public List<Packet> receivePackets( IPacketResponder responder )
    throws IOException
  {
    List<Packet> unresponded = new ArrayList<Packet>();
    long end = System.currentTimeMillis() + receiveWaitTime;
    byte[] buffer = new byte[MAX_PACKET_SIZE];

    for ( long left = receiveWaitTime; left > 0; left = end - System.currentTimeMillis() )
    {
      DatagramPacket datagram = new DatagramPacket( buffer, buffer.length );
      socket.setSoTimeout( (int) left );
      try
      {
        socket.receive( datagram );
      }
      catch ( SocketTimeoutException ex )
      {
        break;
      }

      Packet packet;
      try ( ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( datagram.getData(), datagram.getOffset(), datagram.getLength() ) ) )
      {
        packet = (Packet) in.readObject();
      }
      catch ( IOException | ClassNotFoundException | ClassCastException ex )
      {
        log.debug( "Skipped data that is not a packet from: {}", datagram.getSocketAddress(), ex );
        continue;
      }

      if ( responder.respondsTo( packet ) )
      {
        responder.respond( packet );
      }
      else
      {
        unresponded.add( packet );
      }
    }
    return unresponded;
  }

  /**
   * Leaves the group and closes the socket.
   */
  public void close()
  {
    try
    {
      socket.leaveGroup( group, networkInterface );
    }
    catch ( IOException ex )
    {
      log.debug( "Error leaving multicast group: {}", group, ex );
    }
    socket.close();
  }
}
