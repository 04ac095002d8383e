// Stand-in for the game: the connection to a game server.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
