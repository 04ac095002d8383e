/*
 * Unchecked error for a packet whose version is not recognized; the base class adds its class and
 * version to the message.
 */
package de.ixdelor.protocol.exception;

import de.ixdelor.protocol.PacketBase;

import org.jetbrains.annotations.NotNull;

public class UnknownPacketVersionException extends ProtocolExceptionBase {

  public UnknownPacketVersionException(@NotNull PacketBase packet) {
    super(packet, "unknown packet version");
  }

}
