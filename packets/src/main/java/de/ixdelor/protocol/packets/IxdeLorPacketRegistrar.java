package de.ixdelor.protocol.packets;

import de.ixdelor.protocol.PacketRegistrar;
import de.ixdelor.protocol.packets.core.ban.PacketServerBanInformation;
import de.ixdelor.protocol.packets.core.dashboard.PacketClientRequestDashboardUrl;
import de.ixdelor.protocol.packets.core.dashboard.PacketServerResponseDashboardUrl;
import de.ixdelor.protocol.packets.core.disconnect.PacketClientServerDisconnect;
import de.ixdelor.protocol.packets.core.invite.PacketClientInviteRequest;
import de.ixdelor.protocol.packets.core.invite.PacketServerInviteAvailable;
import de.ixdelor.protocol.packets.core.invite.PacketServerInviteResponse;
import de.ixdelor.protocol.packets.core.other.PacketServerDisplayChat;
import de.ixdelor.protocol.packets.core.other.PacketServerUserOnlineStatus;
import de.ixdelor.protocol.packets.core.report.PacketClientReportUser;
import de.ixdelor.protocol.packets.core.role.PacketServerRoleInformation;
import de.ixdelor.protocol.packets.core.slot.PacketSlotUpdate;
import de.ixdelor.protocol.packets.core.tag.PacketServerUpdateTeamTag;
import de.ixdelor.protocol.packets.core.texture.PacketServerTextureResponse;
import de.ixdelor.protocol.packets.core.texture.PacketServerUpdateTexture;
import de.ixdelor.protocol.packets.core.texture.loader.PacketServerTextureLoaderConfiguration;
import de.ixdelor.protocol.packets.core.view.PacketClientViewEnter;
import de.ixdelor.protocol.packets.core.view.PacketClientViewLeave;
import de.ixdelor.protocol.registry.PacketRegistry;

/**
 * The packet registrar for all IxdeLor packets.
 */
public class IxdeLorPacketRegistrar implements PacketRegistrar {

    /**
     * Registers every IxdeLor packet class. The id each class gets comes from its PacketId
     * annotation, not from the order of calls, so the grouping below only mirrors HDPacketIds. A
     * packet class left out here has no registration in the registry, so it is not handled as an
     * IxdeLor packet. The registry is returned from each call, which is what allows the chaining.
     */
    @Override
    public void register(PacketRegistry registry) {
        // Dash-board related packets
        registry.registerPacket(PacketClientRequestDashboardUrl.class)
                .registerPacket(PacketServerResponseDashboardUrl.class);

        // General HD Skins packets per information
        registry.registerPacket(PacketServerRoleInformation.class)
                .registerPacket(PacketServerBanInformation.class)
                .registerPacket(PacketSlotUpdate.class)
                .registerPacket(PacketClientServerDisconnect.class)
                .registerPacket(PacketServerUpdateTeamTag.class)
                .registerPacket(PacketServerUserOnlineStatus.class);

        // Player-view related packets
        registry.registerPacket(PacketClientViewEnter.class)
                .registerPacket(PacketClientViewLeave.class);

        // Skin-related packets
        registry.registerPacket(PacketServerUpdateTexture.class)
                .registerPacket(PacketServerTextureResponse.class);

        // Report, invite and other packets
        registry.registerPacket(PacketClientReportUser.class)
                .registerPacket(PacketServerInviteAvailable.class)
                .registerPacket(PacketClientInviteRequest.class)
                .registerPacket(PacketServerInviteResponse.class)
                .registerPacket(PacketServerDisplayChat.class)
                .registerPacket(PacketServerTextureLoaderConfiguration.class);
    }
}
