/*
 * The server's answer to PacketClientPing, with the same one-byte body. encode writes
 * transactionId and decode reads it into the field, so a pong built from the ping's
 * getTransactionId() carries that value back.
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
 * Send by the server as the answer to a ping to measure the latency.
 */
@PacketId(id = PacketIdConstants.Read.PONG, listeningStates = PacketListeningState.READING)
public class PacketServerPong extends PacketBase
{

    private static final short VERSION = 1;

    private byte transactionId;

    /**
     * Creates an empty pong for the given version; transactionId stays 0 until decode reads it.
     */
    public PacketServerPong(short packetVersion)
    {
        super(packetVersion);
    }

    /**
     * Builds an outgoing pong fixed at VERSION with the given id.
     */
    public PacketServerPong(byte transactionId)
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
