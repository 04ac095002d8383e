// Stand-in for the game: the client instance. The host creates it with the logged-in account and drains the tasks
// handed to execute() on its game loop.
package net.minecraft.client;

import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.net.Proxy;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.Services;

public class Minecraft {

    private static Minecraft instance;

    /**
     * A sign-in service is not rebuilt: every join is accepted.
     */
    private static final MinecraftSessionService SESSION_SERVICE = (profileId, authenticationToken, serverId) -> {
    };

    public final Font font = new Font();
    public final Options options = new Options();
    public LocalPlayer player;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textureManager = new TextureManager();
    private final Services services = new Services(SESSION_SERVICE);
    private volatile User user;

    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * Called by the host when the player logs in with another account.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public Services services() {
        return this.services;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    /**
     * Always no proxy; the game returns the one it was started with.
     */
    public Proxy getProxy() {
        return Proxy.NO_PROXY;
    }

    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    /**
     * Runs the queued tasks on the calling thread, which the host makes its game loop.
     */
    public void runAllTasks() {
        for (Runnable task; (task = this.tasks.poll()) != null; ) {
            task.run();
        }
    }
}
