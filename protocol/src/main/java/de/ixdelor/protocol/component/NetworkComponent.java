/*
 * Describes a network endpoint that can send packets and exposes its host, port, packet registry,
 * listener registry and logger. registerPackets hands the packet registry to a registrar so that
 * callers can add their own packet types.
 */
package de.ixdelor.protocol.component;

import de.ixdelor.protocol.PacketRegistrar;
import de.ixdelor.protocol.listener.PacketListenerRegistry;
import de.ixdelor.protocol.logger.InternalLogger;
import de.ixdelor.protocol.registry.PacketRegistry;

import org.jetbrains.annotations.NotNull;

public interface NetworkComponent extends PacketSender {

    @NotNull
    String getHost();

    int getPort();

    @NotNull
    PacketRegistry getPacketRegistry();

    @NotNull
    PacketListenerRegistry getPacketListenerRegistry();

    void registerPackets(PacketRegistrar registrar);

    InternalLogger getLogger();
}
