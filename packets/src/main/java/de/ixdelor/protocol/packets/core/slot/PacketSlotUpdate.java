/*
 * Carries a single slot number, sent as one byte with no versioned fields.
 */
package de.ixdelor.protocol.packets.core.slot;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

@PacketId(id = HDPacketIds.SLOT_UPDATE, listeningStates = PacketListeningState.READING)
public class PacketSlotUpdate extends PacketBase {

    private static final short VERSION = 1;

    private int slot;

    public PacketSlotUpdate(int slot) {
        super(VERSION);
        this.slot = slot;
    }

    /**
     * Decoding entry point; the slot stays 0 until decode runs.
     */
    public PacketSlotUpdate(short packetVersion) {
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // Only the low eight bits are written and decode reads them unsigned, so the slot must lie
        // in 0–255. A slot of 256 arrives as 0, and -1 arrives as 255.
        byteBuf.writeByte(this.slot);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.slot = byteBuf.readUnsignedByte();
    }

    public int getSlot() {
        return this.slot;
    }

}
