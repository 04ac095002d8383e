// Stand-in for the game: the world the client shows.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
