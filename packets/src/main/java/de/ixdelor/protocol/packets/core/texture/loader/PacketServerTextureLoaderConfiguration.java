/*
 * Carries a texture loader configuration in one packet: an enabled flag, a thread count, a load
 * URL and a matcher group number. The short constructor is used when decoding. It keeps the
 * received packet version and leaves the fields unset until decode fills them. The other
 * constructor sets every field and stamps the local VERSION for sending. encode and decode must
 * keep the same field order: boolean, int, a UTF-8 string capped at 1024, then int.
 */
package de.ixdelor.protocol.packets.core.texture.loader;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

@PacketId(
  id = HDPacketIds.SERVER_TEXTURE_LOADER_CONFIGURATION,
  listeningStates = PacketListeningState.READING
)
public class PacketServerTextureLoaderConfiguration extends PacketBase {

    /**
     * The sending constructor stamps this version on the packets it builds, while the decoding
     * constructor keeps whatever version it is given.
     */
    private static final short VERSION = 1;

    private boolean enabled;
    private int threads;

    private String textureLoadUrl;
    private int uniqueIdMatcherGroup;

    public PacketServerTextureLoaderConfiguration(short packetVersion) {
        super(packetVersion);
    }

    public PacketServerTextureLoaderConfiguration(boolean enabled, int threads, String textureLoadUrl, int uniqueIdMatcherGroup) {
        super(VERSION);
        this.enabled = enabled;
        this.threads = threads;
        this.textureLoadUrl = textureLoadUrl;
        this.uniqueIdMatcherGroup = uniqueIdMatcherGroup;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        byteBuf.writeBoolean(this.enabled);
        byteBuf.writeInt(this.threads);

        // decode passes the same 1024 limit to readStringUTF8, so both sides agree on the bound
        // for the URL string.
        ByteBufUtil.writeStringUTF8(this.textureLoadUrl, byteBuf, 1024);
        byteBuf.writeInt(this.uniqueIdMatcherGroup);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.enabled = byteBuf.readBoolean();
        this.threads = byteBuf.readInt();

        this.textureLoadUrl = ByteBufUtil.readStringUTF8(byteBuf, 1024);
        this.uniqueIdMatcherGroup = byteBuf.readInt();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getThreads() {
        return this.threads;
    }

    public @NotNull String getTextureLoadUrl() {
        return this.textureLoadUrl;
    }

    public int getUniqueIdMatcherGroup() {
        return this.uniqueIdMatcherGroup;
    }
}
