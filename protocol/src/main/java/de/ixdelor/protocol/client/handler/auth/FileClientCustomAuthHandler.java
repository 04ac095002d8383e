/*
 * Keeps access tokens in a text file, one line per name in the form name/expiry-millis/token.
 * Every call reads the whole file; insert and clear rewrite it in full.
 */
package de.ixdelor.protocol.client.handler.auth;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FileClientCustomAuthHandler implements ClientCustomAuthHandler {

  private final Path file;

  public FileClientCustomAuthHandler(Path file) {
    this.file = file;
  }

  @Override
  public String getAccessToken(@NotNull String name) {
    if (Files.notExists(this.file)) {
      return null;
    }

    try {
      for (String line : Files.readAllLines(this.file)) {
        // Exactly three segments are required, so a name, expiry or token containing a slash never
        // matches.
        String[] segments = line.split("/");
        if (segments.length == 3 && segments[0].equals(name)) {
          long invalidTimestamp = Long.parseLong(segments[1]);
          // Expired lines are skipped but left in the file; the first unexpired line for the name
          // wins.
          if (invalidTimestamp > System.currentTimeMillis()) {
            return segments[2];
          }
        }
      }

      return null;
    } catch (IOException exception) {
      exception.printStackTrace();
      return null;
    } catch (NumberFormatException exception) {
      exception.printStackTrace();

      // invalid file, so let's delete it
      try {
        Files.delete(this.file);
      } catch (IOException ioException) {
        ioException.printStackTrace();
      }

      return null;
    }
  }

  @Override
  public void clearAccessToken(@NotNull String name) {
    if (Files.notExists(this.file)) {
      return;
    }

    try {
      List<String> lines = Files.readAllLines(this.file);
      // The trailing slash keeps name bob from matching a line for bobby; the file is rewritten
      // only if a line was removed.
      if (lines.removeIf(s -> s.startsWith(name + "/"))) {
        // at least one line got removed -> we need to store the new file
        Files.write(this.file, lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING);
      }
    } catch (IOException exception) {
      exception.printStackTrace();
    }
  }

  @Override
  public void insertAccessToken(@NotNull String name, long invalidTimestamp, @NotNull String accessToken) {
    try {
      List<String> lines = new ArrayList<>();
      if (Files.exists(this.file)) {
        lines.addAll(Files.readAllLines(this.file));
        lines.removeIf(s -> s.startsWith(name + "/")); // remove old token
      }

      // Example: name alice, expiry 5000, token abc gives the line alice/5000/abc.
      lines.add(name + "/" + invalidTimestamp + "/" + accessToken);
      // CREATE plus TRUNCATE_EXISTING writes a new file or replaces the old contents.
      Files.write(this.file, lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
          StandardOpenOption.TRUNCATE_EXISTING);
    } catch (IOException exception) {
      exception.printStackTrace();
    }
  }

}
