/*
 * Opens a login while AUTHENTICATING by sending a player name and an optional access token.
 * Outgoing instances use version 3, the version-only constructor serves decoding, and
 * supportsCustomLogin and supportsHybridAuth report whether the received version is at least 2 or
 * 3. Encode writes the token slot at every version, while decode reads it only from version 2 on
 * and leaves it null for version 1.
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

@PacketId(
    id = PacketIdConstants.Auth.LOGIN_BEGIN,
    listeningStates = {PacketListeningState.AUTHENTICATING}
)
public class PacketClientLoginBegin extends PacketBase {

    private static final short VERSION = 3;

    private String name;
    private String accessToken;

    // Leaves accessToken null, which encode writes through the nullable string writer.
    public PacketClientLoginBegin(@NotNull String name) {
        super(VERSION);
        this.name = name;
    }

    public PacketClientLoginBegin(String name, String accessToken) {
        super(VERSION);
        this.name = name;
        this.accessToken = accessToken;
    }

    public PacketClientLoginBegin(short packetVersion) {
        super(packetVersion);
    }

    public String getName() {
        return this.name;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public boolean supportsCustomLogin() {
        return super.getPacketVersion() >= 2;
    }

    public boolean supportsHybridAuth() {
        return super.getPacketVersion() >= 3;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // Both strings pass 128 as the ByteBufUtil bound; the name uses the non-nullable writer,
        // the token the nullable one.
        ByteBufUtil.writeStringUTF8(this.name, byteBuf, 128);
        ByteBufUtil.writeNullableStringUTF8(this.accessToken, byteBuf, 128);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.name = ByteBufUtil.readStringUTF8(byteBuf, 128);
        // Version 1 packets end after the name, so reading a token for them would run past the
        // frame.
        if (super.getPacketVersion() >= 2) {
            this.accessToken = ByteBufUtil.readNullableStringUTF8(byteBuf, 128);
        }
    }
}
