package de.obvolio.android.util.timber;

import android.util.Log;

import timber.log.Timber;

/**
 * Timber tree for release builds.
 *
 */
public class ReleaseTree extends Timber.DebugTree {
   /**
    * Drops DEBUG and VERBOSE. INFO, WARN, ERROR and ASSERT still reach the DebugTree output.
    */
   @Override
   protected void log(int priority, String tag, String message, Throwable t) {
      // Do not log if debug or verbose.
      if (priority == Log.DEBUG || priority == Log.VERBOSE) {
         return;
      }

      super.log(priority, tag, message, t);
   }
}
