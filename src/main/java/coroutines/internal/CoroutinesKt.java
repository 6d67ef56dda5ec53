package coroutines.internal;

import base.ResultFailures;
import base.UnitValue;

import continuation.Resumable;

import functions.OneArgFunction;
import functions.TwoArgFunction;

import kotlin.Result;

import kotlinx.coroutines.internal.e_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoroutinesKt {
   public static final void resumeWithException(Resumable completion, Throwable e) {
      resumeWithExceptionInternal(completion, e);
   }

   // reports the failure to the completion and then rethrows it to the caller
   private static final void resumeWithExceptionInternal(Resumable<?> completion, Throwable e) {
      try {
         completion.resumeWith(Result.constructor_impl(ResultFailures.createFailure(e)));
         // This throw is caught just below and rethrown unchecked, so the caller gets e after
         // completion has seen it; if resumeWith itself throws, that exception is rethrown
         // instead.
         throw e;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Any throwable raised while starting is handed to completion as a failure and then rethrown to
    * the caller.
    */
   public static final void startCoroutineUnintercepted(@NotNull Resumable<? super UnitValue> continuation, @NotNull Resumable<?> completion) {
      try {
         Resumable intercepted = kotlin.coroutines.intrinsics.a_2.c(continuation);
         e_2.c(intercepted, Result.constructor_impl(UnitValue.INSTANCE), null, 2, null);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   /**
    * Same start-and-report pattern, with block built around completion.
    */
   public static final <T> void startBlockCoroutine(@NotNull OneArgFunction<? super Resumable<? super T>, ? extends Object> block, @NotNull Resumable<? super T> completion) {
      try {
         Resumable intercepted = kotlin.coroutines.intrinsics.a_2.c(kotlin.coroutines.intrinsics.a_2.a(block, completion));
         e_2.c(intercepted, Result.constructor_impl(UnitValue.INSTANCE), null, 2, null);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   /**
    * Same pattern as above; onCancellation is passed on and may be null.
    */
   public static final <R, T> void startReceiverCoroutine(@NotNull TwoArgFunction<? super R, ? super Resumable<? super T>, ? extends Object> block, R receiver, @NotNull Resumable<? super T> completion, @Nullable OneArgFunction<? super Throwable, UnitValue> onCancellation) {
      try {
         Resumable intercepted = kotlin.coroutines.intrinsics.a_2.c(kotlin.coroutines.intrinsics.a_2.b(block, receiver, completion));
         e_2.b(intercepted, Result.constructor_impl(UnitValue.INSTANCE), onCancellation);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   /**
    * Default-argument bridge: mask bit 4 means onCancellation was not supplied, so null is used.
    */
   public static void startReceiverCoroutine$default(TwoArgFunction block, Object receiver, Resumable completion, OneArgFunction onCancellation, int mask, Object marker) {
      if ((mask & 4) != 0) {
         onCancellation = null;
      }

      startReceiverCoroutine(block, receiver, completion, onCancellation);
   }

   // throws any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown unchanged; the
      // RuntimeException return type lets callers write "throw rethrow(x)".
      throw (T) thrown;
   }
}
