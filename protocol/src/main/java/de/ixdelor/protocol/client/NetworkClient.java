/*
 * Public face of a network client, built by create as a NetworkClientBase that connects, logs in
 * and sends queries.
 */
package de.ixdelor.protocol.client;

import de.ixdelor.protocol.client.handler.auth.ClientCustomAuthHandler;
import de.ixdelor.protocol.logger.InternalLogger;
import de.ixdelor.protocol.query.QueryRecipient;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public interface NetworkClient extends QueryRecipient {

  /**
   * nameSupplier is asked for the login name on each connect; serverJoiner receives the hex server
   * id during encrypted login and returns whether joining worked, where false ends the login or
   * sends an empty encryption response.
   */
  @Contract(value = "_, _, _, _ ,_ -> new", pure = true)
  static @NotNull NetworkClient create(@NotNull String serverHost, int serverPort, @NotNull InternalLogger logger,
      @NotNull Supplier<String> nameSupplier, @NotNull Function<String, Boolean> serverJoiner) {
    return new NetworkClientBase(serverHost, serverPort, logger, nameSupplier, serverJoiner);
  }

  boolean connect();

  void disconnect();

  void close();

  boolean isConnected();

  boolean isConnecting();

  String getLastLoginName();

  ClientCustomAuthHandler getCustomAuthHandler();

  void setCustomAuthHandler(ClientCustomAuthHandler customAuthHandler);

  void registerPingHandler(Consumer<Byte> ping);

}
