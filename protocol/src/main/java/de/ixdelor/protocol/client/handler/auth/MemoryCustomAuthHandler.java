/*
 * Keeps access tokens in a map keyed by name, loaded from a JSON file in the user's home directory
 * at construction and written back in full after each insert or clear. Lookups use only the map,
 * so an expired token removed by getAccessToken stays in the file until the next write.
 */
package de.ixdelor.protocol.client.handler.auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MemoryCustomAuthHandler implements ClientCustomAuthHandler {

  private final Path tokenFile;

  private static final Gson GSON = new GsonBuilder()
      .setPrettyPrinting()
      .serializeNulls()
      .create();
  private Map<String, Token> tokenMap = new HashMap<>();

  public MemoryCustomAuthHandler() {
    // On Windows with USERPROFILE set the file is .ixdelor-auth.json there; elsewhere it is
    // ixdelor-auth.json under user.home, without the leading dot.
    String operatingSystem = System.getProperty("os.name").toLowerCase();
    if (operatingSystem.contains("windows") && System.getenv("USERPROFILE") != null) {
      this.tokenFile = Paths.get(System.getenv("USERPROFILE") + "/.ixdelor-auth.json");
    } else {
      this.tokenFile = Paths.get(System.getProperty("user.home"), "ixdelor-auth.json");
    }

    try {
      // A new file is filled with the empty map's JSON before being read back.
      if (Files.notExists(this.tokenFile)) {
        Files.createFile(this.tokenFile);
        this.storeToFile();
      }
      try {
        Map<String, Token> loaded = GSON.fromJson(Files.readString(this.tokenFile),
            TypeToken.getParameterized(Map.class, String.class, Token.class).getType());
        // fromJson gives null for an empty file, which keeps the empty map.
        if (loaded != null) {
          this.tokenMap = loaded;
        }
      } catch (JsonSyntaxException exception) {
        // Unparsable JSON leaves the map empty.
        exception.printStackTrace();

        // invalid file -> let's delete it
        Files.deleteIfExists(this.tokenFile);
      }
    } catch (IOException exception) {
      exception.printStackTrace();
    }
  }

  @Override
  public String getAccessToken(@NotNull String name) {
    Token token = this.tokenMap.get(name);
    if (token == null) {
      return null;
    }

    // if token is invalid, let's clear it
    if (token.invalidTimestamp <= System.currentTimeMillis()) {
      // Removed from the map only; the file is not rewritten here.
      this.tokenMap.remove(name);
      return null;
    }
    return token.accessToken;
  }

  @Override
  public void clearAccessToken(@NotNull String name) {
    this.tokenMap.remove(name);
    this.storeToFile();
  }

  @Override
  public void insertAccessToken(@NotNull String name, long invalidTimestamp, @NotNull String accessToken) {
    this.tokenMap.put(name, new Token(name, invalidTimestamp, accessToken));
    this.storeToFile();
  }

  private void storeToFile() {
    try {
      // Writes the whole map, replacing the file's contents; a failure is printed and the map
      // stays as it is.
      Files.write(this.tokenFile, GSON.toJson(this.tokenMap).getBytes(StandardCharsets.UTF_8));
    } catch (IOException exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Stored as one JSON object per name with fields name, invalidTimestamp and accessToken.
   */
  public static class Token {

    private final String name;
    private final long invalidTimestamp;
    private final String accessToken;

    public Token(String name, long invalidTimestamp, String accessToken) {
      this.name = name;
      this.invalidTimestamp = invalidTimestamp;
      this.accessToken = accessToken;
    }

    public String getName() {
      return this.name;
    }

    public long getInvalidTimestamp() {
      return this.invalidTimestamp;
    }

    public String getAccessToken() {
      return this.accessToken;
    }

  }

}
