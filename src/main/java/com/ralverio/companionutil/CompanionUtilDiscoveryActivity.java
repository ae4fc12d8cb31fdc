/*
 * Shows a list of discovered servers and returns the one the user picks to the calling activity.
 * On create it binds to the session service. Once connected, it registers itself as the callback
 * and restarts discovery. The service then reports added, removed or changed servers through
 * onResultReady, which posts them to a handler so the adapter over mList is only touched on the
 * main thread. Back key, toolbar navigation, a list tap and the network error dialog each set a
 * result with a CompanionUtilServerData extra under "ServerData" before finishing. Discovery stops
 * in onStop and restarts in onStart.
 */
package com.ralverio.companionutil;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class CompanionUtilDiscoveryActivity extends CompanionUtilBaseActivity implements ICompanionUtilSessionServiceCallback {
    private static final String TAG = "CompanionUtilDiscoveryActivity";

    /**
     * Handler message codes, one per kind of server report from the service.
     */
    private static final int MSG_ADD_SERVER = 0;
    private static final int MSG_DELETE_SERVER = 1;
    private static final int MSG_CHANGE_SERVER = 2;

    /**
     * Set only after the bind completes, which happens asynchronously after onCreate, so every
     * service call first checks it against null.
     */
    private ICompanionUtilSessionService mSessionServiceIf = null;
    private CompanionUtilDiscoveryHandler mHandler = null;

    /**
     * Backing list of the adapter; it changes only through mAdapter, in the handler and in
     * onStart.
     */
    private ArrayList<CompanionUtilServerData> mList = null;
    private CompanionUtilServerListAdapter mAdapter = null;
    /**
     * Kept so a new error dialog replaces an open one and the dialog handlers can close it.
     */
    private AlertDialog mAlertDialog = null;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The service is only used while a network is up; otherwise the error dialog ends the
            // screen.
            if (CompanionUtilManager.isNetworkConnected(CompanionUtilDiscoveryActivity.this)) {
                CompanionUtilLogUtil.d(TAG, "onServiceConnected");

                // The cast assumes the binder comes from CompanionUtilSessionService in this
                // process.
                mSessionServiceIf = ((CompanionUtilSessionService.SessionServiceBinder)service).getService();
                if (mSessionServiceIf == null) {
                    CompanionUtilLogUtil.e(TAG, "getService() is failed");
                    return;
                }

                // Registered before discovery starts so reports from the new discovery reach this
                // activity.
                mSessionServiceIf.registerCallback(CompanionUtilDiscoveryActivity.this);

                // 22: stop discovery, 21: start discovery
                mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_STOP_DISCOVERY, null);
                // A returned array whose first entry is "false" means the start failed; a null
                // array counts as success.
                String[] options = mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_START_DISCOVERY, null);
                if (options != null && options[0].equals("false")) {
                    // The service reference is kept, so a later finish still unbinds through
                    // onPause or onDestroy.
                    mSessionServiceIf.unregisterCallback(CompanionUtilDiscoveryActivity.this);
                    showNetworkErrorDialog();
                }
            } else {
                showNetworkErrorDialog();
                // the field stays null, so onPause and onDestroy would not unbind
                unbindService(mConnection);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CompanionUtilLogUtil.d(TAG, "onServiceDisconnected");
            if (mSessionServiceIf != null) {
                mSessionServiceIf.unregisterCallback(CompanionUtilDiscoveryActivity.this);
                mSessionServiceIf = null;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();

        Intent intent = new Intent(this, CompanionUtilSessionService.class);
        // Binding is asynchronous; mSessionServiceIf stays null until onServiceConnected runs.
        bindService(intent, mConnection, BIND_AUTO_CREATE);

        // Created here on the main thread, so its messages are handled on the main looper.
        mHandler = new CompanionUtilDiscoveryHandler(this);
        // Must precede setContentView in updateView, since window features cannot be requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before updateView because the adapter wraps this list.
        mList = new ArrayList<>();

        updateView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CompanionUtilLogUtil.d(TAG, "onConfigurationChanged");
    }

    /**
     * Builds the content view, a toolbar whose navigation acts as cancel, an adapter over mList,
     * and an empty view that shows while no server is listed.
     */
    private void updateView() {
        setContentView(R_layout("companionutil_layout_activity_discovery"));
        Toolbar toolbar = findViewById(R_id("com_ralverio_companionutil_toolbar"));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonCancelClick(null);
                }
            });
        }
        mAdapter = new CompanionUtilServerListAdapter(this, R_layout("companionutil_layout_column"), mList);

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView) parent, view, position, id);
            }
        });

        listView.setEmptyView(findViewById(R.id.emptyElement));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only on finish, so an ordinary pause keeps the binding; clearing the field here makes
        // onDestroy skip a second unbind.
        if (isFinishing()) {
            if (mSessionServiceIf != null) {
                mSessionServiceIf.unregisterCallback(this);
                unbindService(mConnection);
                mSessionServiceIf = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Discovery runs only while the screen is visible.
        if (mSessionServiceIf != null) {
            mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_STOP_DISCOVERY, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On the first start the bind is not complete, and onServiceConnected starts discovery
        // instead. On a later restart, stale entries are cleared before discovery restarts.
        if (mSessionServiceIf != null) {
            mAdapter.clear();
            mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_STOP_DISCOVERY, null);
            mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_START_DISCOVERY, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CompanionUtilLogUtil.d(TAG, "onDestroy");
        // Drops queued server reports so none reaches the adapter after destroy.
        mHandler.removeMessages(MSG_ADD_SERVER);
        mHandler.removeMessages(MSG_CHANGE_SERVER);
        mHandler.removeMessages(MSG_DELETE_SERVER);

        if (mSessionServiceIf != null) {
            mSessionServiceIf.unregisterCallback(this);
            unbindService(mConnection);
            mSessionServiceIf = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming Back on key down means the default handling never finishes the activity
        // without a result; key up and other keys pass through.
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            onButtonCancelClick(null);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void onButtonCancelClick(View view) {
        // A cancel returns RESULT_OK with a blank server marked error 0, while a tapped item is
        // marked error -1.
        CompanionUtilServerData server = new CompanionUtilServerData("", "", "", 0);
        server.setError(0);
        server.setDetailError(0);
        CompanionUtilLogUtil.d(TAG, String.format(Locale.ENGLISH, "onButtonCancelClick: %s", server.getName()));

        Intent intent = new Intent();
        intent.putExtra("ServerData", server);
        setResult(RESULT_OK, intent);

        if (mSessionServiceIf != null) {
            mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_STOP_DISCOVERY, null);
        }
        finish();
    }

    private void onListItemClick(ListView l, View v, int position, long id) {
        // The item is the object held in mList, so its error fields are overwritten in place
        // before it is returned.
        CompanionUtilServerData server = (CompanionUtilServerData) l.getItemAtPosition(position);
        server.setError(-1);
        server.setDetailError(0);

        CompanionUtilLogUtil.i(TAG, String.format(Locale.ENGLISH, "onListItemClick: %s", server.getName()));

        Intent intent = new Intent();
        intent.putExtra("ServerData", server);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showNetworkErrorDialog() {
        dismissAlertDialog();
        String message = getResources().getString(R_string("com_ralverio_companionutil_msg_error_network_connection"));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(getResources().getString(R_string("com_ralverio_companionutil_msg_ok")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissAlertDialog();

                CompanionUtilServerData server = new CompanionUtilServerData("", "", "", 0);
                server.setError(3);
                server.setDetailError(CompanionUtilResult.ERROR_DETAIL_NO_NETWORK);

                Intent intent = new Intent();
                intent.putExtra("ServerData", server);
                // Result code 3 rather than RESULT_OK, with error 3 and the no-network detail. The
                // cancel listener below returns the same, so dismissing by back or an outside tap
                // ends the same way.
                setResult(3, intent);
                finish();
            }
        });

        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissAlertDialog();

                CompanionUtilServerData server = new CompanionUtilServerData("", "", "", 0);
                server.setError(3);
                server.setDetailError(CompanionUtilResult.ERROR_DETAIL_NO_NETWORK);

                Intent intent = new Intent();
                intent.putExtra("ServerData", server);
                setResult(3, intent);
                finish();
            }
        });
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            mAlertDialog = alertBuilder.show();
        }
    }

    /**
     * Does nothing when no dialog is open, so it can be called repeatedly.
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onResultReady(int resultcode, Object argument) {
        // Reports are posted rather than applied here, so the adapter only changes on the main
        // thread. Unlisted codes are ignored, and an account update finishes without setting a
        // result.
        CompanionUtilLogUtil.i(TAG, "onResultReady recv[" + resultcode + "]");
        switch(resultcode) {
            case CompanionUtilSessionService.CALLBACK_RESULT_ADD_SERVER:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_ADD_SERVER, argument));
                break;
            case CompanionUtilSessionService.CALLBACK_RESULT_DELETE_SERVER:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_DELETE_SERVER, argument));
                break;
            case CompanionUtilSessionService.CALLBACK_RESULT_CHANGE_SERVER:
                mHandler.sendMessage(Message.obtain(mHandler, MSG_CHANGE_SERVER, argument));
                break;
            case CompanionUtilSessionService.CALLBACK_RESULT_SIGNIN_ACCOUNT_UPDATED:
                finish();
                break;
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive.
     */
    private static class CompanionUtilDiscoveryHandler extends Handler {
        private final WeakReference<CompanionUtilDiscoveryActivity> mActivity;

        public CompanionUtilDiscoveryHandler(CompanionUtilDiscoveryActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompanionUtilDiscoveryActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Reports that arrive after a result has been chosen are dropped.
            if (activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_ADD_SERVER:
                    CompanionUtilServerData server = (CompanionUtilServerData)msg.obj;
                    activity.mAdapter.add(server);
                    break;
                case MSG_CHANGE_SERVER:
                    // The changed entry is not looked up; the list just redraws from the objects
                    // it holds.
                    activity.mAdapter.notifyDataSetChanged();
                    break;
                case MSG_DELETE_SERVER:
                    // Removal matches by the equals of CompanionUtilServerData, and nothing
                    // happens if no entry matches.
                    activity.mAdapter.remove((CompanionUtilServerData)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
