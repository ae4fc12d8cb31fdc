package com.ralverio.companionutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ralverio.companionutil.web.BrowserScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Plays, under Robolectric, the Android system and the user around CompanionUtilManager: a Wi-Fi network whose
 * address is loopback, the session service bound for real in this process, and the screens that the manager and
 * its screens start, opened in turn; the result of the last one goes back through getResult, as the host's
 * onActivityResult would pass it.
 */
public final class ManagerScreens {
    private final Activity host;
    private final CompanionUtilManager manager;
    private int requestCode;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    public ManagerScreens(Activity host, CompanionUtilManager manager) {
        this.host = host;
        this.manager = manager;
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowChoreographer.setPaused(true); // frames, and so the progress shapes' animations, go with the clock
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The phone's network: TYPE_WIFI (on 127.0.0.1), another type, or -1 for none. */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        try {
            shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.netmask = -1; // the broadcast address is the phone's own
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        shadowOf(app).grantPermissions("android.permission.ACCESS_WIFI_STATE");
    }

    /** Makes the manager call that starts a screen for the host, and keeps the request code of its result. */
    public void request(Runnable call) {
        call.run();
        requestCode = shadowOf(host).peekNextStartedActivityForResult().requestCode;
    }

    /** Waits for the next screen that was started, checks its class, and opens it. */
    public <T extends Activity> T open(Class<T> type) {
        Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** Waits until the sign-on library starts its browser screen, and opens it. */
    public static BrowserScreen browser() {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return BrowserScreen.open();
    }

    /** Waits until the screen finishes, and closes it as Android does. */
    private void finished(Activity screen) {
        await(() -> screen.isFinishing() ? screen : null);
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == screen) {
                controller.close();
            }
        }
    }

    /** Closes the screens still open, which lets the service go once the manager unbinds. */
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen finishes, and gives its result to the screen that started it for result. */
    public void back(Activity caller, Activity screen) {
        back(caller, screen, screen);
    }

    /** The same for a result that the requested screen forwarded to the screen that it started. */
    public void back(Activity caller, Activity requested, Activity screen) {
        finished(screen);
        shadowOf(caller).receiveResult(requested.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Waits until the screen finishes, and hands its result (its own or forwarded) to the manager. */
    public Object result(Activity screen) {
        finished(screen);
        return manager.getResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The result of the one screen that a manager call starts. */
    public Object resultOf(Runnable call, Class<? extends Activity> type) {
        request(call);
        return result(open(type));
    }

    /**
     * Runs the main looper, its clock going with real time, until the supplier gives a value (at most 10 s): the
     * screens' delays and timeouts run on that clock, the consoles' and servers' answers come from other threads.
     */
    public static <T> T await(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            T value = supplier.get();
            if (value != null) {
                return value;
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }
}
