package com.selnotec.core.net;

import com.selnotec.domain.model.net.Packet;

/**
 * Answers the packets that a {@link PacketMulticaster} receives while it listens.
 */
public interface IPacketResponder
{
  /**
   * Returns true if this responder answers the given packet; the multicaster then passes it to
   * {@link #respond(Packet)} instead of returning it.
   */
  boolean respondsTo( Packet packet );

  void respond( Packet packet );
}
