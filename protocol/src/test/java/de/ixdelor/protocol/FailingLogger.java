/*
 * Turns every exception a pipeline reports into an AssertionError, so the test fails where it
 * happened; debug, info, warn and error messages are dropped.
 */
package de.ixdelor.protocol;

import de.ixdelor.protocol.logger.InternalLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fails the test on any exception a pipeline reports.
 */
public class FailingLogger implements InternalLogger {

  @Override
  public void handleException(@NotNull Throwable throwable) {
    // The original throwable becomes the cause, so its stack trace shows in the failure.
    throw new AssertionError(throwable);
  }

  @Override
  public void debug(@NotNull String message) {
  }

  @Override
  public void info(@NotNull String message) {
  }

  @Override
  public void warn(@NotNull String message) {
  }

  @Override
  public void error(@NotNull String message, @Nullable Throwable throwable) {
  }

}
