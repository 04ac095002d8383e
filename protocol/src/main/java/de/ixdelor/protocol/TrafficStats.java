/*
 * Static hub for traffic counters: callers register consumers per direction, and handleTraffic
 * passes a byte count to each consumer of that direction in registration order.
 */
package de.ixdelor.protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class TrafficStats {

  private static final Map<TrafficDirection, Collection<Consumer<Integer>>> TRAFFIC_HANDLERS = new HashMap<>();

  public static void registerHandler(TrafficDirection direction, Consumer<Integer> consumer) {
    TRAFFIC_HANDLERS.computeIfAbsent(direction, trafficDirection -> new ArrayList<>()).add(consumer);
  }

  /**
   * A direction with no registered consumer is ignored, so reporting before any registration does
   * nothing.
   */
  public static void handleTraffic(TrafficDirection direction, int bytes) {
    Collection<Consumer<Integer>> handlers = TRAFFIC_HANDLERS.get(direction);
    if (handlers != null) {
      for (Consumer<Integer> handler : handlers) {
        handler.accept(bytes);
      }
    }
  }

  public enum TrafficDirection {

    TCP_OUT,
    TCP_IN,
    CONNECTIONS_OPEN,
    CONNECTIONS_CLOSE,
    UDP_IN,
    UDP_OUT

  }

}
