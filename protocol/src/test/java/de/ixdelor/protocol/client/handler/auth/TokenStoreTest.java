/*
 * Checks both access token stores for insert, lookup, clear, expiry and recovery from a damaged
 * file, with the memory store reloaded from a file under user.home.
 */
package de.ixdelor.protocol.client.handler.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TokenStoreTest {

  /**
   * Expiry times in milliseconds, one minute ahead and one millisecond past, fixed when the class
   * loads.
   */
  private static final long FUTURE = System.currentTimeMillis() + 60_000;
  private static final long PAST = System.currentTimeMillis() - 1;

  @TempDir
  Path folder;

  @Test
  void fileStoreKeepsOneValidTokenPerName() throws Exception {
    Path file = this.folder.resolve("tokens");
    FileClientCustomAuthHandler store = new FileClientCustomAuthHandler(file);
    store.insertAccessToken("Steve", FUTURE, "old");
    store.insertAccessToken("Steve", FUTURE, "new");
    // Ste is a prefix of Steve, so clearing it below must leave Steve's token untouched.
    store.insertAccessToken("Ste", FUTURE, "short");
    store.insertAccessToken("Alex", PAST, "expired");

    // The second insert for Steve replaces the first, and Alex's token has already expired.
    assertEquals("new", store.getAccessToken("Steve"));
    assertNull(store.getAccessToken("Alex"));
    store.clearAccessToken("Ste");
    assertNull(store.getAccessToken("Ste"));
    assertEquals("new", store.getAccessToken("Steve"));

    // A line whose expiry is not a number must make the store return null and delete the file.
    Files.writeString(file, "Steve/soon/token");
    assertNull(store.getAccessToken("Steve"));
    assertFalse(Files.exists(file));
  }

  @Test
  void memoryStorePersistsTokensInTheHomeFolder() throws Exception {
    String home = System.getProperty("user.home");
    // The memory store places its file under user.home, so the test points that at the temp folder
    // and restores it in finally.
    System.setProperty("user.home", this.folder.toString());
    try {
      MemoryCustomAuthHandler store = new MemoryCustomAuthHandler();
      store.insertAccessToken("Steve", FUTURE, "token");
      store.insertAccessToken("Alex", PAST, "expired");
      store.insertAccessToken("Ste", FUTURE, "short");
      store.clearAccessToken("Ste");

      // A fresh instance must read back only the unexpired, uncleared token.
      MemoryCustomAuthHandler reloaded = new MemoryCustomAuthHandler();
      assertEquals("token", reloaded.getAccessToken("Steve"));
      assertNull(reloaded.getAccessToken("Alex"));
      assertNull(reloaded.getAccessToken("Ste"));

      Path file = this.folder.resolve("ixdelor-auth.json");
      // Broken JSON must yield null and get the file removed.
      Files.writeString(file, "{ not json");
      assertNull(new MemoryCustomAuthHandler().getAccessToken("Steve"));
      assertFalse(Files.exists(file));
    } finally {
      System.setProperty("user.home", home);
    }
  }

}
