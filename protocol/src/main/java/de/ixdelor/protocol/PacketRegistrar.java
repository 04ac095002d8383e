/*
 * Callback that is handed a PacketRegistry to add its entries to.
 */
package de.ixdelor.protocol;

import de.ixdelor.protocol.registry.PacketRegistry;

public interface PacketRegistrar {

  void register(PacketRegistry packetRegistry);

}
