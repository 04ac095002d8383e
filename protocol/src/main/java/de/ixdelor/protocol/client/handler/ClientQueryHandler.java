/*
 * Completes a waiting query when its reply arrives: packets with a positive query id are matched
 * against the client's pending query futures.
 */
package de.ixdelor.protocol.client.handler;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.client.NetworkClient;
import de.ixdelor.protocol.listener.PacketListener;

public class ClientQueryHandler {

  private final NetworkClient client;

  public ClientQueryHandler(NetworkClient client) {
    this.client = client;
  }

  @PacketListener
  public void handleQuery(PacketBase packet) {
    if (packet.getQueryId() <= 0) {
      // there's nothing that needs to be done. Another listener has to handle this
      return;
    }

    // The future is completed before its entry is cleared; an id with no pending future is
    // ignored.
    this.client.getQueryHandler(packet.getQueryId()).ifPresent(queryFuture -> {
      queryFuture.complete(packet);
      this.client.clearQuery(packet.getQueryId());
    });
  }

}
