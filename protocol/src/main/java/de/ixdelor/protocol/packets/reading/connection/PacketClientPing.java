/*
 * Carries one signed byte, the transaction id, from the client. encode writes exactly that byte
 * and decode reads it back, so the packet body is one byte long. PacketServerPong uses the same
 * layout, so the id can be sent back in the answer.
 */
package de.ixdelor.protocol.packets.reading.connection;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketIdConstants;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Send by the client to measure the latency to the server.
 */
@PacketId(id = PacketIdConstants.Read.PING, listeningStates = PacketListeningState.READING)
public class PacketClientPing extends PacketBase
{

    private static final short VERSION = 1;

    private byte transactionId;

    /**
     * Leaves transactionId at 0 until decode fills it from the buffer.
     */
    public PacketClientPing(short packetVersion)
    {
        super(packetVersion);
    }

    public PacketClientPing(byte transactionId)
    {
        super(VERSION);
        this.transactionId = transactionId;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException
    {
        byteBuf.writeByte(this.transactionId);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException
    {
        this.transactionId = byteBuf.readByte();
    }

    public byte getTransactionId()
    {
        return this.transactionId;
    }
}
