/*
 * Downloads a skin image over HTTP, normalizes it with HDSkinImageProcessor and registers it as a
 * dynamic texture, producing an HDSkinTexture that points at it. Download and processing run on
 * the game's non-critical I/O pool, and registration is posted to the client thread. Each stage
 * feeds the next through the returned future, which completes exceptionally if any stage fails.
 */
package de.ixdelor.fabric.skin;

import com.mojang.blaze3d.platform.NativeImage;

import de.ixdelor.fabric.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * Loads remote skins into the Minecraft texture manager.
 */
public class HDSkinTextureManager {

    public CompletableFuture<HDSkinTexture> load(final UUID uniqueId, final HDSkinDescriptor descriptor) {
        final Identifier textureId = Identifier.fromNamespaceAndPath(
                "ixdelor",
                "skins/" + uniqueId + "/" + FileUtil.getFilename(descriptor.url())
        );

        return CompletableFuture.supplyAsync(() -> loadImage(descriptor.url()), Util.nonCriticalIoPool())
                .thenCompose(image -> register(textureId, image))
                .thenApply(identifier -> new HDSkinTexture(
                        new ClientAsset.ResourceTexture(identifier, identifier),
                        descriptor.model()
                ));
    }

    private NativeImage loadImage(final String textureUrl) {
        try {
            // The downloaded image goes straight into process, which either returns it or closes
            // it.
            return HDSkinImageProcessor.process(download(textureUrl));
        } catch (final IOException exception) {
            // Wrapping the error in an unchecked exception lets it pass through supplyAsync and
            // complete the returned future exceptionally.
            throw new IllegalStateException("Unable to load IxdeLor texture from " + textureUrl, exception);
        }
    }

    private NativeImage download(final String textureUrl) throws IOException {
        // The connection goes through the proxy configured for the game client.
        final HttpURLConnection connection = (HttpURLConnection) URI.create(textureUrl)
                .toURL()
                .openConnection(Minecraft.getInstance().getProxy());
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.connect();

        try {
            final int responseCode = connection.getResponseCode();
            // Any status outside 200–299 counts as a failure: 404 / 100 is 4, so that response is
            // rejected.
            if (responseCode / 100 != 2) {
                throw new IOException("Unexpected response " + responseCode + " while downloading " + textureUrl);
            }

            try (InputStream inputStream = connection.getInputStream()) {
                return NativeImage.read(inputStream);
            }
        } finally {
            // The connection is disconnected whether the read succeeds or throws.
            connection.disconnect();
        }
    }

    private CompletableFuture<Identifier> register(final Identifier textureId, final NativeImage image) {
        final CompletableFuture<Identifier> future = new CompletableFuture<>();
        final Minecraft client = Minecraft.getInstance();

        // The texture is created and registered on the client thread, and the future is completed
        // from there.
        client.execute(() -> {
            try {
                final DynamicTexture texture = new DynamicTexture(textureId::toString, image);
                client.getTextureManager().register(textureId, texture);
                future.complete(textureId);
            } catch (final Throwable throwable) {
                // If creating or registering the texture fails, the image is closed here; on
                // success it has been handed to the DynamicTexture.
                image.close();
                future.completeExceptionally(throwable);
            }
        });

        return future;
    }

}
