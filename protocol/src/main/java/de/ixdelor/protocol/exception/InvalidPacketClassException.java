/*
 * Unchecked error for a class that failed packet registration; the message holds the class's full
 * name and the reason.
 */
package de.ixdelor.protocol.exception;

import org.jetbrains.annotations.NotNull;

public class InvalidPacketClassException extends ProtocolExceptionBase {

  public InvalidPacketClassException(@NotNull Class<?> triedToRegister, @NotNull String reason) {
    super("Error registering packet class " + triedToRegister.getName() + " : " + reason);
  }

}
