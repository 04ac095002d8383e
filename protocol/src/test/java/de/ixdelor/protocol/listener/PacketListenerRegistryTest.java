/*
 * Exercises DefaultPacketListenerRegistry through small listener classes that append a tag to the
 * shared CALLS list. Catch-all PacketBase listeners run before typed ones and can stop handling.
 * Packet versions, listening states and the auth flag filter listeners, and listeners on
 * non-public classes are invoked. A throwing listener closes the channel with a disconnect packet,
 * and PacketListenerEndpoint forwards state changes and channel close. Each test gets a fresh
 * registry, which also empties CALLS.
 */
package de.ixdelor.protocol.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import de.ixdelor.protocol.FailingLogger;
import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.listener.defaults.DefaultPacketListenerRegistry;
import de.ixdelor.protocol.netty.handler.PacketListenerEndpoint;
import de.ixdelor.protocol.packets.general.PacketDisconnect;
import de.ixdelor.protocol.packets.reading.connection.PacketClientPing;
import de.ixdelor.protocol.packets.reading.connection.PacketServerPong;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PacketListenerRegistryTest {

  /**
   * Static because the static nested listener classes write to it; registry clears it, so each
   * test must build its registry first.
   */
  private static final List<String> CALLS = new ArrayList<>();

  private final EmbeddedChannel channel = new EmbeddedChannel();

  private static DefaultPacketListenerRegistry registry(boolean hybrid, boolean authenticated) {
    CALLS.clear();
    // The anonymous subclass fixes isAuthenticated to the given value, so no login is needed to
    // test the auth flag.
    return new DefaultPacketListenerRegistry(hybrid) {
      @Override
      protected boolean isAuthenticated(Channel channel) {
        return authenticated;
      }
    };
  }

  @Test
  void catchAllListenersRunFirstAndCanInterrupt() {
    DefaultPacketListenerRegistry registry = registry(false, true);
    // TypedListener is registered first, yet the catch-all must run before it.
    registry.registerListeners(new TypedListener()).registerListeners(new CatchAllListener(registry));

    registry.callPacketReceive(new PacketClientPing((byte) 1), PacketListeningState.READING, this.channel);
    assertEquals(List.of("all", "ping"), CALLS);

    CALLS.clear();
    registry.callPacketReceive(new PacketServerPong((byte) 1), PacketListeningState.READING, this.channel);
    // For a pong the catch-all calls interruptHandling, so TypedListener.pong never runs.
    assertEquals(List.of("all"), CALLS);
  }

  @Test
  void versionsAndStatesFilterListeners() {
    DefaultPacketListenerRegistry registry = registry(false, true);
    registry.registerListeners(new FilteredListener());

    // Version 1 in READING fails the version filter and version 2 in AUTHENTICATING fails the
    // state filter; only the third call matches both.
    registry.callPacketReceive(new PacketClientPing((short) 1), PacketListeningState.READING, this.channel);
    registry.callPacketReceive(new PacketClientPing((short) 2), PacketListeningState.AUTHENTICATING, this.channel);
    assertEquals(List.of(), CALLS);
    registry.callPacketReceive(new PacketClientPing((short) 2), PacketListeningState.READING, this.channel);
    assertEquals(List.of("v2"), CALLS);
  }

  @Test
  void hybridModeSkipsListenersThatRequireAuth() {
    DefaultPacketListenerRegistry hybrid = registry(true, false);
    hybrid.registerListeners(new AuthListener());
    hybrid.callPacketReceive(new PacketClientPing((byte) 1), PacketListeningState.AUTHENTICATING, this.channel);
    // In hybrid mode and unauthenticated, only the listener with requiresAuth = false runs.
    assertEquals(List.of("open"), CALLS);

    DefaultPacketListenerRegistry plain = registry(false, false);
    plain.registerListeners(new AuthListener());
    plain.callPacketReceive(new PacketClientPing((byte) 1), PacketListeningState.AUTHENTICATING, this.channel);
    // Without hybrid mode both run; they are compared as a set because the order of the two is not
    // checked.
    assertEquals(Set.of("open", "auth"), Set.copyOf(CALLS));
  }

  @Test
  void listenersOfNonPublicClassesRun() {
    DefaultPacketListenerRegistry registry = registry(false, true);
    // An anonymous class is not public, so its annotated methods must still be reachable when the
    // registry calls them.
    registry.registerListeners(new Object() {
      @PacketListener
      public void ping(PacketClientPing packet) {
        CALLS.add("ping");
      }

      @StateChangeListener(PacketListeningState.READING)
      public void reading(Channel channel) {
        CALLS.add("reading");
      }
    });

    registry.callPacketReceive(new PacketClientPing((byte) 1), PacketListeningState.READING, this.channel);
    registry.callStateChange(this.channel, PacketListeningState.READING);
    assertEquals(List.of("ping", "reading"), CALLS);
  }

  @Test
  void failingListenerClosesTheChannelWithAReason() {
    DefaultPacketListenerRegistry registry = registry(false, true);
    registry.registerListeners(new FailingListener()).registerListeners(new TypedListener());

    registry.callPacketReceive(new PacketClientPing((byte) 1), PacketListeningState.READING, this.channel);

    // The failure stops handling, so TypedListener.ping records nothing.
    assertEquals(List.of(), CALLS);
    assertFalse(this.channel.isOpen());
    // The channel is closed and a PacketDisconnect is the packet written out.
    assertInstanceOf(PacketDisconnect.class, this.channel.readOutbound());
  }

  @Test
  void endpointCallsStateChangeAndInactiveListeners() {
    DefaultPacketListenerRegistry registry = registry(false, true);
    registry.registerListeners(new ConnectionListener());
    // FailingLogger turns any exception the endpoint reports into a test failure.
    EmbeddedChannel channel = new EmbeddedChannel(new PacketListenerEndpoint(new FailingLogger(), registry));
    PacketListenerEndpoint endpoint = channel.pipeline().get(PacketListenerEndpoint.class);

    endpoint.setState(channel, PacketListeningState.AUTHENTICATING);
    // Only READING has a state-change listener, so the AUTHENTICATING switch adds nothing.
    endpoint.setState(channel, PacketListeningState.READING);
    channel.close();

    // Closing the embedded channel fires channelInactive, which reaches the inactive listener
    // after reading.
    assertEquals(List.of("reading", "inactive"), CALLS);
  }

  public static class CatchAllListener {

    private final PacketListenerRegistry registry;

    public CatchAllListener(PacketListenerRegistry registry) {
      this.registry = registry;
    }

    @PacketListener
    public void all(PacketBase packet) {
      CALLS.add("all");
      if (packet instanceof PacketServerPong) {
        this.registry.interruptHandling();
      }
    }
  }

  public static class TypedListener {

    @PacketListener
    public void ping(PacketClientPing packet, Channel channel) {
      CALLS.add("ping");
    }

    @PacketListener
    public void pong(PacketServerPong packet) {
      CALLS.add("pong");
    }
  }

  public static class FilteredListener {

    /**
     * Runs only for packet version 2 in the READING state.
     */
    @PacketListener(packetVersions = 2, listeningStates = PacketListeningState.READING)
    public void ping(PacketClientPing packet) {
      CALLS.add("v" + packet.getPacketVersion());
    }
  }

  public static class AuthListener {

    /**
     * Exempt from authentication, so it also runs in hybrid mode before login.
     */
    @PacketListener(requiresAuth = false)
    public void open(PacketClientPing packet) {
      CALLS.add("open");
    }

    @PacketListener
    public void auth(PacketClientPing packet) {
      CALLS.add("auth");
    }
  }

  public static class FailingListener {

    /**
     * Takes any packet and always throws, to test how the registry handles a failing listener.
     */
    @PacketListener
    public void fail(PacketBase packet) {
      throw new IllegalStateException("broken listener");
    }
  }

  public static class ConnectionListener {

    @StateChangeListener(PacketListeningState.READING)
    public void reading(Channel channel) {
      CALLS.add("reading");
    }

    @ChannelInactiveListener
    public void inactive(Channel channel) {
      CALLS.add("inactive");
    }
  }

}
