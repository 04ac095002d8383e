package de.ixdelor.protocol.logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Logging hook of the protocol library, implemented by whoever embeds it.
 */
public interface InternalLogger {

  /**
   * Gets exceptions caught in the pipeline; the endpoint calls it after closing the channel.
   */
  void handleException(@NotNull Throwable throwable);

  void debug(@NotNull String message);

  void info(@NotNull String message);

  void warn(@NotNull String message);

  void error(@NotNull String message, @Nullable Throwable throwable);

}
