// Stand-in for the sign-on library (an outside SDK): one operation of a delegate, run on the library's worker
// thread; it is the future that the caller gets, and it hands itself to the caller's callback on its handler.
package com.draratro.snei.np.android.sso.client.internal.delegate;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Handler;

import com.draratro.snei.np.android.sso.share.oauth.exception.NpamException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class DelegateTask implements AccountManagerFuture {
    /** The state of the delegate that runs the task; a change is told to the delegate's listeners. */
    public static class State {
        private final AbstractDelegate delegate;
        private final List<DelegateListener> listeners;
        private volatile DelegateStateId stateId;

        State(AbstractDelegate delegate, List<DelegateListener> listeners, DelegateStateId stateId) {
            this.delegate = delegate;
            this.listeners = listeners;
            this.stateId = stateId;
        }

        public DelegateStateId getStateId() {
            return stateId;
        }

        public void changeState(DelegateStateId stateId, Object data) {
            this.stateId = stateId;
            if (listeners != null) {
                for (DelegateListener listener : listeners) {
                    listener.onStateChanged(delegate, stateId);
                }
            }
        }
    }

    private final AccountManagerCallback callback;
    private final Handler handler;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Thread runner;
    private volatile boolean cancelled;
    private volatile Object result;
    private volatile Exception failure;

    public DelegateTask(Context context, AccountManagerCallback<?> callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    protected abstract Object onResult(State state, Object result);

    protected abstract Object onError(State state, Exception exception) throws Exception;

    protected abstract Object execute(State state) throws OperationCanceledException, NpamException;

    protected abstract void checkPrecondition(State state) throws IllegalStateException, NpamException;

    void run(State state) {
        runner = Thread.currentThread();
        try {
            try {
                checkPrecondition(state);
                result = onResult(state, execute(state));
            } catch (Exception e) {
                result = onError(state, e);
            }
        } catch (Exception e) {
            failure = e;
        }
        runner = null;
        done.countDown();
        if (callback != null) {
            handler.post(() -> callback.run(this));
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (isDone()) {
            return false;
        }
        cancelled = true;
        Thread thread = runner;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public Object getResult() throws OperationCanceledException, IOException, AuthenticatorException {
        return getResult(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    @Override
    public Object getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
        try {
            if (!done.await(timeout, unit)) {
                throw new OperationCanceledException("timed out");
            }
        } catch (InterruptedException e) {
            throw new OperationCanceledException(e);
        }
        if (cancelled || failure instanceof OperationCanceledException) {
            throw new OperationCanceledException(failure);
        } else if (failure instanceof IOException) {
            throw (IOException) failure;
        } else if (failure instanceof AuthenticatorException) {
            throw (AuthenticatorException) failure;
        } else if (failure != null) {
            throw new AuthenticatorException(failure);
        }
        return result;
    }
}
