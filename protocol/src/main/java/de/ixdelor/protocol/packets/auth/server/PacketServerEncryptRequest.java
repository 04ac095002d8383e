/*
 * Builds and parses the server's encryption request, whose packet version encodes two separate
 * choices: the auth type and whether the hybrid flag is sent. The factories pick the version, with
 * mojang giving 1 or 3 and custom giving 2 or 4, taking the higher value when hybrid is true.
 * getType maps that version back to an AuthType, and encode and decode both switch on it. Only
 * MOJANG requests carry the server id string ahead of the key and token byte arrays, and only
 * versions 3 and 4 append the hybrid boolean.
 */
package de.ixdelor.protocol.packets.auth.server;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketIdConstants;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

@PacketId(
        id = PacketIdConstants.Auth.ENCRYPT_REQUEST,
        listeningStates = PacketListeningState.AUTHENTICATING
)
public class PacketServerEncryptRequest extends PacketBase {

    private String serverId;
    private byte[] publicKey;
    private byte[] verifyToken;
    private boolean hybrid;

    /**
     * Reached only through mojang, so the server id is set only for MOJANG-typed versions 1 and 3.
     */
    private PacketServerEncryptRequest(short packetVersion, @NotNull String serverId, byte[] publicKey, byte[] verifyToken, boolean hybrid) {
        super(packetVersion);
        this.serverId = serverId;
        this.publicKey = publicKey;
        this.verifyToken = verifyToken;
        this.hybrid = hybrid;
    }

    /**
     * Leaves serverId null, which the IXDELOR branch of encode never reads; the caller must pair
     * it with version 2 or 4, or getType throws when the packet is encoded.
     */
    public PacketServerEncryptRequest(short packetVersion, byte[] publicKey, byte[] verifyToken, boolean hybrid) {
        super(packetVersion);
        this.publicKey = publicKey;
        this.verifyToken = verifyToken;
        this.hybrid = hybrid;
    }

    public static PacketServerEncryptRequest mojang(@NotNull String serverId, @NotNull byte[] publicKey, @NotNull byte[] verifyToken, boolean hybrid) {
        return new PacketServerEncryptRequest((short) (hybrid ? 3 : 1), serverId, publicKey, verifyToken, hybrid);
    }

    public static PacketServerEncryptRequest custom(byte[] publicKey, byte[] verifyToken, boolean hybrid) {
        return new PacketServerEncryptRequest((short) (hybrid ? 4 : 2), publicKey, verifyToken, hybrid);
    }

    public PacketServerEncryptRequest(short packetVersion) {
        super(packetVersion);
    }

    /**
     * Any version outside 1 to 4 throws IllegalStateException, so a packet built with such a
     * version fails in both encode and decode.
     */
    public AuthType getType() {
        switch (this.getPacketVersion()) {
            case 0x01:
            case 0x03:
                return AuthType.MOJANG;
            case 0x02:
            case 0x04:
                return AuthType.IXDELOR;
            default:
                throw new IllegalStateException("Unexpected value: " + this.getPacketVersion());
        }
    }

    public String getServerId() {
        return serverId;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getVerifyToken() {
        return verifyToken;
    }

    public boolean isHybrid() {
        return hybrid;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // What type of auth we are using
        AuthType type = this.getType();
        switch (type) {
            case MOJANG:
                ByteBufUtil.writeStringUTF8(this.serverId, byteBuf, 128);
                ByteBufUtil.writeBytes(this.publicKey, byteBuf, 256);
                ByteBufUtil.writeBytes(this.verifyToken, byteBuf, 256);
                break;
            case IXDELOR:
                ByteBufUtil.writeBytes(this.publicKey, byteBuf, 256);
                ByteBufUtil.writeBytes(this.verifyToken, byteBuf, 256);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        // For versions 1 and 2 nothing more is written, and a decoded packet of those versions
        // keeps hybrid at its default false.
        if (super.getPacketVersion() >= 0x03) {
            byteBuf.writeBoolean(this.hybrid);
        }
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // What type of auth we are using
        AuthType type = this.getType();
        switch (type) {
            case MOJANG:
                // Reads follow encode's order exactly: server id with limit 128, then public key
                // and verify token with limit 256 each; any change must be made on both sides.
                this.serverId = ByteBufUtil.readStringUTF8(byteBuf, 128);
                this.publicKey = ByteBufUtil.readBytes(byteBuf, 256);
                this.verifyToken = ByteBufUtil.readBytes(byteBuf, 256);
                break;
            case IXDELOR:
                this.publicKey = ByteBufUtil.readBytes(byteBuf, 256);
                this.verifyToken = ByteBufUtil.readBytes(byteBuf, 256);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        if (super.getPacketVersion() >= 0x03) {
            this.hybrid = byteBuf.readBoolean();
        }
    }

    public enum AuthType {
        IXDELOR,
        MOJANG,
    }
}
