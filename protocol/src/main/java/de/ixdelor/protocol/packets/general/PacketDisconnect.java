/*
 * Reuses the display-achievement packet's fields and wire format under the general disconnect id,
 * registered with an empty listeningStates list. The constructors only forward their arguments to
 * the parent.
 */
package de.ixdelor.protocol.packets.general;

import de.ixdelor.protocol.packets.reading.other.PacketServerDisplayAchievement;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketIdConstants;

@PacketId(
        id = PacketIdConstants.General.DISCONNECT,
        listeningStates = {}
)
public class PacketDisconnect extends PacketServerDisplayAchievement {

    // One static instance is shared by every use, built with translate set to false and a fixed
    // title and message.
    public static final PacketDisconnect ADDRESS_BLOCKED = new PacketDisconnect(
            false,
            "§4§lDisconnected",
            "Your IP has been blocked temporarily because you have exceeded the rate limit multiple times"
    );

    private static final short VERSION = 1;

    public PacketDisconnect(short packetVersion) {
        super(packetVersion);
    }

    public PacketDisconnect(boolean translate, String title, String message) {
        super(translate, title, message);
    }

    public PacketDisconnect(short packetVersion, boolean translate, String title, String message) {
        super(packetVersion, translate, title, message);
    }
}
