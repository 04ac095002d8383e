/*
 * Checks HDSkinService against a client that reports itself connected but only records what it
 * sends. The test plays the relay itself: it takes the query the service sent, builds a texture
 * response with the same query id and feeds it through the client's listener registry. A local
 * HTTP server provides the PNG, and polling runs Minecraft tasks until the loaded skin replaces
 * the vanilla one. FileUtil.getFilename is checked separately.
 */
package de.ixdelor.fabric.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import de.ixdelor.fabric.util.FileUtil;
import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.client.NetworkClientBase;
import de.ixdelor.protocol.packets.core.texture.PacketServerTextureResponse;
import de.ixdelor.protocol.packets.texture.Texture;
import de.ixdelor.protocol.packets.texture.TextureType;
import de.ixdelor.protocol.packets.texture.meta.SkinTextureMeta;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.channel.embedded.EmbeddedChannel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.junit.jupiter.api.Test;

class HDSkinServiceTest {

    private static final Identifier STEVE = Identifier.fromNamespaceAndPath("minecraft", "steve");

    /**
     * A client that counts as connected and keeps what it sends, so the test answers for the relay.
     */
    private static class OfflineClient extends NetworkClientBase {

        /**
         * Holds every packet the service sends, in order. The test reads the first one for its
         * query id and counts them at the end.
         */
        private final List<PacketBase> sent = new CopyOnWriteArrayList<>();

        OfflineClient() {
            super("localhost", 0, null, () -> "Steve", serverId -> true);
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public void sendPacket(PacketBase packet) {
            this.sent.add(packet);
        }
    }

    /**
     * Serves the same blank 64x32 PNG for any path with an exact content length. The returned URL
     * ends in alex.png, and that file name reappears in the texture path.
     */
    static String serveSkin() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/skins/alex.png";
    }

    @Test
    void vanillaSkinUntilTheQueriedTextureIsLoaded() throws Exception {
        new Minecraft(new User("Steve", UUID.randomUUID(), "token"));
        String url = serveSkin();
        OfflineClient client = new OfflineClient();
        HDSkinService service = new HDSkinService(client);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Alex");
        PlayerSkin vanilla = new PlayerSkin(new ClientAsset.ResourceTexture(STEVE, STEVE), null, null, PlayerModelType.WIDE, true);

        // An unloaded profile gets the vanilla skin back unchanged, and this first call sends the
        // texture query.
        assertSame(vanilla, service.applyIfLoaded(profile, vanilla));
        PacketServerTextureResponse response = PacketServerTextureResponse.withTextureUrl(
                Map.of(TextureType.SKIN, new Texture(TextureType.SKIN, 0, url, new SkinTextureMeta(true))));
        // Copying the query id from the sent request lets the registry match this response to the
        // pending query.
        response.setQueryId(client.sent.get(0).getQueryId());
        client.getPacketListenerRegistry().callPacketReceive(response, PacketListeningState.READING, new EmbeddedChannel());
        // Still vanilla straight after the response, because the download and texture registration
        // finish later through Minecraft tasks.
        assertSame(vanilla, service.applyIfLoaded(profile, vanilla));

        PlayerSkin skin = vanilla;
        // Polls for up to 5 seconds with a 10 ms sleep in the loop update, running queued
        // Minecraft tasks before each check.
        for (long end = System.currentTimeMillis() + 5000; skin == vanilla && System.currentTimeMillis() < end; Thread.sleep(10)) {
            Minecraft.getInstance().runAllTasks();
            skin = service.applyIfLoaded(profile, vanilla);
        }
        // The texture path is built from the ixdelor namespace, the profile id and the URL's file
        // name, for example ixdelor:skins/<id>/alex.png.
        assertEquals("ixdelor:skins/" + profile.id() + "/alex.png", skin.body().texturePath().toString());
        // SkinTextureMeta(true) in the response selects the slim model.
        assertEquals(PlayerModelType.SLIM, skin.model());
        // The repeated applyIfLoaded calls during polling sent no second query.
        assertEquals(1, client.sent.size());

        // An update with null values drops the loaded skin, so the vanilla skin is used again.
        service.handleTextureUpdate(profile.id(), null, null);
        assertSame(vanilla, service.applyIfLoaded(profile, vanilla));
        client.close();
    }

    @Test
    void filenameIsWhatFollowsTheLastSlash() {
        assertEquals("skin.png", FileUtil.getFilename("http://host/a/skin.png"));
        assertEquals("skin.png", FileUtil.getFilename("skin.png"));
        // A URL ending in a slash yields an empty name; a string without a slash is returned
        // whole.
        assertEquals("", FileUtil.getFilename("http://host/a/"));
    }

}
