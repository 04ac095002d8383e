/*
 * Checked exception for a packet class that could not be encoded in a given listening state; both
 * constructors put the class name and the state into the message.
 */
package de.ixdelor.protocol.exception;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.state.PacketListeningState;

public class InvalidPacketEncodeException extends Exception {

  /**
   * Keeps the underlying failure as the cause.
   */
  public InvalidPacketEncodeException(PacketListeningState state, Class<? extends PacketBase> packet, Throwable cause) {
    super("Invalid packet in state " + state + ": " + packet.getName(), cause);
  }

  /**
   * Used when there is no underlying exception, appending the given detail text instead.
   */
  public InvalidPacketEncodeException(PacketListeningState state, Class<? extends PacketBase> packet, String message) {
    super("Invalid packet " + packet.getName() + " in state " + state + ": " + message);
  }

}
