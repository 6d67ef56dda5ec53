/*
 * Starts coroutines by intercepting a continuation and resuming it with Unit through
 * resumeCancellableWith, and sends any throwable raised during that start to the completion
 * continuation. Each start method keeps creation, interception and the first resume in one try
 * block. On failure the completion is resumed with a failure result, and the same throwable then
 * also leaves the start call through rethrow, which needs no throws clause.
 */
package coroutines.internal;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoroutinesKt {
   public static final void resumeWithException(Continuation completion, Throwable e) {
      resumeWithExceptionInternal(completion, e);
   }

   // reports the failure to the completion and then rethrows it to the caller
   private static final void resumeWithExceptionInternal(Continuation<?> completion, Throwable e) {
      try {
         // If resumeWith itself throws, that throwable reaches the catch below and is rethrown
         // instead of e.
         completion.resumeWith(ResultKt.createFailure(e));
         throw e;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public static final void startCoroutineUnintercepted(@NotNull Continuation<? super Unit> continuation, @NotNull Continuation<?> completion) {
      try {
         // The continuation is wrapped by the interceptor found in its own context, if there is
         // one, so the resume below goes through that dispatcher.
         Continuation intercepted = IntrinsicsKt.intercepted(continuation);
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   public static final <T> void startBlockCoroutine(@NotNull Function1<? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> completion) {
      try {
         // The coroutine built here runs block and reports its result to completion, but it does
         // nothing until it is resumed with Unit on the next line.
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   public static final <R, T> void startReceiverCoroutine(@NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, @NotNull Continuation<? super T> completion, @Nullable Function1<? super Throwable, Unit> onCancellation) {
      try {
         // The receiver becomes the first argument of block when the coroutine starts.
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         // kotlinx-coroutines 1.10 no longer takes onCancellation here
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   public static void startReceiverCoroutine$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
      if ((mask & 4) != 0) {
         onCancellation = null;
      }

      startReceiverCoroutine(block, receiver, completion, onCancellation);
   }

   // throws any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The return type lets callers write throw rethrow(x), so the compiler treats the call as
      // ending the method; the cast to T is erased, so the original object is thrown.
      throw (T) thrown;
   }
}
