/*
 * Drives query handling on a QueryRecipientBase subclass whose sendPacket only records query ids,
 * so the test answers queries by handing responses to ClientQueryHandler itself. It checks that a
 * response completes the future with the matching id and removes its handler. It also checks that
 * the default timeout cancels an unanswered query and removes its handler too.
 */
package de.ixdelor.protocol.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.client.ClientPacketListenerRegistry;
import de.ixdelor.protocol.client.NetworkClient;
import de.ixdelor.protocol.client.handler.ClientQueryHandler;
import de.ixdelor.protocol.client.handler.auth.ClientCustomAuthHandler;
import de.ixdelor.protocol.concurrent.FutureListener;
import de.ixdelor.protocol.concurrent.ListeningFuture;
import de.ixdelor.protocol.logger.InternalLogger;
import de.ixdelor.protocol.packets.reading.connection.PacketClientPing;
import de.ixdelor.protocol.packets.reading.connection.PacketServerPong;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

class QueryRecipientTest {

  /**
   * JUnit makes a new instance per test, so the first query gets id 1.
   */
  private final Recipient recipient = new Recipient();
  private final List<String> events = new CopyOnWriteArrayList<>();

  @Test
  void responsesCompleteTheQueryWithTheirId() {
    ListeningFuture<PacketBase> first = this.recipient.sendQuery(new PacketClientPing((byte) 1));
    ListeningFuture<PacketBase> second = this.recipient.sendQuery(new PacketClientPing((byte) 2));
    first.addListener(this.listener("first"));
    // Query ids are handed out in order: 1, then 2.
    assertEquals(List.of((short) 1, (short) 2), this.recipient.sentQueryIds);

    PacketServerPong response = new PacketServerPong((byte) 2);
    // The response carries query id 2, so it answers the second query only.
    response.setQueryId((short) 2);
    new ClientQueryHandler(this.recipient).handleQuery(response);
    // A caller that adds its listener only after the answer came still hears it.
    second.addListener(this.listener("second"));

    // Only the second listener fires; the first query is still waiting for id 1.
    assertEquals(List.of("second:PacketServerPong"), this.events);
    // Answered queries drop their handler, while unanswered ones keep it.
    assertTrue(this.recipient.getQueryHandler((short) 2).isEmpty());
    assertTrue(this.recipient.getQueryHandler((short) 1).isPresent());
  }

  @Test
  void defaultTimeoutCancelsAnUnansweredQuery() throws Exception {
    // With a 50 ms default, the query below must be cancelled without an answer.
    this.recipient.setDefaultQueryTimeout(50, TimeUnit.MILLISECONDS);
    this.recipient.sendQuery(new PacketClientPing((byte) 1)).addListener(this.listener("query"));

    // Polls for up to two seconds so a slow timer does not fail the test, and stops at the first
    // event.
    long end = System.currentTimeMillis() + 2000;
    while (this.events.isEmpty() && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }

    assertEquals(List.of("query:cancelled"), this.events);
    // The timeout also removes the query's handler.
    assertTrue(this.recipient.getQueryHandler((short) 1).isEmpty());
  }

  private FutureListener<PacketBase> listener(String name) {
    return new FutureListener<>() {
      @Override
      public void nullResult() {
        QueryRecipientTest.this.events.add(name + ":null");
      }

      @Override
      public void nonNullResult(@NotNull PacketBase result) {
        QueryRecipientTest.this.events.add(name + ":" + result.getClass().getSimpleName());
      }

      @Override
      public void cancelled() {
        QueryRecipientTest.this.events.add(name + ":cancelled");
      }
    };
  }

  /**
   * A client whose packets go nowhere, so the test answers its queries itself.
   */
  private static class Recipient extends QueryRecipientBase implements NetworkClient {

    /**
     * Ids of every packet passed to sendPacket, in order.
     */
    private final List<Short> sentQueryIds = new ArrayList<>();
    /**
     * Gives getChannel a real channel with no peer behind it.
     */
    private final EmbeddedChannel channel = new EmbeddedChannel();

    Recipient() {
      // connect below does nothing and returns true, so no socket is opened.
      super("localhost", 0, new ClientPacketListenerRegistry());
    }

    @Override
    public @NotNull Channel getChannel() {
      return this.channel;
    }

    @Override
    public void sendPacket(@NotNull PacketBase packet) {
      // Nothing is sent; only the query id is kept for the assertions.
      this.sentQueryIds.add(packet.getQueryId());
    }

    @Override
    public void sendPacketDelayed(@NotNull PacketBase packet) {
      // Delayed sends are recorded the same way.
      this.sendPacket(packet);
    }

    @Override
    public void flushWaitingPackets() {
    }

    @Override
    public InternalLogger getLogger() {
      return null;
    }

    @Override
    public boolean connect() {
      return true;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isConnected() {
      return true;
    }

    @Override
    public boolean isConnecting() {
      return false;
    }

    @Override
    public String getLastLoginName() {
      return null;
    }

    @Override
    public ClientCustomAuthHandler getCustomAuthHandler() {
      return null;
    }

    @Override
    public void setCustomAuthHandler(ClientCustomAuthHandler handler) {
    }

    @Override
    public void registerPingHandler(Consumer<Byte> ping) {
    }
  }

}
