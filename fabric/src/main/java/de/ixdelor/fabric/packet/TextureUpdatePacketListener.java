/*
 * Forwards relay texture updates of type SKIN to the mod's HDSkinService as UUID, texture URL and
 * metadata; other texture types are ignored.
 */
package de.ixdelor.fabric.packet;

import de.ixdelor.fabric.IxdeLor;
import de.ixdelor.protocol.listener.PacketListener;
import de.ixdelor.protocol.packets.core.texture.PacketServerUpdateTexture;
import de.ixdelor.protocol.packets.texture.TextureType;

import io.netty.channel.Channel;

public class TextureUpdatePacketListener
{

    @PacketListener
    public void onUpdate(PacketServerUpdateTexture packet, Channel channel)
    {
        IxdeLor instance = IxdeLor.getInstance();
        // Before onInitializeClient has run, updates are dropped rather than queued.
        if(instance == null|| packet.getTextureType() != TextureType.SKIN)
        {
            return;
        }

        instance.getSkinService().handleTextureUpdate(
                packet.getUniqueId(),
                packet.getTextureUrl(),
                packet.getTextureMeta()
        );
    }

}
