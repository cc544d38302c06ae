package de.obvolio.android.util.timber;

import timber.log.Timber;

/**
 * Timber tree for builds that support testing / developing.
 *
 */
public class SupportTree extends Timber.DebugTree {

   /**
    * Forwards every priority unchanged, so it behaves exactly like DebugTree.
    */
   @Override
   protected void log(int priority, String tag, String message, Throwable t) {

      // Log everything
      super.log(priority, tag, message, t);
   }
}
