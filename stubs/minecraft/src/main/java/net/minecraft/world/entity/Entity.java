// Stand-in for the game: a thing in the world, known by its id.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class Entity {

    public abstract UUID getUUID();
}
