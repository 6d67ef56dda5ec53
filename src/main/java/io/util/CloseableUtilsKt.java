/*
 * Closes a possibly null resource, letting a close failure propagate when there is no cause.
 */
package io.util;

import java.io.Closeable;
import java.io.IOException;

import kotlin.ExceptionsKt;
import org.jetbrains.annotations.Nullable;

public final class CloseableUtilsKt {
   public static final void closeWithSuppression(@Nullable Closeable closeable, @Nullable Throwable cause) throws IOException {
      if (closeable != null) {
         if (cause == null) {
            closeable.close();
         } else {
            try {
               closeable.close();
            } catch (Throwable closeException) {
               // Attached to cause as suppressed and not rethrown, so cause stays the primary
               // error.
               ExceptionsKt.addSuppressed(cause, closeException);
            }

         }
      }
   }
}
