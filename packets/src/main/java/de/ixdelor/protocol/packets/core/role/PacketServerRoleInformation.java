/*
 * Describes a role's settings: a display string, staff and rate-limit flags, a texture-slot count
 * and, from version 2 on, whether online users may be seen. Encode and decode walk the same field
 * order, and the packet version decides whether the trailing flag is present. The five-argument
 * constructor produces version 2 and the four-argument one produces version 1, so callers choose
 * the layout by choosing the constructor.
 */
package de.ixdelor.protocol.packets.core.role;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

@PacketId(id = HDPacketIds.ROLE_INFORMATION, listeningStates = PacketListeningState.READING)
public class PacketServerRoleInformation extends PacketBase {

    private static final short VERSION = 2;

    private String minecraftDisplay;
    private boolean staff;
    private boolean rateLimits;
    private int maxTextureSlots;
    private boolean allowToSeeOnlineUsers;

    public PacketServerRoleInformation(@NotNull String minecraftDisplay, boolean staff, boolean rateLimits, int maxTextureSlots, boolean allowToSeeOnlineUsers) {
        super(VERSION);
        this.minecraftDisplay = minecraftDisplay;
        this.staff = staff;
        this.rateLimits = rateLimits;
        this.maxTextureSlots = maxTextureSlots;
        this.allowToSeeOnlineUsers = allowToSeeOnlineUsers;
    }

    /**
     * Version 1 form: allowToSeeOnlineUsers stays false and is not written.
     */
    public PacketServerRoleInformation(@NotNull String minecraftDisplay, boolean staff, boolean rateLimits, int maxTextureSlots) {
        super((short) 1);
        this.minecraftDisplay = minecraftDisplay;
        this.staff = staff;
        this.rateLimits = rateLimits;
        this.maxTextureSlots = maxTextureSlots;
    }

    /**
     * Used for decoding, and the version given must equal the sender's. The trailing flag is not
     * marked in the bytes.
     */
    public PacketServerRoleInformation(short packetVersion) {
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        ByteBufUtil.writeStringUTF8(this.minecraftDisplay, byteBuf, 32);
        byteBuf.writeBoolean(this.staff);
        byteBuf.writeBoolean(this.rateLimits);
        // writeByte keeps only the low eight bits and decode reads them unsigned, so only values
        // 0–255 round-trip. For example, 300 arrives as 44.
        byteBuf.writeByte(this.maxTextureSlots);
        if (super.getPacketVersion() >= 2)
            byteBuf.writeBoolean(this.allowToSeeOnlineUsers);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.minecraftDisplay = ByteBufUtil.readStringUTF8(byteBuf, 32);
        this.staff = byteBuf.readBoolean();
        this.rateLimits = byteBuf.readBoolean();
        this.maxTextureSlots = byteBuf.readUnsignedByte();
        // Decoding at version 1 leaves this flag at false, its Java default, on a new instance.
        if (super.getPacketVersion() >= 2)
            this.allowToSeeOnlineUsers = byteBuf.readBoolean();
    }

    @NotNull
    public String getMinecraftDisplay() {
        return this.minecraftDisplay;
    }

    public boolean isStaff() {
        return this.staff;
    }

    public boolean isRateLimits() {
        return this.rateLimits;
    }

    public int getMaxTextureSlots() {
        return this.maxTextureSlots;
    }

    public boolean isAllowToSeeOnlineUsers() {
        return this.allowToSeeOnlineUsers;
    }

}
