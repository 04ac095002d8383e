/*
 * Package-private unchecked base for protocol errors; subclasses pass either a finished message or
 * a packet plus a description.
 */
package de.ixdelor.protocol.exception;

import de.ixdelor.protocol.PacketBase;

import org.jetbrains.annotations.NotNull;

class ProtocolExceptionBase extends RuntimeException {

  public ProtocolExceptionBase(String description) {
    super(description);
  }

  /**
   * Prefixes the description with the packet's class name and the value of getPacketVersion().
   */
  public ProtocolExceptionBase(@NotNull PacketBase packet, @NotNull String description) {
    super("Error while processing action on packet " + packet.getClass().getName() + " version " + packet.getPacketVersion() + " : " + description);
  }

}
