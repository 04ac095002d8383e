/*
 * Carries one chat message with an optional click type and click value. The three-argument
 * constructor fills the fields for sending, and `encode` writes them. The short constructor leaves
 * them null until `decode` reads them back. Both sides must use the same field order and the same
 * length limits, or the stream falls out of step.
 */
package de.ixdelor.protocol.packets.reading.other;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@PacketId(
        id = 121,
        listeningStates = PacketListeningState.READING
)
public class PacketServerDisplayChat extends PacketBase {

    /**
     * Version stamped on packets built by the three-argument constructor. Received packets keep
     * whatever version the registry passes in.
     */
    private static final short VERSION = 1;

    private String message;
    private String clickType;
    private String clickValue;

    public PacketServerDisplayChat(String message, String clickType, String clickValue) {
        super(VERSION);

        this.message = message;
        this.clickType = clickType;
        this.clickValue = clickValue;
    }

    /**
     * Lets the registry create an empty instance by reflection, since it looks up a public
     * constructor taking a single short.
     */
    public PacketServerDisplayChat(short packetVersion) {
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf)
            throws UnknownPacketVersionException {
        // The message is written first and always as a non-null string. The click fields come
        // next, as nullable strings. Limits 4096, 128 and 1024 are repeated in `decode` and must
        // stay equal.
        ByteBufUtil.writeStringUTF8(this.message, byteBuf, 4096);
        ByteBufUtil.writeNullableStringUTF8(this.clickType, byteBuf, 128);
        ByteBufUtil.writeNullableStringUTF8(this.clickValue, byteBuf, 1024);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf)
            throws UnknownPacketVersionException {
        this.message = ByteBufUtil.readStringUTF8(byteBuf, 4096);
        this.clickType = ByteBufUtil.readNullableStringUTF8(byteBuf, 128);
        this.clickValue = ByteBufUtil.readNullableStringUTF8(byteBuf, 1024);
    }

    /**
     * Declared non-null, but this returns null if called on a version-only instance before
     * `decode`.
     */
    public @NotNull String getMessage() {
        return this.message;
    }

    public @Nullable String getClickType() {
        return this.clickType;
    }

    public @Nullable String getClickValue() {
        return this.clickValue;
    }
}
