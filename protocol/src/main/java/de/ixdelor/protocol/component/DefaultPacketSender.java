/*
 * Sends packets over one Netty channel. sendPacket writes and flushes at once, while
 * sendPacketDelayed only queues the write, so several packets can go out together on the next
 * flushWaitingPackets.
 */
package de.ixdelor.protocol.component;

import de.ixdelor.protocol.PacketBase;

import io.netty.channel.Channel;

import org.jetbrains.annotations.NotNull;

public class DefaultPacketSender implements PacketSender {

    private final Channel channel;

    public DefaultPacketSender(Channel channel) {
        this.channel = channel;
    }

    @NotNull
    @Override
    public Channel getChannel() {
        return this.channel;
    }

    @Override
    public void sendPacket(@NotNull PacketBase packet) {
        this.channel.writeAndFlush(packet);
    }

    @Override
    public void sendPacketDelayed(@NotNull PacketBase packet) {
        // Nothing reaches the peer until flushWaitingPackets or a later sendPacket flushes the
        // channel.
        this.channel.write(packet);
    }

    @Override
    public void flushWaitingPackets() {
        this.channel.flush();
    }
}
