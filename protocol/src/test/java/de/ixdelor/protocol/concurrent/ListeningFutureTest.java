/*
 * Tests the listening future: listener order and removal, first completion wins, cancel and reset
 * notifications, a timed get beside an untimed waiter, and reuse of pooled wrappers. Listeners
 * append name:outcome strings to one list that each test compares.
 */
package de.ixdelor.protocol.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixdelor.protocol.query.FutureWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

class ListeningFutureTest {

  private final List<String> events = new ArrayList<>();

  private FutureListener<String> listener(String name) {
    return new FutureListener<>() {
      @Override
      public void nullResult() {
        ListeningFutureTest.this.events.add(name + ":null");
      }

      @Override
      public void nonNullResult(@NotNull String result) {
        ListeningFutureTest.this.events.add(name + ":" + result);
      }

      @Override
      public void cancelled() {
        ListeningFutureTest.this.events.add(name + ":cancelled");
      }
    };
  }

  @Test
  void listenersHearTheFirstCompletionOnly() throws Exception {
    DefaultListeningFuture<String> future = new DefaultListeningFuture<>();
    FutureListener<String> second = this.listener("b");
    future.addListener(this.listener("a")).addListener(second).addListener(this.listener("c"));
    // Removing b before completion means only a and c are told.
    future.removeListener(second);

    future.complete("done");
    // The later complete and cancel have no effect: cancel returns false and no event is added.
    future.complete("again");
    assertFalse(future.cancel(true));

    assertEquals(List.of("a:done", "c:done"), this.events);
    assertEquals("done", future.get(1, TimeUnit.SECONDS));
  }

  @Test
  void cancelAndResetNotifyListeners() {
    DefaultListeningFuture<String> cancelled = new DefaultListeningFuture<>();
    cancelled.addListener(this.listener("a"));
    assertTrue(cancelled.cancel(true));
    // A cancelled future yields null from the uninterruptible get instead of throwing.
    assertNull(cancelled.getUninterruptedly());

    DefaultListeningFuture<String> pending = new DefaultListeningFuture<>();
    pending.addListener(this.listener("b"));
    pending.reset(true);
    pending.reset();
    pending.complete("late");

    // Each reset reports a null result to b; after them no listener remains, so completing with
    // late adds no event.
    assertEquals(List.of("a:cancelled", "b:null", "b:null"), this.events);
    assertEquals(0, pending.getListenerCount());
  }

  @Test
  void aTimedCallerKeepsItsTimeoutBesideAnUntimedWaiter() throws Exception {
    DefaultListeningFuture<String> future = new DefaultListeningFuture<>();
    // This thread blocks with no timeout until the other thread completes the future after one
    // second.
    new Thread(future::awaitUninterruptedly).start();
    new Thread(() -> {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException ignored) {
      }
      future.complete("done");
    }).start();
    // Gives the untimed waiter time to start blocking before the timed get.
    Thread.sleep(100);

    // The 100 ms limit must hold even though another thread waits on the same future without one.
    assertThrows(TimeoutException.class, () -> future.get(100, TimeUnit.MILLISECONDS));
  }

  @Test
  void pooledWrappersComeBackReset() {
    ListeningFutureWrapperPool<String> pool = new ListeningFutureWrapperPool<>();
    FutureWrapper wrapper = pool.take();
    wrapper.getFuture().complete(null);
    pool.free(wrapper);

    FutureWrapper again = pool.take();
    // A freed wrapper is handed out again and must come back not done and without listeners.
    assertSame(wrapper, again);
    assertFalse(again.getFuture().isDone());
    assertEquals(0, again.getFuture().getListenerCount());
  }

}
