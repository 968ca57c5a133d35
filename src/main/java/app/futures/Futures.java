package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import app.base.MoreObjects;
import app.base.Preconditions;
import app.internal.InternalFutureFailureAccess;
import app.internal.InternalFutures;

/**
 * Static helpers for attaching callbacks to futures and reading the results of futures that have
 * completed.
 */
public final class Futures extends FuturesBase {
    /**
     * Registers separate success and failure callbacks to be run when the {@code
     * Future}'s computation is {@linkplain Future#isDone() complete}.
     *
     * <p>The callback is run on {@code executor}.
     *
     * @param future The future attaching the callback to.
     * @param callback The callback to invoke when {@code future} is completed.
     * @param executor The executor to run {@code callback} when the future completes.
     */
    public static <V> void addCallback(
            final ListenableFuture<V> future, final FutureCallback<? super V> callback, Executor executor) {
        // A null callback is rejected here, when the callback is registered, rather than later
        // when the listener runs.
        Preconditions.checkNotNull(callback);
        future.addListener(new Futures.CallbackRunnable<>(future, callback), executor);
    }

    /**
     * Precondition: the future is already done, so the read never waits. A future that is not done
     * fails with IllegalStateException.
     */
    public static <V> V getDone(Future<V> future) throws ExecutionException {
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }

    /**
     * Listener that reads the finished future and calls exactly one of onSuccess or onFailure.
     */
    private static final class CallbackRunnable<V> implements Runnable {
        final Future<V> future;
        final FutureCallback<? super V> callback;

        CallbackRunnable(Future<V> future, FutureCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        public void run() {
            // Fast path: a failure the future exposes directly goes straight to onFailure. A null
            // result means there is none, and the value is read normally.
            if (this.future instanceof InternalFutureFailureAccess) {
                Throwable throwable = InternalFutures.tryInternalFastPathGetFailure((InternalFutureFailureAccess)this.future);
                if (throwable != null) {
                    this.callback.onFailure(throwable);
                    return;
                }
            }

            Object value;
            try {
                value = Futures.getDone(this.future);
            } catch (ExecutionException exception) {
                // The callback receives the cause, not the ExecutionException wrapper.
                this.callback.onFailure(exception.getCause());
                return;
            } catch (RuntimeException | Error error) {
                this.callback.onFailure(error);
                return;
            }

            // This call sits outside the try, so an exception thrown by onSuccess is not reported
            // back through onFailure.
            this.callback.onSuccess((V) value);
        }

        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(this.callback).toString();
        }
    }
}
