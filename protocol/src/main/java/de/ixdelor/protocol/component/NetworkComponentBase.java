/*
 * Holds the host, port and listener registry given to it. Builds its own packet registry,
 * preloaded with a fixed set of thirteen packet types covering login, encryption, ping and pong,
 * display, ready, disconnect and reconnect delay. Subclasses supply the channel, sending and
 * logger parts of NetworkComponent. Further packet types are added through registerPackets, which
 * works on the same registry instance, so they sit alongside the defaults.
 */
package de.ixdelor.protocol.component;

import de.ixdelor.protocol.PacketRegistrar;
import de.ixdelor.protocol.listener.PacketListenerRegistry;
import de.ixdelor.protocol.packets.auth.client.PacketClientEncryptResponse;
import de.ixdelor.protocol.packets.auth.client.PacketClientLoginBegin;
import de.ixdelor.protocol.packets.auth.server.PacketServerAuthResponse;
import de.ixdelor.protocol.packets.auth.server.PacketServerEncryptRequest;
import de.ixdelor.protocol.packets.auth.server.PacketServerLoginEnableCompression;
import de.ixdelor.protocol.packets.general.PacketDisconnect;
import de.ixdelor.protocol.packets.general.PacketReconnectDelay;
import de.ixdelor.protocol.packets.reading.client.PacketClientReady;
import de.ixdelor.protocol.packets.reading.connection.PacketClientPing;
import de.ixdelor.protocol.packets.reading.connection.PacketServerPong;
import de.ixdelor.protocol.packets.reading.other.PacketServerDisplayAchievement;
import de.ixdelor.protocol.packets.reading.other.PacketServerDisplayChat;
import de.ixdelor.protocol.packets.reading.other.PacketServerOverrideMessage;
import de.ixdelor.protocol.registry.PacketRegistry;
import de.ixdelor.protocol.registry.defaults.DefaultPacketRegistry;

import org.jetbrains.annotations.NotNull;

public abstract class NetworkComponentBase implements NetworkComponent {

    /**
     * Each component gets its own registry, so types added on one component do not appear on
     * another.
     */
    private final PacketRegistry packetRegistry = new DefaultPacketRegistry();
    private final PacketListenerRegistry packetListenerRegistry;

    private final String host;
    private final int port;

    public NetworkComponentBase(String host, int port, PacketListenerRegistry packetListenerRegistry) {
        this.host = host;
        this.port = port;
        this.packetListenerRegistry = packetListenerRegistry;

        // The defaults are registered in the constructor, so they are already present when
        // subclass constructors and any registrar run. registerPacket returns the registry, which
        // lets the calls chain.
        this.getPacketRegistry()
                .registerPacket(PacketClientEncryptResponse.class)
                .registerPacket(PacketClientLoginBegin.class)
                .registerPacket(PacketServerAuthResponse.class)
                .registerPacket(PacketServerEncryptRequest.class)
                .registerPacket(PacketServerLoginEnableCompression.class)
                .registerPacket(PacketServerOverrideMessage.class)
                .registerPacket(PacketServerDisplayAchievement.class)
                .registerPacket(PacketServerDisplayChat.class)
                .registerPacket(PacketClientPing.class)
                .registerPacket(PacketServerPong.class)
                .registerPacket(PacketClientReady.class)
                .registerPacket(PacketDisconnect.class)
                .registerPacket(PacketReconnectDelay.class);
    }

    @NotNull
    @Override
    public String getHost() {
        return this.host;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @NotNull
    @Override
    public PacketRegistry getPacketRegistry() {
        return this.packetRegistry;
    }

    @NotNull
    @Override
    public PacketListenerRegistry getPacketListenerRegistry() {
        return this.packetListenerRegistry;
    }

    @Override
    public void registerPackets(PacketRegistrar registrar) {
        // The registrar receives the live registry, not a copy made here, so what it registers is
        // used by this component.
        registrar.register(this.getPacketRegistry());
    }
}
