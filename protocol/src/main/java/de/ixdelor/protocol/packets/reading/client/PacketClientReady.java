/*
 * Announces that a client is ready, reporting its addon version, client name and game version.
 * Encode always writes the newest layout: a short, then the game version string with limit 16,
 * then the client string with limit 32. Decode instead checks the packet version field by field,
 * so a packet from an older sender leaves later fields at their defaults: addonVersion 2, the
 * clientVersion initializer, and minecraftVersion null.
 */
package de.ixdelor.protocol.packets.reading.client;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketIdConstants;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

@PacketId(
        id = PacketIdConstants.Read.CLIENT_READY,
        listeningStates = PacketListeningState.READING
)
public class PacketClientReady extends PacketBase {

    private static final short VERSION = 5;

    /**
     * These initializers are the fallback values whenever decode reads a version too old to carry
     * the field.
     */
    private short addonVersion = 2;
    private String clientVersion = "LabyMod 3";
    private String minecraftVersion;

    public PacketClientReady(short addonVersion, String clientVersion, String minecraftVersion) {
        super(VERSION);
        this.addonVersion = addonVersion;
        this.clientVersion = clientVersion;
        this.minecraftVersion = minecraftVersion;
    }

    public PacketClientReady(short packetVersion) {
        super(packetVersion);
    }

    public int getAddonVersion() {
        return addonVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        byteBuf.writeShort(this.addonVersion);
        ByteBufUtil.writeStringUTF8(this.minecraftVersion, byteBuf, 16);
        ByteBufUtil.writeStringUTF8(this.clientVersion, byteBuf, 32);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        if (super.getPacketVersion() >= 2) {
            this.addonVersion = byteBuf.readShort();
        }

        if (super.getPacketVersion() == 3) {
            // Version 3 sent the game version as an index into MinecraftVersion: a byte of 2
            // selects V1_16, and stripping "V" and turning "_" into "." gives "1.16"; an index
            // outside 0 to 4, such as 7, leaves null.
            int rawVersion = byteBuf.readByte();
            MinecraftVersion[] versions = MinecraftVersion.values();
            this.minecraftVersion = versions.length > rawVersion && rawVersion >= 0 ? versions[rawVersion].name().replace("V", "").replace("_", ".") : null;
        } else if (super.getPacketVersion() >= 4) {
            this.minecraftVersion = ByteBufUtil.readStringUTF8(byteBuf, 16);
        }

        if (super.getPacketVersion() >= 5) {
            this.clientVersion = ByteBufUtil.readStringUTF8(byteBuf, 32);
        }
    }

    public enum MinecraftVersion {
        V1_8, V1_12, V1_16, V1_17, V1_18
    }
}
