package de.ixdelor.protocol.packets;

/**
 * All ids for IxdeLor packets with the same version that can be used both
 * on client and server.
 */
public interface HDPacketIds {

    // -------------------------------------------------------------------------------
    // Dash-board related packets
    // -------------------------------------------------------------------------------
    /**
     * A request to open the module selection dashboard from a Minecraft command.
     */
    int REQUEST_DASHBOARD_URL = 400;

    /**
     * A response from the server with the dashboard URL.
     */
    int RESPONSE_DASHBOARD_URL = 401;

    // -------------------------------------------------------------------------------
    // General IxdeLor packets
    // -------------------------------------------------------------------------------
    /**
     * A server role information for all connected clients.
     */
    int ROLE_INFORMATION = 420;
    /**
     * A value-holding packet with the server ban information of the client. Contains
     * the reason and the ban timeout if the user is currently banned.
     *
     * This packet is also used to notify a client that it has been unbanned.
     */
    int BAN_INFORMATION = 421;
    /**
     * An information for all connected users on a server to know when the slot information
     * (current online players, max players) has been updated.
     */
    int SLOT_UPDATE = 422;
    /**
     * A packet sent from a client to its server that contains a notification that the user
     * has disconnected from an in-game server.
     */
    int CLIENT_INGAME_SERVER_DISCONNECT = 423;
    /**
     * A packet that contains the new team tag of a user.
     */
    int SERVER_UPDATE_TEAM_TAG = 424;

    /**
     * Carries a user's online status. The ids are shared by client and server and must stay unique
     * across this interface, so a new packet takes an unused number and existing values are never
     * renumbered. Gaps such as 426 to 450 and 459 are unused here; both sides must agree on the
     * same value.
     */
    int USER_ONLINE_STATUS = 425;
    // -------------------------------------------------------------------------------
    // Texture-view related packets
    // -------------------------------------------------------------------------------
    /**
     * A packet sent by a client that wants to enter a texture view.
     */
    int CLIENT_PLAYER_VIEW_ENTER = 451;
    /**
     * A packet sent by a client that wants to remove itself from the texture viewers of the
     * specified user.
     */
    int CLIENT_PLAYER_VIEW_LEAVE = 452;

    // -------------------------------------------------------------------------------
    // Skin-related packets
    // -------------------------------------------------------------------------------
    /**
     * A packet to notify clients that a user has updated its texture.
     */
    int SERVER_TEXTURE_UPDATE = 453;
    /**
     * A packet sent by a (normal) user to report a user for a violation.
     */
    int CLIENT_REPORT = 454;
    /**
     * A packet response from the server to the requesting client of a texture update packet.
     */
    int SERVER_TEXTURE_RESPONSE = 455;

    // -------------------------------------------------------------------------------
    // Invite-related packets
    // -------------------------------------------------------------------------------
    /**
     * A server packet to inform a client that an invite is available.
     *
     * Packet Version:
     *  1: Initial packet
     */
    int SERVER_INVITE_AVAILABLE = 456;
    /**
     * A request from the client to invite a user.
     *
     * Packet Version:
     *  1: Initial packet
     */
    int CLIENT_INVITE = 457;
    /**
     * A response to the client for a invite request.
     *
     * Packet Version:
     *  1: Initial packet
     */
    int SERVER_INVITE_RESPONSE = 458;
    /**
     * Used to display general chat messages sent by the server.
     */
    int SERVER_DISPLAY_CHAT = 460;
    /**
     * Used to notify the client that it should update the texture loader configuration.
     */
    int SERVER_TEXTURE_LOADER_CONFIGURATION = 465;
}
