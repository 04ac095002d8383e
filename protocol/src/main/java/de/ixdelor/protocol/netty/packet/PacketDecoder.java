/*
 * Turns one framed ByteBuf into a PacketBase: a header of three shorts (packet id, packet version,
 * query id) selects an instance from the registry, which then reads its own body. The listening
 * state comes from the PacketListenerEndpoint in the same pipeline and is only passed into
 * exceptions here. Buffers that arrive while the channel is inactive, or on a pipeline without
 * that endpoint, are dropped. When a successful PacketServerAuthResponse is decoded, length
 * serializers are added and, if a key was stored under CLIENT_AUTH_KEY, cipher handlers are
 * installed. The bytes of each decoded frame are added to TrafficStats under the configured
 * direction.
 */
package de.ixdelor.protocol.netty.packet;

import com.velocitypowered.natives.util.Natives;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.TrafficStats;
import de.ixdelor.protocol.exception.InvalidPacketDecodeException;
import de.ixdelor.protocol.exception.UnknownPacketException;
import de.ixdelor.protocol.netty.NettyUtils;
import de.ixdelor.protocol.netty.cipher.PacketCipher;
import de.ixdelor.protocol.netty.cipher.PacketDecipher;
import de.ixdelor.protocol.netty.handler.PacketListenerEndpoint;
import de.ixdelor.protocol.packets.auth.server.PacketServerAuthResponse;
import de.ixdelor.protocol.registry.PacketRegistry;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.util.AttributeKey;

import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.crypto.SecretKey;

import org.jetbrains.annotations.Nullable;

public class PacketDecoder extends MessageToMessageDecoder<ByteBuf> {

    /**
     * The random suffix gives a name no other code can rebuild from a string, so only holders of
     * this constant can read or set it; without a key stored here, enableCipher adds nothing.
     */
    public static final AttributeKey<SecretKey> CLIENT_AUTH_KEY = AttributeKey
        .valueOf("secret-key-" + UUID.randomUUID());

    private final PacketRegistry packetRegistry;
    private final TrafficStats.TrafficDirection direction;

    public PacketDecoder(PacketRegistry packetRegistry, TrafficStats.TrafficDirection direction) {
        this.packetRegistry = packetRegistry;
        this.direction = direction;
    }

    @Nullable
    protected static PacketListeningState getListeningState(ChannelHandlerContext context) {
        // Looked up by class on every call; null when the pipeline has no endpoint, which this
        // decoder handles by dropping the buffer and PacketEncoder by closing the channel.
        PacketListenerEndpoint endpoint = context.channel().pipeline().get(PacketListenerEndpoint.class);
        return endpoint == null ? null : endpoint.getListeningState();
    }

    @Override
    public void decode(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf, List<Object> list) throws Exception {
        // Frames that arrive after the channel went inactive are dropped without being counted as
        // traffic.
        if (!channelHandlerContext.channel().isActive()) {
            return;
        }

        PacketListeningState state = getListeningState(channelHandlerContext);
        // With no state, nothing is passed on; the base decoder releases the buffer.
        if (state == null) {
            return;
        }

        list.add(this.decode(channelHandlerContext, state, byteBuf));
    }

    /**
     * Public so a caller can decode with an explicit state; channelHandlerContext may then be
     * null, which skips the cipher setup. Every failure, including an unknown id or leftover
     * bytes, leaves as an InvalidPacketDecodeException carrying the state.
     */
    public PacketBase decode(ChannelHandlerContext channelHandlerContext, PacketListeningState state, ByteBuf byteBuf) throws InvalidPacketDecodeException {
        // tracking received bytes
        TrafficStats.handleTraffic(this.direction, byteBuf.readableBytes());

        try {
            // Packet decoding stage
            short packetId = byteBuf.readShort();
            short packetVersion = byteBuf.readShort();
            short queryId = byteBuf.readShort();
            Optional<PacketBase> packetBase = this.packetRegistry.getPacket(packetId, packetVersion);
            if (!packetBase.isPresent()) {
                // this is thrown if the packet was not found
                throw new UnknownPacketException(state, packetId);
            }

            // Whatever packet this is, let's try to decode it
            PacketBase packet = packetBase.get();
            packet.setQueryId(queryId);
            packet.decode(byteBuf);

            // we successfully decoded the auth response; set the cipher.
            if (channelHandlerContext != null && packet instanceof PacketServerAuthResponse && ((PacketServerAuthResponse) packet).isSuccess()) {
                // The cipher handlers are placed relative to handlers named frame-encoder and
                // frame-decoder, and addBefore fails if either name is missing from the pipeline.
                NettyUtils.addLengthSerializers(channelHandlerContext.channel());
                this.enableCipher(channelHandlerContext.channel());
            }
            // Check if there are too many bytes in the packet
            if (byteBuf.isReadable()) {
                // Skip the left bytes, then throw the exception
                byteBuf.skipBytes(byteBuf.readableBytes());
                throw new InvalidPacketDecodeException(state, packetId, "More bytes received than expected");
            }

            return packet;
        } catch (Throwable throwable) {
            // Also catches the UnknownPacketException and InvalidPacketDecodeException thrown
            // above, so callers get one exception type that wraps the cause.
            throw new InvalidPacketDecodeException(state, throwable);
        }
    }

    private void enableCipher(Channel channel) throws GeneralSecurityException {
        // With no key stored, the channel stays unencrypted even after a successful auth response.
        SecretKey secretKey = channel.attr(CLIENT_AUTH_KEY).get();
        if (secretKey != null) {
            // Each direction gets its own native cipher built from the same key; inbound bytes are
            // deciphered before frame-decoder sees them, and outbound bytes are enciphered after
            // frame-encoder has produced them.
            PacketCipher packetCipher = new PacketCipher(Natives.cipher.get().forEncryption(secretKey));
            PacketDecipher packetDecipher = new PacketDecipher(Natives.cipher.get().forDecryption(secretKey));
            channel.pipeline()
                .addBefore("frame-encoder", "cipher", packetCipher)
                .addBefore("frame-decoder", "decipher", packetDecipher);
        }
    }
}
