/*
 * Bridges network events to a ClientProvider. A channel going inactive calls reconnect(), and a
 * reconnect-delay packet sets the provider's retry interval. The registry that the provider
 * registers this object with calls these annotated methods.
 */
package de.ixdelor.protocol.client.provider;

import de.ixdelor.protocol.listener.ChannelInactiveListener;
import de.ixdelor.protocol.listener.PacketListener;
import de.ixdelor.protocol.packets.general.PacketReconnectDelay;

import io.netty.channel.Channel;

public class ClientReconnectHandler {

    private final ClientProvider provider;

    ClientReconnectHandler(ClientProvider provider) {
        this.provider = provider;
    }

    @ChannelInactiveListener
    public void handleDisconnect(Channel channel) {
        this.provider.reconnect();
    }

    @PacketListener
    public void updateReconnectDelay(PacketReconnectDelay packet, Channel channel) {
        this.provider.setReconnectInterval(packet.getDelay());
    }
}
