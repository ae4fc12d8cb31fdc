// Stand-in for the sign-on library (an outside SDK): the base of its sign-in delegates. It runs their tasks on a
// worker thread, keeps the current user and the refresh tokens in the app's private preferences, tells its
// listeners of state changes, and starts the browser screen and waits for what it hands back.
package com.draratro.snei.np.android.sso.client.internal.delegate;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.draratro.snei.np.android.sso.client.BrowserActivity;
import com.draratro.snei.np.android.sso.client.InvalidInstanceException;
import com.draratro.snei.np.android.sso.client.SsoType;
import com.draratro.snei.np.android.sso.share.oauth.exception.NpamException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractDelegate {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "sso-delegate");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final DelegateFactory factory;
    private final SharedPreferences preferences;
    private final TokenStore tokenStore;
    private final DelegateTask.State state;

    public AbstractDelegate(Context context, List<DelegateListener> listeners, int providedStateFlags, DelegateFactory factory) {
        this.context = context.getApplicationContext();
        this.factory = factory;
        this.preferences = context.getSharedPreferences("sso_delegate", Context.MODE_PRIVATE);
        this.tokenStore = new TokenStore(context);
        this.state = new DelegateTask.State(this, listeners, isSignedIn() ? DelegateStateId.SignedIn : DelegateStateId.SignedOut);
    }

    public abstract SsoType getSsoType();

    /** Any account may sign in through the web browser. */
    public boolean isSupportedAccount(String signedInOnlineId) {
        return true;
    }

    public String getServiceUrl() {
        return factory.getServiceUrl();
    }

    public abstract AccountManagerFuture<Bundle> getAuthCode(Activity activity, String clientId, String redirectUri,
            String scope, String loginEntranceId, Bundle loginExtras, AccountManagerCallback<Bundle> callback,
            Handler handler, boolean isSignInAsAnotherUser) throws InvalidInstanceException, UnsupportedOperationException;

    public abstract AccountManagerFuture<Bundle> getAuthToken(boolean isSwitchUser, Activity activity, String clientId,
            String clientSecret, String redirectUri, String scope, String loginEntranceId, Bundle loginExtras,
            AccountManagerCallback<Bundle> callback, Handler handler) throws InvalidInstanceException;

    public abstract AccountManagerFuture<Bundle> signInAsAnotherUser(Activity activity, String clientId,
            String clientSecret, String redirectUri, String scope, String loginEntranceId, Bundle loginExtras,
            AccountManagerCallback<Bundle> callback, Handler handler) throws InvalidInstanceException;

    public abstract AccountManagerFuture<Boolean> signOut(Activity activity, String clientId, String clientSecret,
            AccountManagerCallback<Boolean> callback, Handler handler) throws InvalidInstanceException;

    public abstract AccountManagerFuture<Bundle> refreshAuthToken(String clientId, String clientSecret,
            String redirectUri, String scope, String loginEntranceId, Bundle loginExtras,
            AccountManagerCallback<Bundle> callback, Handler handler) throws InvalidInstanceException;

    protected DelegateFactory getFactory() {
        return factory;
    }

    protected Context getContext() {
        return context;
    }

    protected Handler getCallbackHandler(Handler handler) {
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    protected void checkValidInstance() throws InvalidInstanceException {
        DelegateStateId stateId = state.getStateId();
        if (stateId == DelegateStateId.Disposed || stateId == DelegateStateId.Invalidated) {
            throw new InvalidInstanceException(stateId.name());
        }
    }

    /** The device's id: the one the login extras name under "duid", else one made once for this app. */
    protected String getDuid(Bundle loginExtras) {
        String duid = loginExtras != null ? loginExtras.getString("duid") : null;
        return duid != null ? duid : getDuid();
    }

    public synchronized String getDuid() {
        String duid = preferences.getString("duid", null);
        if (duid == null) {
            duid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("duid", duid).commit();
        }
        return duid;
    }

    @SuppressWarnings("unchecked")
    protected <T> AccountManagerFuture<T> startTask(DelegateTask task) {
        WORKER.execute(() -> task.run(state));
        return (AccountManagerFuture<T>) task;
    }

    protected TokenStore getTokenStore() {
        return tokenStore;
    }

    protected void setCurrentUser(String user) {
        preferences.edit().putString("user", user).commit();
    }

    public String getCurrentUser() {
        return preferences.getString("user", null);
    }

    public boolean isSignedIn() {
        return getCurrentUser() != null;
    }

    /**
     * Starts the browser screen on the URI from the activity and waits until the screen hands back the URI that
     * ended it (under "MPc"); the user leaving the screen, or an interrupt of the task, is a cancel.
     */
    protected Bundle startActivityAndWait(Activity activity, Class<? extends Activity> activityClass, Uri uri)
            throws OperationCanceledException, NpamException {
        CompletableFuture<Bundle> answer = new CompletableFuture<>();
        Intent intent = BrowserActivity.createIntent(activity, activityClass, uri, answer);
        activity.runOnUiThread(() -> activity.startActivity(intent));
        try {
            Bundle bundle = answer.get();
            if (bundle == null) {
                throw new OperationCanceledException();
            }
            return bundle;
        } catch (InterruptedException | ExecutionException e) {
            answer.complete(null);
            throw new OperationCanceledException(e);
        }
    }
}
