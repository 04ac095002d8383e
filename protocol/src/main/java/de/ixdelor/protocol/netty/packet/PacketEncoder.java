/*
 * Writes each outgoing PacketBase as the six-byte header PacketDecoder reads (registry id for the
 * current state, packet version, query id), followed by the packet's own body. The state comes
 * from the PacketListenerEndpoint, so the class-to-id mapping follows that handler's setState
 * calls. A pipeline without the endpoint gets its channel closed instead, and bytes written per
 * packet are added to TrafficStats.
 */
package de.ixdelor.protocol.netty.packet;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.TrafficStats;
import de.ixdelor.protocol.exception.InvalidPacketEncodeException;
import de.ixdelor.protocol.registry.PacketRegistry;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class PacketEncoder extends MessageToByteEncoder<PacketBase> {

    private final PacketRegistry packetRegistry;
    private final TrafficStats.TrafficDirection direction;

    public PacketEncoder(PacketRegistry packetRegistry, TrafficStats.TrafficDirection direction) {
        this.packetRegistry = packetRegistry;
        this.direction = direction;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, PacketBase msg, ByteBuf out) throws Exception {
        PacketListeningState state = PacketDecoder.getListeningState(ctx);
        if (state == null) {
            // the connection is unrelated, close it
            ctx.close().syncUninterruptibly();
        } else {
            this.encode(state, msg, out);
        }
    }

    public void encode(PacketListeningState state, PacketBase packet, ByteBuf out) throws InvalidPacketEncodeException {
        // Null when the class has no id in this state; this exception is thrown before the try, so
        // it is not wrapped as InvalidPacketEncodeException.
        Short packetId = this.packetRegistry.getPacketId(state, packet);
        if (packetId == null) {
            // it shouldn't be null
            throw new RuntimeException("Illegal unregistered packet sent: " + packet.getClass().getName() + " (" + state + ")");
        }

        try {
            // writing: ID - version - query id - content
            int begin = out.writerIndex();
            out.writeShort(packetId);
            out.writeShort(packet.getPacketVersion());
            out.writeShort(packet.getQueryId());
            packet.encode(out);

            // tracking written bytes
            TrafficStats.handleTraffic(this.direction, out.writerIndex() - begin);
        } catch (Throwable throwable) {
            throw new InvalidPacketEncodeException(state, packet.getClass(), throwable);
        }
    }
}
