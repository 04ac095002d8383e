/*
 * Per-name token store: read before the login packet, cleared on non-IXDELOR auth, written after a
 * successful login.
 */
package de.ixdelor.protocol.client.handler.auth;

import org.jetbrains.annotations.NotNull;

public interface ClientCustomAuthHandler {

  String getAccessToken(@NotNull String name);

  void clearAccessToken(@NotNull String name);

  void insertAccessToken(@NotNull String name, long invalidTimestamp, @NotNull String accessToken);

}
