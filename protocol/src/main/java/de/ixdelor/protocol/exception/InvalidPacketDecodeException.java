/*
 * Checked exception for a packet that could not be decoded in a given listening state.
 */
package de.ixdelor.protocol.exception;

import de.ixdelor.protocol.state.PacketListeningState;

public class InvalidPacketDecodeException extends Exception {

  /**
   * Keeps the underlying failure as the cause; the message names only the state.
   */
  public InvalidPacketDecodeException(PacketListeningState state, Throwable cause) {
    super("Invalid packet in state " + state, cause);
  }

  /**
   * Used when there is no cause: the message holds the packet id, the state and the detail text.
   */
  public InvalidPacketDecodeException(PacketListeningState state, short packetId, String message) {
    super("Invalid packet " + packetId + " in state " + state + ": " + message);
  }

}
