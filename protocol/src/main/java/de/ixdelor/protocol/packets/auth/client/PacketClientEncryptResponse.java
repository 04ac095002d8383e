/*
 * Carries a shared secret and a verify token as byte arrays from client to server while the
 * connection is AUTHENTICATING. Instances built for sending use version 2, and the version-only
 * constructor lets the decoder create one that matches the version in the header. From version 2
 * on, either array may be null on the wire; version 1 uses the non-nullable ByteBufUtil calls for
 * both. Every read and write passes 256 as the bound to ByteBufUtil.
 */
package de.ixdelor.protocol.packets.auth.client;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketIdConstants;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@PacketId(
    id = PacketIdConstants.Auth.ENCRYPT_RESPONSE,
    listeningStates = {PacketListeningState.AUTHENTICATING}
)
public class PacketClientEncryptResponse extends PacketBase {

    private static final short VERSION = 2;

    private byte[] sharedSecret;
    private byte[] verifyToken;

    // The arrays may be null here because this constructor fixes the version at 2, where encode
    // uses the nullable writers.
    public PacketClientEncryptResponse(byte @Nullable [] sharedSecret, byte @Nullable [] verifyToken) {
        super(PacketClientEncryptResponse.VERSION);
        this.sharedSecret = sharedSecret;
        this.verifyToken = verifyToken;
    }

    // Leaves both arrays null until decode fills them.
    public PacketClientEncryptResponse(short packetVersion) {
        super(packetVersion);
    }

    public byte @Nullable [] getSharedSecret() {
        return this.sharedSecret;
    }

    public byte @Nullable [] getVerifyToken() {
        return this.verifyToken;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // Encode and decode branch on the same version test and use the same field order, so both
        // sides must agree on the version in the header; the two branches differ only in
        // nullability.
        if (super.getPacketVersion() >= 2) {
            ByteBufUtil.writeNullableBytes(this.sharedSecret, byteBuf, 256);
            ByteBufUtil.writeNullableBytes(this.verifyToken, byteBuf, 256);
        } else {
            ByteBufUtil.writeBytes(this.sharedSecret, byteBuf, 256);
            ByteBufUtil.writeBytes(this.verifyToken, byteBuf, 256);
        }
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        if (super.getPacketVersion() >= 2) {
            this.sharedSecret = ByteBufUtil.readNullableBytes(byteBuf, 256);
            this.verifyToken = ByteBufUtil.readNullableBytes(byteBuf, 256);
        } else {
            this.sharedSecret = ByteBufUtil.readBytes(byteBuf, 256);
            this.verifyToken = ByteBufUtil.readBytes(byteBuf, 256);
        }
    }
}
