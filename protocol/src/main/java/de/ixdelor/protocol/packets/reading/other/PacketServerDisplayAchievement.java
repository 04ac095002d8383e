/*
 * Holds an achievement notification: a flag saying whether title and message are translation keys,
 * plus the two strings. encode writes the flag first, then the title, then the message, each
 * string through ByteBufUtil with a limit of 128. decode reads them in the same order with the
 * same limits, so changing the order or a limit on one side without the other breaks the layout.
 * The first constructor is empty and takes only a version, one is fixed at VERSION, and one takes
 * both a version and the values.
 */
package de.ixdelor.protocol.packets.reading.other;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketIdConstants;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Displays an achievement notification with a title and a message, which may be translation keys.
 */
@PacketId(id = PacketIdConstants.Read.DISPLAY_ACHIEVEMENT, listeningStates = PacketListeningState.READING)
public class PacketServerDisplayAchievement extends PacketBase
{

    private static final short VERSION = 1;

    private boolean translate;
    private String title;
    private String message;

    public PacketServerDisplayAchievement(short packetVersion)
    {
        super(packetVersion);
    }

    public PacketServerDisplayAchievement(boolean translate, String title, String message)
    {
        super(VERSION);
        this.translate = translate;
        this.title = title;
        this.message = message; // max 128 chars
    }

    /**
     * Same as the value constructor, but the caller picks the packet version instead of VERSION.
     */
    public PacketServerDisplayAchievement(short packetVersion, boolean translate, String title, String message)
    {
        super(packetVersion);
        this.translate = translate;
        this.title = title;
        this.message = message;
    }

    public boolean isTranslationKey()
    {
        return this.translate;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getMessage()
    {
        return this.message;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException
    {
        byteBuf.writeBoolean(this.translate);
        ByteBufUtil.writeStringUTF8(this.title, byteBuf, 128);
        ByteBufUtil.writeStringUTF8(this.message, byteBuf, 128);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException
    {
        // Must mirror encode: the boolean, then the title, then the message.
        this.translate = byteBuf.readBoolean();
        this.title = ByteBufUtil.readStringUTF8(byteBuf, 128);
        this.message = ByteBufUtil.readStringUTF8(byteBuf, 128);
    }
}
