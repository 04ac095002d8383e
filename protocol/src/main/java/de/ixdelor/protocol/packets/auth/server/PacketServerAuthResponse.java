/*
 * Carries the server's answer to an authentication attempt, with an optional access token whose
 * presence depends on the packet version. The constructor used fixes the version: the success-only
 * constructor sets version 1, the token constructor sets version 2, and the short constructor is
 * for the receiving side, which then calls decode. Encode and decode walk the same layout: a
 * success boolean, then, for version 2 or higher, a presence flag followed by the token's long
 * timestamp and its UTF-8 string.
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
        id = PacketIdConstants.Auth.SUCCESS,
        listeningStates = PacketListeningState.AUTHENTICATING
)
public class PacketServerAuthResponse extends PacketBase {

    private boolean success;
    /**
     * Stays null after decoding a version 1 packet, or a version 2 packet whose presence flag was
     * false.
     */
    private AccessToken accessToken;

    public PacketServerAuthResponse(boolean success) {
        super((short) 1);
        this.success = success;
    }

    public PacketServerAuthResponse(boolean success, AccessToken accessToken) {
        super((short) 2);
        this.success = success;
        this.accessToken = accessToken;
    }

    public PacketServerAuthResponse(short packetVersion) {
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        byteBuf.writeBoolean(this.success);
        if (this.getPacketVersion() >= 0x02) {
            // The flag lets version 2 carry no token: new PacketServerAuthResponse(true, null)
            // writes true, then false, and nothing more.
            byteBuf.writeBoolean(this.accessToken != null);
            if (this.accessToken != null) {
                byteBuf.writeLong(this.accessToken.getInvalidTimestamp());
                // 128 is the limit handed to ByteBufUtil for the token string, and decode passes
                // the same limit.
                ByteBufUtil.writeStringUTF8(this.accessToken.getAccessToken(), byteBuf, 128);
            }
        }
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.success = byteBuf.readBoolean();
        if (this.getPacketVersion() >= 0x02) {
            if (byteBuf.readBoolean())
                this.accessToken = new AccessToken(byteBuf.readLong(), ByteBufUtil.readStringUTF8(byteBuf, 128));
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public static class AccessToken {
        private final long invalidTimestamp;
        private final String accessToken;

        public AccessToken(long invalidTimestamp, @NotNull String accessToken) {
            this.invalidTimestamp = invalidTimestamp;
            this.accessToken = accessToken;
        }

        public long getInvalidTimestamp() {
            return invalidTimestamp;
        }

        public @NotNull String getAccessToken() {
            return accessToken;
        }
    }
}
