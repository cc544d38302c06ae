/*
 * Each function makes one platform call and returns its result, such as a new CloseGuard,
 * CompletableFuture or StampedLock, or a lock view; nothing is kept between calls.
 */
package okio

import android.util.CloseGuard
import java.util.concurrent.CompletableFuture
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.StampedLock

// Holds platform API calls outlined into standalone static helpers.
object `NioSystemFileSystem$$ExternalSyntheticApiModelOutline0` {
  @JvmStatic
  fun m(): CloseGuard {
    return CloseGuard()
  }

  @JvmStatic
  fun m(
    o: ClassValue<*>,
    c: Class<*>,
  ): Any? {
    // ClassValue computes the value for c once, then returns that cached value.
    return o.get(c)
  }

  @JvmStatic
  fun m_2(): CompletableFuture<Any> {
    return CompletableFuture()
  }

  @JvmStatic
  fun m(lock: StampedLock): Lock {
    // StampedLock is not reentrant, so taking this view twice on one thread blocks.
    return lock.asReadLock()
  }

  @JvmStatic
  fun m_3(): StampedLock {
    return StampedLock()
  }

  @JvmStatic
  fun `m$1`(
    lock: StampedLock,
  ): Lock {
    return lock.asWriteLock()
  }
}
