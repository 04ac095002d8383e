package de.ixdelor.protocol.registry;

/**
 * Contains all used constants in packet ids so it is easier to differentiate in packet ids.
 */
public interface PacketIdConstants
{

    /**
     * Packet constants for the authentication phase.
     */
    interface Auth
    {

        /**
         * Sent by the client to start the auth procedure.
         */
        int LOGIN_BEGIN = 0x001;

        /**
         * Send by the server to request the encryption from the client.
         */
        int ENCRYPT_REQUEST = 0x002;

        /**
         * Send by the client as the answer to the encryption request.
         */
        int ENCRYPT_RESPONSE = 0x003;

        /**
         * Send by the server to set up the compression.
         */
        int COMPRESSION = 0x004;

        /**
         * Send by the server to end the authentication phase.
         */
        int SUCCESS = 0x005;
    }

    /**
     * Packet constants for packets which will be read (at any moment).
     */
    interface Read
    {

        /**
         * Sent when the client is ready.
         */
        int CLIENT_READY = 0x06A;

        /**
         * Displays an achievement with a title and a message.
         */
        int DISPLAY_ACHIEVEMENT = 0x078;

        /**
         * A query response to a previous query-packet.
         */
        int QUERY_RESPONSE = 0x086;

        /**
         * Overrides the messages to change them.
         */
        int OVERRIDE_MESSAGES = 0x0A6;

        /**
         * Send by the client to measure the latency to the server.
         */
        int PING = 0x0A7;

        /**
         * Send by the server as the answer to a ping.
         */
        int PONG = 0x0A8;
    }

    /**
     * Packet constants for general packets.
     */
    interface General
    {

        /**
         * Used to disconnect.
         */
        int DISCONNECT = 0x0C9;

        /**
         * Used to set the reconnect delay.
         */
        int RECONNECT_DELAY = 0x0CA;
    }
}
