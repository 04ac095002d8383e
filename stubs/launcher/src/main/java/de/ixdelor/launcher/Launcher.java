// The host's part for the mod, standing in for the game and its mod loader: sets the logged-in
// account, creates the client entrypoint named in fabric.mod.json, runs the game loop, plays Mixin's
// part for the mod's two mixins and turns typed commands into what happens in the game.
package de.ixdelor.launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import de.ixdelor.fabric.mixin.AvatarRenderStateMixin;
import de.ixdelor.fabric.mixin.AvatarRendererMixin;
import de.ixdelor.fabric.render.IxdeLorPlayerRenderState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Launcher {

    private static final long TICK_MILLIS = 50;

    private final Minecraft minecraft;
    private final ClientLevel level = new ClientLevel();
    private final AvatarRenderer renderer = new AvatarRenderer();
    private final CameraRenderState camera = new CameraRenderState();
    private final Map<UUID, Player> playersInView = new LinkedHashMap<>();
    private final Map<UUID, SubmitNodeCollector> collectors = new HashMap<>();
    private final Map<UUID, String> drawnSkins = new HashMap<>();
    /**
     * The injection handlers of AvatarRendererMixin by target method and point, called on an
     * instance of it as if it were merged into AvatarRenderer.
     */
    private final Map<String, Method> injections = new HashMap<>();
    private final AvatarRendererMixin rendererMixin = new AvatarRendererMixin() {
    };
    private volatile boolean running = true;

    private Launcher(String name, UUID profileId) {
        // The access token is a fixed "0"; the game's User carries the token handed out at login.
        this.minecraft = new Minecraft(new User(name, profileId, "0"));
        this.minecraft.player = new LocalPlayer(new GameProfile(profileId, name));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("Usage: <account name> <account id>");
            return;
        }
        Launcher launcher = new Launcher(args[0], UUID.fromString(args[1]));
        launcher.loadMod();
        System.out.println("[game] commands: view <player-id> <name> | unload <player-id> | account <name> <id>"
                + " | leave | quit");

        Thread input = new Thread(() -> {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    String command = line.trim();
                    launcher.minecraft.execute(() -> launcher.handle(command));
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            launcher.minecraft.execute(() -> launcher.handle("quit"));
        }, "Console");
        input.setDaemon(true);
        input.start();
        launcher.loop();
        System.exit(0);
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (InputStream stream = Launcher.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IOException("Missing " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Applies the mixins named in the mod's mixin configs, then starts its client entrypoints.
     */
    private void loadMod() throws Exception {
        JsonObject mod = readJson("fabric.mod.json");
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            JsonObject mixins = readJson(config.getAsString());
            for (JsonElement name : mixins.getAsJsonArray("client")) {
                Class<?> mixin = Class.forName(mixins.get("package").getAsString() + "." + name.getAsString());
                // Any mixin other than these two is refused, where Mixin would apply every mixin a
                // config lists to its own target.
                if (mixin != AvatarRendererMixin.class && mixin != AvatarRenderStateMixin.class) {
                    throw new IllegalStateException("No target for mixin " + mixin.getName());
                }
                for (Method method : mixin.getDeclaredMethods()) {
                    Inject inject = method.getAnnotation(Inject.class);
                    if (inject != null) {
                        // Only the first target method and the first injection point of each
                        // @Inject are registered; Mixin applies a handler to every method and
                        // point it names.
                        String target = inject.method()[0];
                        method.setAccessible(true);
                        this.injections.put(target.substring(0, target.indexOf('(')) + "@" + inject.at()[0].value(), method);
                    }
                }
            }
        }

        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
    }

    private void inject(String method, String at, Object... arguments) throws ReflectiveOperationException {
        Method handler = this.injections.get(method + "@" + at);
        if (handler != null) {
            Object[] withCallback = Arrays.copyOf(arguments, arguments.length + 1);
            // Every callback is built as not cancellable and nothing checks for a cancel, so the
            // target always runs after a HEAD handler; Mixin makes the callback cancellable when
            // the @Inject says cancellable = true and then skips the rest of the target on cancel.
            withCallback[arguments.length] = new CallbackInfo(method, false);
            handler.invoke(this.rendererMixin, withCallback);
        }
    }

    private void loop() throws Exception {
        while (this.running) {
            long start = System.currentTimeMillis();
            // Players are drawn once per 50 ms tick here, while the game draws its frames apart
            // from its ticks.
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this.minecraft);
            this.minecraft.runAllTasks();
            for (Player player : List.copyOf(this.playersInView.values())) {
                this.render(player);
            }
            Thread.sleep(Math.max(1, TICK_MILLIS - (System.currentTimeMillis() - start)));
        }
    }

    /**
     * One frame of a player: extraction with its tail injection, then the name display with its
     * head injection. The skin and model it is drawn with are printed when they change.
     */
    private void render(Player player) throws ReflectiveOperationException {
        AvatarRenderState state = new MixedAvatarRenderState();
        // The partial tick is fixed at 1.0; the game passes the fraction of a tick elapsed at each
        // frame.
        this.renderer.extractRenderState(player, state, 1.0f);
        this.inject("extractRenderState", "TAIL", player, state, 1.0f);

        String skin = state.skin.body().texturePath() + " (" + state.skin.model() + ")";
        if (!skin.equals(this.drawnSkins.put(player.getUUID(), skin))) {
            System.out.println("[game] " + player.getName() + " is drawn with skin " + skin);
        }

        PoseStack poseStack = new PoseStack();
        SubmitNodeCollector collector = this.collectors.computeIfAbsent(player.getUUID(),
                id -> new SubmitNodeCollector("[game] " + player.getName()));
        this.inject("submitNameDisplay", "HEAD", state, poseStack, collector, this.camera);
        this.renderer.submitNameDisplay(state, poseStack, collector, this.camera);
        collector.endFrame();
    }

    private void handle(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "view" -> {
                    Player player = new Player(new GameProfile(UUID.fromString(words[1]), words[2]));
                    this.playersInView.put(player.getUUID(), player);
                }
                case "unload" -> {
                    Player player = this.playersInView.remove(UUID.fromString(words[1]));
                    this.forget(player.getUUID());
                    ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(player, this.level);
                    System.out.println("[game] " + player.getName() + " unloaded");
                }
                case "account" -> {
                    UUID profileId = UUID.fromString(words[2]);
                    this.minecraft.setUser(new User(words[1], profileId, "0"));
                    this.minecraft.player = new LocalPlayer(new GameProfile(profileId, words[1]));
                    System.out.println("[game] logged in as " + words[1]);
                }
                case "leave" -> {
                    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), this.minecraft);
                    this.playersInView.keySet().forEach(this::forget);
                    this.playersInView.clear();
                    System.out.println("[game] left the game server");
                }
                case "quit" -> this.running = false;
                case "" -> {
                }
                default -> System.out.println("[game] unknown command: " + words[0]);
            }
        } catch (RuntimeException exception) {
            System.out.println("[game] bad command: " + line + " (" + exception + ")");
        }
    }

    private void forget(UUID player) {
        this.collectors.remove(player);
        this.drawnSkins.remove(player);
    }

    /**
     * A player's render state carrying AvatarRenderStateMixin's slot, as Mixin merges it in.
     */
    private static final class MixedAvatarRenderState extends AvatarRenderState implements IxdeLorPlayerRenderState {

        private final AvatarRenderStateMixin slot = new AvatarRenderStateMixin();

        @Override
        public Component ixdelor$getTeamTag() {
            return this.slot.ixdelor$getTeamTag();
        }

        @Override
        public void ixdelor$setTeamTag(Component teamTag) {
            this.slot.ixdelor$setTeamTag(teamTag);
        }
    }
}
