/*
 * Single shared unchecked exception thrown to stop a packet reaching any further listeners.
 */
package de.ixdelor.protocol.listener.defaults;

public final class PacketListenerInterrupt extends RuntimeException {

  public static final PacketListenerInterrupt INSTANCE = new PacketListenerInterrupt();

  private PacketListenerInterrupt() {
  }

}
