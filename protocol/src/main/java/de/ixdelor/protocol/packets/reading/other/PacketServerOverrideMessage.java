/*
 * Carries a language name and a map from message keys to replacement texts. The body is the
 * language string (limit 16), a 16-bit entry count, then each key (limit 64) followed by its
 * message (limit 128). For example, a map with two entries encodes as language, 2, key1, message1,
 * key2, message2. decode reads that sequence back into a new HashMap, so entry order is not kept,
 * and a key that appears twice in the data keeps only its last message.
 */
package de.ixdelor.protocol.packets.reading.other;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketIdConstants;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A packet containing a language and a map of messages which override the existing ones.
 */
@PacketId(id = PacketIdConstants.Read.OVERRIDE_MESSAGES, listeningStates = PacketListeningState.READING)
public class PacketServerOverrideMessage extends PacketBase
{

    private static final short VERSION = 1;

    private String language;
    private Map<String, String> messages;

    public PacketServerOverrideMessage(String language, Map<String, String> messages)
    {
        super(VERSION);
        this.language = language;
        this.messages = messages;
    }

    /**
     * Leaves language and messages null until decode sets them.
     */
    public PacketServerOverrideMessage(short packetVersion)
    {
        super(packetVersion);
    }

    public String getLanguage()
    {
        return this.language;
    }

    public Map<String, String> getMessages()
    {
        return this.messages;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException
    {
        ByteBufUtil.writeStringUTF8(this.language, byteBuf, 16);
        byteBuf.writeShort(this.messages.size());
        this.messages.forEach((key, message) ->
        {
            ByteBufUtil.writeStringUTF8(key, byteBuf, 64);
            ByteBufUtil.writeStringUTF8(message, byteBuf, 128);
        });
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException
    {
        this.language = ByteBufUtil.readStringUTF8(byteBuf, 16);
        int size = byteBuf.readShort();
        this.messages = new HashMap<>(size);
        for (int i = 0; i < size; i++)
        {
            // The key is read before its message because Java evaluates arguments from left to
            // right.
            this.messages.put(ByteBufUtil.readStringUTF8(byteBuf, 64), ByteBufUtil.readStringUTF8(byteBuf, 128));
        }
    }
}
