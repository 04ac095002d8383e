/*
 * Keeps one future per player UUID for an optional custom skin and swaps that skin into PlayerSkin
 * values once the future has finished. While connected, the first lookup for a UUID sends a
 * view-enter query, turns the texture response into a descriptor and passes it to
 * HDSkinTextureManager. Pushed updates replace the stored future directly, and clear drops all of
 * them. Failures are logged and stored as empty results, so the vanilla skin stays in use until
 * the entry is replaced or cleared.
 */
package de.ixdelor.fabric.skin;

import com.mojang.authlib.GameProfile;

import de.ixdelor.fabric.IxdeLor;
import de.ixdelor.fabric.util.ProfileUtil;
import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.client.NetworkClient;
import de.ixdelor.protocol.concurrent.FutureListener;
import de.ixdelor.protocol.packets.core.texture.PacketServerTextureResponse;
import de.ixdelor.protocol.packets.core.view.PacketClientViewEnter;
import de.ixdelor.protocol.packets.texture.Texture;
import de.ixdelor.protocol.packets.texture.TextureMeta;
import de.ixdelor.protocol.packets.texture.TextureType;
import de.ixdelor.protocol.packets.texture.meta.SkinTextureMeta;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.jetbrains.annotations.NotNull;

/**
 * Cached service for resolving IxdeLor skin overrides.
 */
public class HDSkinService {

    private final NetworkClient client;
    private final HDSkinTextureManager textureManager = new HDSkinTextureManager();
    /**
     * An entry stays after its future completes, including empty or failed results, so a player is
     * not queried again until handleTextureUpdate or clear replaces the entry.
     */
    private final ConcurrentMap<UUID, CompletableFuture<Optional<HDSkinTexture>>> skins = new ConcurrentHashMap<>();

    public HDSkinService(final NetworkClient client) {
        this.client = client;
    }

    /**
     * Applies a loaded override immediately, while leaving the vanilla skin untouched
     * until the IxdeLor texture is ready.
     *
     * @param profile The player profile.
     * @param original The original vanilla skin.
     * @return The IxdeLor skin if loaded, otherwise the original skin.
     */
    public PlayerSkin applyIfLoaded(final GameProfile profile, final PlayerSkin original) {
        final UUID uniqueId = ProfileUtil.extractUniqueId(profile);

        // A profile without a UUID cannot be looked up, so it keeps the vanilla skin.
        if (uniqueId == null) {
            return original;
        }

        final CompletableFuture<Optional<HDSkinTexture>> future = getSkin(uniqueId);
        // Never waits: while a load is pending the vanilla skin is returned, and a later call
        // picks up the result once the future is done.
        if (!future.isDone()) {
            return original;
        }

        return apply(original, future.getNow(Optional.empty()));
    }

    public void handleTextureUpdate(
            final UUID uniqueId,
            final String textureUrl,
            final TextureMeta textureMeta
    ) {
        // A null URL stores a finished empty result, so the player shows the vanilla skin and no
        // query is sent for them.
        if (textureUrl == null) {
            skins.put(uniqueId, CompletableFuture.completedFuture(Optional.empty()));
            return;
        }

        final HDSkinDescriptor descriptor = new HDSkinDescriptor(textureUrl, toModel(textureMeta));
        // put replaces any earlier future, even one still loading; that earlier load keeps
        // running, but its result is no longer looked up.
        skins.put(uniqueId, this.textureManager.load(uniqueId, descriptor).thenApply(Optional::of).exceptionally(throwable -> {
            IxdeLor.LOGGER.warn("Failed to apply IxdeLor texture update for {}", uniqueId, throwable);
            return Optional.empty();
        }));
    }

    /**
     * After this, the next lookup for each player queries the server again, as long as the client
     * is connected.
     */
    public void clear() {
        this.skins.clear();
    }

    private PlayerSkin apply(final PlayerSkin original, final Optional<HDSkinTexture> hdSkin) {
        return hdSkin.map(skin -> skin.applyTo(original)).orElse(original);
    }

    private CompletableFuture<Optional<HDSkinTexture>> getSkin(final UUID uniqueId) {
        // While disconnected nothing is queried or cached, so a lookup after reconnecting starts a
        // real load.
        if (!this.client.isConnected()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }

        // computeIfAbsent starts at most one load per UUID, and concurrent callers share the same
        // future.
        return this.skins.computeIfAbsent(uniqueId, this::loadSkin);
    }

    private CompletableFuture<Optional<HDSkinTexture>> loadSkin(final UUID uniqueId) {
        // Turns the network listener into a CompletableFuture: a null or cancelled query gives an
        // empty descriptor, and a response gives whatever extractDescriptor finds.
        final CompletableFuture<Optional<HDSkinDescriptor>> descriptorFuture = new CompletableFuture<>();

        this.client.sendQuery(new PacketClientViewEnter(uniqueId)).addListener(new FutureListener<PacketBase>() {
            public void nullResult() {
                descriptorFuture.complete(Optional.empty());
            }

            @Override
            public void nonNullResult(@NotNull final PacketBase packetBase) {
                final PacketServerTextureResponse response = (PacketServerTextureResponse) packetBase;
                descriptorFuture.complete(extractDescriptor(response));
            }

            public void cancelled() {
                descriptorFuture.complete(Optional.empty());
            }
        });

        // An empty descriptor leads straight to an empty skin; otherwise the texture load is
        // chained on, and any failure along the way is logged and becomes an empty result.
        return descriptorFuture.thenCompose(descriptor -> descriptor.map(value -> this.textureManager.load(uniqueId, value).thenApply(Optional::of)).orElseGet(() -> CompletableFuture.completedFuture(Optional.empty())))
                .exceptionally(throwable -> {
                    IxdeLor.LOGGER.warn("Failed to load IxdeLor skin for {}", uniqueId, throwable);
                    return Optional.empty();
                });
    }

    private Optional<HDSkinDescriptor> extractDescriptor(final PacketServerTextureResponse response) {
        // Only the SKIN entry of the response is used; without one the player has no custom skin.
        final Texture texture = response.getTextures().get(TextureType.SKIN);
        if (texture == null) {
            return Optional.empty();
        }

        return Optional.of(new HDSkinDescriptor(texture.getTextureUrl(), toModel(texture.getTextureMeta())));
    }

    private PlayerModelType toModel(final TextureMeta textureMeta) {
        // A null or non-skin meta fails the pattern match and falls through to WIDE, as does a
        // skin meta that is not slim.
        if (textureMeta instanceof final SkinTextureMeta skinTextureMeta && skinTextureMeta.isSlim()) {
            return PlayerModelType.SLIM;
        }

        return PlayerModelType.WIDE;
    }

}
