package com.soldevel.passport;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waits in the passport's tests for work on the SDK's threads: the main looper runs meanwhile. */
public final class TestWait {

  private TestWait() {
  }

  /** Idles the main looper until done holds; fails after 10 s. */
  public static void waitFor(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("not done in 10 s");
      }
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
