/*
 * Keeps a NetworkClient connected. connect() marks the provider active and makes one attempt;
 * after that, tick() or a channel-inactive event calls reconnect(), which runs a retry loop on a
 * background thread until a connect succeeds or disconnect() clears the flags. After each
 * successful connection a ready packet carrying the three versions is sent and the optional
 * connect handler runs. The two atomic flags are shared between callers and the background thread:
 * active allows reconnecting at all, and reconnecting stops a second loop from starting while one
 * is flagged as running.
 */
package de.ixdelor.protocol.client.provider;

import de.ixdelor.protocol.client.NetworkClient;
import de.ixdelor.protocol.packets.reading.client.PacketClientReady;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("UnusedReturnValue")
public class ClientProvider {

    private final NetworkClient client;

    /**
     * Set by connect() whether or not its attempt works, and cleared by disconnect(). While false,
     * reconnect() does nothing and a running loop stops after its next failed attempt.
     */
    private final AtomicBoolean active = new AtomicBoolean();
    /**
     * True from reconnect() until its loop ends. While it is set, connect() returns true without
     * touching the connection.
     */
    private final AtomicBoolean reconnecting = new AtomicBoolean();

    private final String clientVersion;
    private final String minecraftVersion;
    private final int addonVersion;

    private Runnable connectHandler;
    /**
     * Milliseconds slept between failed attempts in the retry loop. It is replaced by the delay
     * from a reconnect-delay packet.
     */
    private int reconnectInterval = 10_000;

    public ClientProvider(NetworkClient client, String clientVersion, String minecraftVersion, int addonVersion) {
        this.client = client;
        this.clientVersion = clientVersion;
        this.minecraftVersion = minecraftVersion;
        this.addonVersion = addonVersion;

        // Channel loss now triggers reconnect(), and the retry delay can be changed from the
        // network.
        this.client.getPacketListenerRegistry().registerListeners(new ClientReconnectHandler(this));
    }

    public void reconnect() {
        // getAndSet tests and claims the flag in one step, so two concurrent callers cannot both
        // start a loop.
        if (!this.active.get() || this.reconnecting.getAndSet(true)) {
            return;
        }

        // Runs the blocking loop off the caller's thread. The flag is cleared when tryConnect
        // returns or throws, so a later tick can try again.
        CompletableFuture.supplyAsync(() -> {
            this.tryConnect();
            return null;
        }).whenComplete((result, throwable) -> this.reconnecting.set(false));
    }

    // blocking
    private void tryConnect() {
        if (this.client.connect()) {
            this.connected();
            return;
        } else while (true) {
            if (this.client.connect()) {
                break;
            } else if (!this.active.get() || !this.reconnecting.get()) {
                return;
            }

            try {
                // The interval is read on each pass, so a delay packet takes effect on the next
                // sleep.
                Thread.sleep(this.reconnectInterval);
            } catch (InterruptedException exception) {
                // An interrupt does not end the loop; the next attempt follows.
                exception.printStackTrace();
            }
        }

        this.connected();
    }

    private void connected() {
        // The cast keeps only the low 16 bits, so 40000 would be sent as -25536.
        this.client.sendPacket(new PacketClientReady((short) this.addonVersion, this.clientVersion, this.minecraftVersion));
        if (this.connectHandler != null) {
            this.connectHandler.run();
        }
    }

    void setReconnectInterval(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }

    /*
     * ------------------------------
     * Connection-specific information
     * ------------------------------
     */

    public boolean isReconnecting() {
        return this.reconnecting.get();
    }

    public boolean isActive() {
        return this.active.get();
    }

    public boolean connect() {
        // This leaves a running retry loop to finish its own connection.
        if (this.reconnecting.get()) {
            return true;
        }

        // Any existing or pending connection is dropped before the fresh attempt.
        if (this.client.isConnected() || this.client.isConnecting()) {
            this.client.disconnect();
        }

        if (this.client.connect()) {
            this.active.set(true);
            this.reconnecting.set(false);
            this.connected();
            return true;
        } else {
            // Active is set even on failure, so the next tick() starts retrying.
            this.active.set(true);
            return false;
        }
    }

    public void disconnect() {
        this.active.set(false);
        this.reconnecting.set(false);

        this.client.disconnect();
    }

    public void tick() {
        // Polling is cheap: reconnect() itself returns at once when inactive or already retrying.
        if (!this.client.isConnected() && !this.client.isConnecting()) {
            this.reconnect();
        }
    }

    /*
     * ------------------------------
     * Getter/Setter
     * ------------------------------
     */

    public Runnable getConnectHandler() {
        return this.connectHandler;
    }

    public void setConnectHandler(Runnable connectHandler) {
        this.connectHandler = connectHandler;
    }

    public NetworkClient getClient() {
        return this.client;
    }
}
