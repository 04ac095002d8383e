/*
 * Carries a chat message for display, optionally paired with a click type and a click value, and
 * serializes it in a layout that depends on the packet version. Version 1 holds only the message,
 * and version 2 appends the two click strings after it. The packet version is fixed by whichever
 * constructor is used, and it is the only thing that tells encode and decode whether the click
 * fields are present.
 */
package de.ixdelor.protocol.packets.core.other;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated
@PacketId(id = HDPacketIds.SERVER_DISPLAY_CHAT, listeningStates = PacketListeningState.READING)
public class PacketServerDisplayChat extends PacketBase {

    private String message;
    private String clickType;
    private String clickValue;

    /**
     * Version 1 form: the click fields stay null and are never written.
     */
    public PacketServerDisplayChat(String message) {
        super((short) 1);
        this.message = message;
    }

    public PacketServerDisplayChat(String message, String clickType, String clickValue) {
        super((short) 2);
        this.message = message;
        this.clickType = clickType;
        this.clickValue = clickValue;
    }

    /**
     * Used for decoding, and the version given must match the sender's. The bytes carry no marker
     * saying whether the click fields follow.
     */
    public PacketServerDisplayChat(short packetVersion) {
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        ByteBufUtil.writeStringUTF8(this.message, byteBuf, 4096);
        if (super.getPacketVersion() >= 2) {
            ByteBufUtil.writeNullableStringUTF8(this.clickType, byteBuf, 128);
            ByteBufUtil.writeNullableStringUTF8(this.clickValue, byteBuf, 1024);
        }
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.message = ByteBufUtil.readStringUTF8(byteBuf, 4096);
        // At version 1 the click fields keep their previous values, which are null on a freshly
        // constructed packet.
        if (super.getPacketVersion() >= 2) {
            this.clickType = ByteBufUtil.readNullableStringUTF8(byteBuf, 128);
            this.clickValue = ByteBufUtil.readNullableStringUTF8(byteBuf, 1024);
        }
    }

    @NotNull
    public String getMessage() {
        return this.message;
    }

    @Nullable
    public String getClickType() {
        return this.clickType;
    }

    @Nullable
    public String getClickValue() {
        return this.clickValue;
    }

}
