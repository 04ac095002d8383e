package de.ixdelor.protocol.packets.core.ban;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains information about a user bans.
 */
@PacketId(id = HDPacketIds.BAN_INFORMATION, listeningStates = PacketListeningState.READING)
public class PacketServerBanInformation extends PacketBase {

    /**
     * The timeout value indicating that a user is permanently banned.
     */
    public static final long BAN_PERMANENT = -1L;
    /**
     * The timeout value indicating that the user is unbanned.
     */
    public static final long UNBANNED = -2L;

    /**
     * The latest version of this packet.
     */
    private static final short VERSION = 1;

    /**
     * The reason of the ban.
     */
    private String reason;
    /**
     * The timeout of the ban.
     */
    private long timeout;

    /**
     * The timeout is either a regular value, BAN_PERMANENT (-1) or UNBANNED (-2); the reason may
     * be null, for example when sending an unban.
     */
    public PacketServerBanInformation(String reason, long timeout) {
        super(VERSION);

        this.reason = reason;
        this.timeout = timeout;
    }

    /**
     * Only available for internal usage.
     *
     * @param packetVersion The version of this packet.
     */
    public PacketServerBanInformation(short packetVersion) {
        // Used when decoding; the fields stay unset until decode fills them.
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // The field order must match decode exactly: a nullable reason of at most 128, then an
        // 8-byte timeout. Changing the order or the limit on one side only breaks decoding on the
        // other.
        ByteBufUtil.writeNullableStringUTF8(this.reason, byteBuf, 128);
        byteBuf.writeLong(this.timeout);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.reason = ByteBufUtil.readNullableStringUTF8(byteBuf, 128);
        this.timeout = byteBuf.readLong();
    }

    /**
     * Gets the reason why the user has been banned. Can be null.
     *
     * @return The reason of this packet.
     */
    @Nullable
    public String getReason() {
        return this.reason;
    }

    /**
     * Gets the timeout of the ban. Can be {@link PacketServerBanInformation#UNBANNED} to indicate that
     * no ban is present on this user.
     *
     * @return The timeout of this packet.
     */
    public long getTimeout() {
        return this.timeout;
    }

    /**
     * Gets whether or not the user is unbanned.
     *
     * @return If the user is unbanned.
     */
    public boolean isUnbanned() {
        // A packet with -2 means the ban was lifted, so the same id is used both for bans and
        // unbans.
        return this.timeout == UNBANNED;
    }

    /**
     * Gets whether or not a ban is permanent. Provided as shortcut.
     *
     * @return If the ban is permanent.
     */
    public boolean isPermanent() {
        return this.timeout == BAN_PERMANENT;
    }
}
