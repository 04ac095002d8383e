/*
 * Runs real Relay instances on loopback and drives NetworkClient and ClientProvider against them
 * end to end. The tests cover token login reuse, a skin query with tag pushes, a server that never
 * answers, chat dispatch, reconnect timing, failed retries and the dashboard command. Every test
 * that calls await first constructs a Minecraft with a User for Steve. The await helper runs
 * Minecraft's queued tasks on the test thread while it polls, so work the client hands to the game
 * thread only runs inside await. Each test closes its clients and stops its relays at the end.
 */
package de.ixdelor.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import de.ixdelor.fabric.packet.NotificationsPacketListener;
import de.ixdelor.fabric.skin.HDSkinService;
import de.ixdelor.fabric.tag.TeamTagStorage;
import de.ixdelor.fabric.util.DashboardUtil;
import de.ixdelor.protocol.client.NetworkClient;
import de.ixdelor.protocol.client.handler.auth.FileClientCustomAuthHandler;
import de.ixdelor.protocol.client.provider.ClientProvider;
import de.ixdelor.protocol.listener.PacketListener;
import de.ixdelor.protocol.packets.IxdeLorPacketRegistrar;
import de.ixdelor.protocol.packets.reading.client.PacketClientReady;
import de.ixdelor.relay.Relay;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RelayEndToEndTest {

    /**
     * Random per run; the same id goes into each Minecraft User and into the LocalPlayer profile,
     * so both describe the same player.
     */
    private static final UUID STEVE = UUID.randomUUID();

    @TempDir
    Path folder;

    /**
     * With port 0 the relay binds a free port, which callers read back through getPort(). Each
     * relay gets its own fresh temporary directory, and the reconnect delay is passed straight
     * through.
     */
    private static Relay startRelay(int port, int reconnectDelay) throws Exception {
        Relay relay = new Relay("127.0.0.1", port, 0, Files.createTempDirectory("relay-skins"), reconnectDelay);
        relay.start();
        return relay;
    }

    /**
     * The username supplier always answers "Steve" and the join check always returns true.
     * Listeners are registered on the client before the provider is returned, so they are in place
     * before connect is called.
     */
    private static ClientProvider provider(Relay relay, Object... listeners) {
        NetworkClient client = NetworkClient.create("127.0.0.1", relay.getPort(), new ClientLogger(), () -> "Steve", serverId -> true);
        client.registerPackets(new IxdeLorPacketRegistrar());
        for (Object listener : listeners) {
            client.getPacketListenerRegistry().registerListeners(listener);
        }
        return new ClientProvider(client, "Fabric", "1.21.10", 7);
    }

    /**
     * Polls until the condition holds or the deadline passes, running Minecraft tasks and sleeping
     * 10 ms on each pass, so 5000 ms allows roughly 500 passes. The final assertTrue evaluates the
     * condition once more, so a timeout fails the test.
     */
    private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Minecraft.getInstance().runAllTasks();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void firstLoginStoresATokenAndTheSecondUsesIt() throws Exception {
        Relay relay = startRelay(0, 1000);
        List<String> joins = new CopyOnWriteArrayList<>();
        // joins::add records every server id the client is asked to join and returns true, which
        // accepts each one. Counting the entries shows how many logins went through a join.
        NetworkClient client = NetworkClient.create("127.0.0.1", relay.getPort(), new ClientLogger(), () -> "Steve", joins::add);
        // Tokens are kept under the JUnit temporary folder, so no state carries over between runs.
        FileClientCustomAuthHandler tokens = new FileClientCustomAuthHandler(this.folder.resolve("tokens"));
        client.setCustomAuthHandler(tokens);

        assertTrue(client.connect());
        // The first connect has to leave a stored token for Steve.
        String first = tokens.getAccessToken("Steve");
        assertNotNull(first);
        client.disconnect();
        assertTrue(client.connect());

        // Only the first login needed a join. The second one authenticated with the stored token
        // and was still handed a different token, which the next assertion checks.
        assertEquals(1, joins.size());
        assertNotEquals(first, tokens.getAccessToken("Steve"));
        client.close();
        relay.stop();
    }

    @Test
    void queriedSkinIsNormalisedAndAppliedAndPushedTagsAreStored() throws Exception {
        new Minecraft(new User("Steve", STEVE, "0"));
        Relay relay = startRelay(0, 1000);
        Path png = this.folder.resolve("alex.png");
        // A blank 64x32 PNG, half the height of a square skin.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        UUID alex = UUID.randomUUID();
        // The relay command assigns this file to alex with the slim model.
        relay.handleCommand("skin " + alex + " " + png + " slim");
        TeamTagStorage tags = new TeamTagStorage();
        // TeamTagStorage is registered as a listener, so tags the relay pushes end up in it.
        ClientProvider provider = provider(relay, tags);
        assertTrue(provider.connect());

        HDSkinService service = new HDSkinService(provider.getClient());
        Identifier steve = Identifier.fromNamespaceAndPath("minecraft", "steve");
        // The vanilla skin uses the Steve texture with the wide model. applyIfLoaded returns this
        // exact object until the HD skin is ready, which is why the wait compares references.
        PlayerSkin vanilla = new PlayerSkin(new ClientAsset.ResourceTexture(steve, steve), null, null, PlayerModelType.WIDE, true);
        GameProfile profile = new GameProfile(alex, "Alex");
        // The first call sends the texture query, as HDSkinServiceTest shows. Loading then
        // finishes through Minecraft tasks that await runs.
        await(() -> service.applyIfLoaded(profile, vanilla) != vanilla, 5000);
        PlayerSkin skin = service.applyIfLoaded(profile, vanilla);
        assertEquals(PlayerModelType.SLIM, skin.model());
        // A height of 64 shows that the 64x32 upload was turned into a square texture before it
        // was registered.
        DynamicTexture texture = (DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(skin.body().texturePath());
        assertEquals(64, texture.getPixels().getHeight());

        relay.handleCommand("tag " + alex + " §6[Team]");
        await(() -> tags.getTag(alex) != null, 5000);
        // The § colour code becomes style, so only "[Team]" remains as text.
        assertEquals("[Team]", tags.getTag(alex).getString());
        provider.getClient().close();
        relay.stop();
    }

    @Test
    void aLoginWithoutAnswerLeavesNoConnectionOpen() throws Exception {
        // The test never accepts or answers on this socket, so the login gets no reply. connect
        // must then report false and leave no open connection behind.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetworkClient client = NetworkClient.create("127.0.0.1", silent.getLocalPort(), new ClientLogger(), () -> "Steve", serverId -> true);
            assertFalse(client.connect());
            assertFalse(client.isConnected());
            client.close();
        }
    }

    @Test
    void relayChatIsShownOnTheGameThread() throws Exception {
        new Minecraft(new User("Steve", STEVE, "0"));
        List<Thread> shownOn = new CopyOnWriteArrayList<>();
        // Records the thread each system message is shown on instead of displaying it.
        Minecraft.getInstance().player = new LocalPlayer(new GameProfile(STEVE, "Steve")) {
            @Override
            public void sendSystemMessage(Component message) {
                shownOn.add(Thread.currentThread());
            }
        };
        Relay relay = startRelay(0, 1000);
        // Counts PacketClientReady on the relay side. Waiting for one ready packet makes sure the
        // session is fully set up before the chat command is sent.
        ReadyCounter ready = new ReadyCounter();
        relay.getPacketListenerRegistry().registerListeners(ready);
        ClientProvider provider = provider(relay, new NotificationsPacketListener());
        assertTrue(provider.connect());
        await(() -> ready.count.get() == 1, 3000);

        relay.handleCommand("chat Hello");
        await(() -> !shownOn.isEmpty(), 3000);
        // Exactly one message arrived, and it arrived on the test thread. Only await, running on
        // that thread, executes queued Minecraft tasks, so the listener handed the message to the
        // game thread instead of showing it on a network thread.
        assertEquals(List.of(Thread.currentThread()), shownOn);
        provider.getClient().close();
        relay.stop();
    }

    @Test
    void providerReconnectsAtTheRelaysDelayAndSaysReadyAgain() throws Exception {
        new Minecraft(new User("Steve", STEVE, "0"));
        // A 200 ms reconnect delay keeps the retry well inside the 3 second wait below.
        Relay first = startRelay(0, 200);
        int port = first.getPort();
        ReadyCounter ready = new ReadyCounter();
        // The same counter is registered on both relays, so a count of 2 means the client said
        // ready again after reconnecting.
        first.getPacketListenerRegistry().registerListeners(ready);
        ClientProvider provider = provider(first);
        assertTrue(provider.connect());
        await(() -> ready.count.get() == 1, 2000);

        // The pause lets the client notice the lost connection before the second relay takes over
        // the same port.
        first.stop();
        Thread.sleep(500);
        Relay second = startRelay(port, 200);
        second.getPacketListenerRegistry().registerListeners(ready);

        // Without the relay's delay the next try would come after the default 10 seconds.
        await(() -> ready.count.get() == 2, 3000);
        provider.disconnect();
        provider.getClient().close();
        second.stop();
    }

    @Test
    void aFailedRetryLetsTheNextOneStart() throws Exception {
        new Minecraft(new User("Steve", STEVE, "0"));
        Relay relay = startRelay(0, 200);
        ClientProvider provider = provider(relay);
        assertTrue(provider.connect());
        AtomicInteger handled = new AtomicInteger();
        // The handler is installed after the first connect, so it only runs on reconnects, and it
        // throws every time.
        provider.setConnectHandler(() -> {
            handled.incrementAndGet();
            throw new IllegalStateException("connect handler failed");
        });

        relay.handleCommand("drop");
        // After the first drop, the handler has to fail once and the provider must stop counting
        // as reconnecting. Only then can the second drop start a fresh retry, which raises the
        // count to 2.
        await(() -> handled.get() == 1 && !provider.isReconnecting(), 3000);
        relay.handleCommand("drop");
        await(() -> handled.get() == 2, 3000);
        provider.disconnect();
        provider.getClient().close();
        relay.stop();
    }

    @Test
    void dashboardOpensWhileConnectedAndTellsWhenNot() throws Exception {
        // A fixed port, unlike the other tests, because the IxdeLor client set up by
        // onInitializeClient receives no port from this test. The 60 second delay keeps that
        // client disconnected once this relay stops.
        Relay relay = startRelay(7008, 60_000);
        new Minecraft(new User("Steve", STEVE, "0"));
        new IxdeLor().onInitializeClient();
        // The original streams are saved so the finally block can restore them even if an
        // assertion fails.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true));
            DashboardUtil.openDashboard();
            await(() -> printed.toString().contains("Opening in the browser: http://127.0.0.1:"), 3000);
            // The printed dashboard URL ends with the user name from the Minecraft User.
            assertTrue(printed.toString().contains("/dashboard/Steve"));

            relay.stop();
            // The dashboard is opened again only after IxdeLor's own client reports it is
            // disconnected.
            await(() -> !IxdeLor.getInstance().getClient().isConnected(), 3000);
            // Both streams now write into printed, so the refusal message is caught whichever
            // stream it goes to.
            System.setErr(new PrintStream(printed, true));
            DashboardUtil.openDashboard();
            assertTrue(printed.toString().contains("You can only open the dashboard if you are connected"));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    /**
     * A relay-side listener that counts ready packets. The count is atomic because await reads it
     * from the test thread.
     */
    public static class ReadyCounter {

        private final AtomicInteger count = new AtomicInteger();

        @PacketListener
        public void ready(PacketClientReady packet) {
            this.count.incrementAndGet();
        }
    }

}
