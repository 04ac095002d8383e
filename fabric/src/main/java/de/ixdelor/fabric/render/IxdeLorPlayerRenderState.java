package de.ixdelor.fabric.render;

import net.minecraft.network.chat.Component;

/**
 * Interface for player render state.
 */
public interface IxdeLorPlayerRenderState {

    /**
     * Returns the custom team tag.
     *
     * @return The team tag.
     */
    Component ixdelor$getTeamTag();

    /**
     * Sets the team tag.
     *
     * @param teamTag The team tag.
     */
    void ixdelor$setTeamTag(Component teamTag);

}
