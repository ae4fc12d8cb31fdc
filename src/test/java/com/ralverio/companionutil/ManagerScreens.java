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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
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

    public ManagerScreens(Activity host, CompanionUtilManager manager) {
        this.host = host;
        this.manager = manager;
        System.setProperty("robolectric.bindRealServices", "true");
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
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the screen finishes, and gives its result to the screen that started it for result. */
    public void back(Activity caller, Activity screen) {
        await(() -> screen.isFinishing() ? screen : null);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Waits until the screen finishes, and hands its result (its own or forwarded) to the manager. */
    public Object result(Activity screen) {
        await(() -> screen.isFinishing() ? screen : null);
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
