/*
 * Sending side of a component bound to a Netty channel: a packet is either sent at once, or queued
 * and later flushed with others.
 */
package de.ixdelor.protocol.component;

import de.ixdelor.protocol.PacketBase;

import io.netty.channel.Channel;

import org.jetbrains.annotations.NotNull;

public interface PacketSender {

    @NotNull
    Channel getChannel();

    void sendPacket(@NotNull PacketBase packet);

    void sendPacketDelayed(@NotNull PacketBase packet);

    void flushWaitingPackets();
}
