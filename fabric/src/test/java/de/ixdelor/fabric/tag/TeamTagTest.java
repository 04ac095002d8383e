/*
 * Checks LegacyText.deserialize, which turns § codes into a Component with one sibling per styled
 * text run. Also checks TeamTagStorage, which parses tags pushed in PacketServerUpdateTeamTag
 * packets and removes them when the pushed tag is null.
 */
package de.ixdelor.fabric.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixdelor.protocol.client.ClientPacketListenerRegistry;
import de.ixdelor.protocol.listener.PacketListenerRegistry;
import de.ixdelor.protocol.packets.core.tag.PacketServerUpdateTeamTag;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.junit.jupiter.api.Test;

class TeamTagTest {

    @Test
    void colourCodesResetFormatsAndFormatCodesStack() {
        // The format codes l and o stack onto "Bold". The colour code c starts "Red" without those
        // formats, and r resets "Plain" to the empty style.
        List<Component> parts = LegacyText.deserialize("§l§oBold§cRed§rPlain").getSiblings();

        assertEquals(3, parts.size());
        assertEquals("Bold", parts.get(0).getString());
        assertTrue(parts.get(0).getStyle().isBold() && parts.get(0).getStyle().isItalic());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), parts.get(1).getStyle().getColor());
        assertFalse(parts.get(1).getStyle().isBold());
        assertSame(Style.EMPTY, parts.get(2).getStyle());
    }

    @Test
    void unknownCodesAndTrailingSignStayAsText() {
        // The unknown code z and the trailing § with no code character after it stay literal text,
        // in one run with the empty style.
        Component text = LegacyText.deserialize("§zTeam§");

        assertEquals(1, text.getSiblings().size());
        assertEquals("§zTeam§", text.getString());
        assertSame(Style.EMPTY, text.getSiblings().get(0).getStyle());
        // Codes with no text after them produce no siblings at all.
        assertEquals(0, LegacyText.deserialize("§a§l").getSiblings().size());
    }

    @Test
    void pushedTagsAreStoredParsedAndNullRemovesThem() {
        TeamTagStorage storage = new TeamTagStorage();
        // Registering the storage routes received tag packets to its listener method.
        PacketListenerRegistry registry = new ClientPacketListenerRegistry().registerListeners(storage);
        UUID player = UUID.randomUUID();

        // The packet is delivered as if it had arrived in the READING state on a channel.
        registry.callPacketReceive(new PacketServerUpdateTeamTag(player, "§6[Team]"), PacketListeningState.READING, new EmbeddedChannel());
        assertEquals("[Team]", storage.getTag(player).getString());
        // The gold colour from §6 sits on the first sibling's style, while the text itself keeps
        // only "[Team]".
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GOLD), storage.getTag(player).getSiblings().get(0).getStyle().getColor());

        // A null tag removes the player's entry instead of storing an empty one.
        registry.callPacketReceive(new PacketServerUpdateTeamTag(player, null), PacketListeningState.READING, new EmbeddedChannel());
        assertNull(storage.getTag(player));
    }

}
