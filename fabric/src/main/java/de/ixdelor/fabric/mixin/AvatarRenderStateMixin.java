/*
 * Adds a team tag Component field to the vanilla AvatarRenderState and exposes it through
 * IxdeLorPlayerRenderState. The renderer mixin writes it during render-state extraction and reads
 * it when drawing the name display.
 */
package de.ixdelor.fabric.mixin;

import de.ixdelor.fabric.render.IxdeLorPlayerRenderState;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AvatarRenderState.class)
public class AvatarRenderStateMixin implements IxdeLorPlayerRenderState
{

    /**
     * Null means no team tag is drawn for this state.
     */
    @Unique
    private Component ixdelor$teamTag;

    @Override
    public Component ixdelor$getTeamTag()
    {
        return this.ixdelor$teamTag;
    }

    @Override
    public void ixdelor$setTeamTag(Component teamTag)
    {
        this.ixdelor$teamTag = teamTag;
    }

}
