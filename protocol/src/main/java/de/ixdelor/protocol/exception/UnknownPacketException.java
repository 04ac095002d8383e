/*
 * Checked exception reporting a packet id as unknown in a listening state; the message gives both
 * values.
 */
package de.ixdelor.protocol.exception;

import de.ixdelor.protocol.state.PacketListeningState;

public class UnknownPacketException extends Exception {

  public UnknownPacketException(PacketListeningState state, short packetId) {
    super("Unknown packet " + packetId + " in state " + state);
  }

}
