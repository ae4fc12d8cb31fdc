package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * CompanionUtilManager's jobs as the engine's scripts call them, with the session service bound in process, the
 * console stand-in and the sign-on stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionUtilManagerTest {
    private static final int OFFSET = 1000;

    private Activity host;
    private CompanionUtilManager manager;
    private ManagerScreens screens;
    private final List<Message> notices = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> notices.add(Message.obtain(msg)));

    @Before
    public void start() {
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        manager = new CompanionUtilManager(OFFSET);
        screens = new ManagerScreens(host, manager);
    }

    @After
    public void stop() {
        try {
            manager.unbindService((ICompanionUtilManagerOnCallbackListener) null);
        } catch (CompanionUtilException e) {
            // not bound
        }
        ManagerScreens.await(() -> true);
    }

    private Object bind() {
        AtomicReference<Object> bound = new AtomicReference<>();
        manager.bindService(host, handler, bound::set);
        return ManagerScreens.await(bound::get);
    }

    private CompanionUtilInitialInfo initialInfo() {
        CompanionUtilInitialInfo info = new CompanionUtilInitialInfo();
        info.setClientId("companion");
        info.setClientSecret("companion-secret");
        return info;
    }

    @Test
    public void bindsAndUnbindsTheServiceAndTakesTheInitialInfoOnce() {
        try {
            manager.setInitialInfo(initialInfo());
            fail();
        } catch (CompanionUtilException e) {
            assertEquals("not exist bind service", e.getMessage());
        }
        assertEquals(-1, screens.resultOf(() -> manager.bindService(host, handler), CompanionUtilDummyActivity.class));
        manager.setInitialInfo(initialInfo());
        try {
            manager.setInitialInfo(initialInfo());
            fail();
        } catch (CompanionUtilInitialInfoException e) {
            assertEquals(1, e.getErrorCode());
        }
        assertEquals(-1, screens.resultOf(() -> manager.unbindService(), CompanionUtilDummyActivity.class));

        assertEquals(-1, bind());
        AtomicReference<Object> unbound = new AtomicReference<>();
        manager.unbindService(unbound::set);
        assertEquals(-1, ManagerScreens.await(unbound::get));
        try {
            manager.isSignin();
            fail();
        } catch (CompanionUtilException e) {
            assertEquals("not exist bind service", e.getMessage());
        }
    }
}
