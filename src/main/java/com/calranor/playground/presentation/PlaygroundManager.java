/*
 * Holds the process-wide state that ties an Android activity to the native Playground library and
 * drives its lifecycle. setActivity must be called before init, which builds the Facade from a
 * GameConfig and registers display and native factories, first-party clients, a connectivity
 * receiver and the activity lifecycle listener. init also starts a 16 ms UI-thread loop that pumps
 * the display controllers, then launches authentication. uninit tears these down in roughly
 * reverse order and blocks until the SDK reports it has shut down. The remaining static methods
 * forward activity events, skin changes and background images to the helpers that the facade and
 * views share.
 */
package com.calranor.playground.presentation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calranor.playground.ApplicationInstance;
import com.calranor.playground.Applications;
import com.calranor.playground.Credentials;
import com.calranor.playground.Facade;
import com.calranor.playground.FirstPartyEnvironment;
import com.calranor.playground.GameConfig;
import com.calranor.playground.Guid;
import com.calranor.playground.PlaygroundSetup;
import com.calranor.playground.SkinConfig;
import com.calranor.playground.presentation.activity.FirstPartyBinder;
import com.calranor.playground.presentation.activity.ImageBlurHelper;
import com.calranor.playground.presentation.permissions.PermissionsManager;
import com.calranor.playground.presentation.skin.SkinManager;
import com.calranor.playground.utilities.NativeFactory;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.util.Locale;
import java.util.UUID;

/** Implements a static representation of the Presentation Layer (update, ...) */
public class PlaygroundManager
{
    /**
     * Tick period in milliseconds shared by both update loops; it is also passed to Facade.Update
     * as the elapsed time of each native tick.
     */
    private static final int m_deltaTime = 16; // Default in milliseconds
    private static NativeFactory m_nativeFactory = null;

    private static Facade m_facade = null;
    /**
     * Checked on every native update tick; clearing it ends that loop at its next tick.
     */
    private static boolean m_updateOnNativeUiThread = false;
    private static Activity m_activity = null;
    private static BroadcastReceiver m_connectionReceiver = null;
    /**
     * Created on the UI thread inside init; uninit clears its queue and nulls it, and the null is
     * what stops the display update loop from rescheduling itself.
     */
    private static Handler m_updateHandler = null;
    private static SecureInfoSupportInterface m_secureInfoSupport = null;
    public static boolean m_isClosing = false;
    private static String m_notificationPayload = null;
    /**
     * Shared-preferences key whose presence alone marks that the first-run cleanup has already
     * happened; the stored value is never read.
     */
    private static String m_firstRun = "PlaygroundFirstRun";

    public static int getDeltaTime()
    {
        return m_deltaTime;
    }

    /**
     * Loads the native libraries in the listed order, starting with the STL runtime.
     */
    static public void loadNativeLibs()
    {
        loadLibrary("stlport_shared");
        loadLibrary("ubiservices");
        loadLibrary("playground");
        loadLibrary("playground_java");
    }

    static public void loadLibrary(String library)
    {
        System.loadLibrary(library);
    }

    static public void setActivity(Activity activity)
    {
        m_activity = activity;
    }

    public static Activity getActivity()
    {
        return m_activity;
    }

    /*Allows futur customization for secure credentials storage */
    public static void setSecureInfoSupport(SecureInfoSupportInterface secureInfoSupport)
    {
        m_secureInfoSupport = secureInfoSupport;
    }

    /**
     * Uses the default shared preferences as a one-time marker: when the key is absent it is
     * written and all persistent application storage is cleared, so the first start after
     * installation begins with empty storage. Later calls find the key and do nothing. Requires
     * m_activity to be set.
     */
    static public void OnFirstRun()
    {
        SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(m_activity.getApplicationContext());
        if (!preferences.contains(m_firstRun))
        {
            preferences.edit().putString(m_firstRun, m_firstRun).apply();
            Applications app = new Applications();
            app.ClearPersistentStorage();
            app.delete();
            Log.d("Playground", "Playground is started for the first time after installation, clearing applications data");
        }
    }

    /**
     * Shorthand that uses an empty application version and the production first-party environment.
     */
    static public void init(String applicationId, String buildId)
    {
        init(applicationId, buildId, "", false);
    }

    static public void init(String applicationId, String buildId, String applicationVersion, boolean usePlaygroundDev)
    {
        // Repeated calls are ignored while a facade exists; uninit must run before the library can
        // be initialized again.
        if (m_facade != null)
        {
            Log.w("Playground", "Playground already initialized");
            return;
        }

        // init SDK
        PlaygroundSetup.InitSDK();

        // First party environment
        FirstPartyEnvironment firstPartyEnvironment = FirstPartyEnvironment.Prod;
        if (usePlaygroundDev)
            firstPartyEnvironment = FirstPartyEnvironment.Dev;

        // init library
        GameConfig gameConfig = new GameConfig(applicationId, buildId, "Full");
        // Country and language come from the device default locale at the moment init runs.
        gameConfig.SetCountry(getLocale().getCountry());
        gameConfig.SetLanguage(getLocale().getLanguage());
        gameConfig.SetApplicationVersion(applicationVersion);
        // InitSDK must already have run; the returned facade is the handle that every later step
        // registers with.
        m_facade = PlaygroundSetup.Init(gameConfig, firstPartyEnvironment);

        // add display controller to library
        final DisplayControllerFactory instance = DisplayControllerFactory.instance();
        // m_activity must be set before init, because it is used here and by every registration
        // below.
        instance.setActivity(m_activity);
        m_facade.RegisterDisplayControllerFactory(instance);
        m_nativeFactory = new NativeFactory(m_activity);
        m_facade.RegisterNativeFactory(m_nativeFactory);

        // Runs the first-install storage wipe once the facade and both factories are in place.
        OnFirstRun();

        // add First Party flows
        FirstPartyBinder.registerClients();

        FirstPartyBinder.setLaunchActivity(m_activity);

        // Pushes the current connectivity once before the receiver is registered, so the facade
        // has a state even if no broadcast arrives.
        m_facade.OnDeviceNetworkChange(isNetworkOnline());
        registerNetworkMonitor();
        ImageBlurHelper.initialize(m_activity);
        DeviceInfoManager.instance().initialize(m_activity);

        // Add timer for presentation update
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Created inside the UI-thread runnable so the Handler binds to the main looper;
                // the posted runnable then reschedules itself every m_deltaTime milliseconds.
                m_updateHandler = new Handler();
                m_updateHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DisplayControllerFactory.instance().UpdateFromPresentation();
                        // The null check is what stops the loop: once uninit clears
                        // m_updateHandler, the current tick still runs but does not reschedule.
                        if (m_updateHandler != null)
                            m_updateHandler.postDelayed(this, m_deltaTime);
                    }
                });
            }
        });

        // The skin config is read from gameConfig before it is deleted; gameConfig must not be
        // used after delete.
        SkinManager.instance().initialize(m_activity, gameConfig.GetSkinConfig());
        gameConfig.delete();

        // load credentials and start authentication
        if (!ApplicationInstance.GetId().IsValid())
        {
            // A fresh random UUID becomes the application instance id only when the stored one is
            // not valid.
            ApplicationInstance.Reset(new Guid(UUID.randomUUID().toString()));
        }

        // Authentication starts only when not already logged in anonymously. Credentials come from
        // the optional secure store, or are empty, and are deleted right after the flow is
        // launched.
        if (!m_facade.GetAuthenticationClient().GetAnonymouslyLoggedIn())
        {
            Credentials credentials = null;
            if (m_secureInfoSupport != null)
            {
                // Implementations must return a non-null Credentials, since it is deleted after
                // use.
                credentials = m_secureInfoSupport.loadOldCredentials();
            }
            else
            {
                credentials = new Credentials();
            }
            m_facade.GetFlowsClient().LaunchAuthenticationFlow(credentials, true);
            credentials.delete();
        }

        // Registered last because the listener only attaches when the facade is non-null and
        // m_activity is set.
        PlaygroundManagerActivityCallbacks.RegisterListener();
    }

    static private Locale getLocale()
    {
        return Locale.getDefault();
    }

    public static void startUpdateOnNativeUiThread()
    {
        m_updateOnNativeUiThread = true;
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Built from the decimal text of m_deltaTime, so each tick reports 16 ms.
                        BigInteger timeMs = new BigInteger(String.valueOf(m_deltaTime));
                        // The loop ends at the first tick that finds the flag cleared or the
                        // facade gone, so both stopUpdateOnNativeUiThread and uninit stop it.
                        if (m_facade != null && m_updateOnNativeUiThread)
                        {
                            m_facade.Update(timeMs);
                            handler.postDelayed(this, m_deltaTime);
                        }
                    }
                });
            }
        });
    }

    public static void stopUpdateOnNativeUiThread()
    {
        // Takes effect at the next scheduled tick, not immediately.
        m_updateOnNativeUiThread = false;
    }

    public static void uninit()
    {
        if (m_facade != null)
        {
            // Must run while m_facade is still set, since the listener checks for a facade.
            // Passing true tells the facade the app is not paused before the listener detaches.
            PlaygroundManagerActivityCallbacks.UnregisterListener(true);
            m_facade.GetAnalyticsClient().EndTracking();

            SkinManager.instance().uninitialize();
            ImageBlurHelper.uninitialize();

            FirstPartyBinder.unregisterClients();
            m_facade.UnregisterNativeFactory();
            m_nativeFactory.delete();
            m_nativeFactory = null;
            // Removing all callbacks cancels the pending display tick, and nulling the field keeps
            // any tick already running from rescheduling.
            if (m_updateHandler != null)
                m_updateHandler.removeCallbacksAndMessages(null);
            m_updateHandler = null;
            unregisterNetworkMonitor();
            // getFacade returns null from here on, so lifecycle checks see the manager as
            // uninitialized.
            m_facade = null;
            PlaygroundSetup.Uninit();

            // clean instances
            DisplayControllerFactory.releaseInstance();

            // Polls every 16 ms until the SDK reports shutdown. An interrupt is only printed and
            // polling continues, so this call blocks its caller until then.
            while(!PlaygroundSetup.UninitSDK()){
                try
                {
                    Thread.sleep(16);
                }
                catch (InterruptedException e) { e.printStackTrace();}
            }
            Log.i("Playground", "Playground uninit finished!");
        }
    }

    /**
     * Returns the native pointer wrapped by the current facade.
     */
    public static long getFacadeCPtr()
    {
        return Facade.getCPtr(m_facade);
    }

    static public Facade getFacade()
    {
        return m_facade;
    }


    /**
     * A null config leaves the current skin untouched; otherwise the skin manager is reinitialized
     * with it against the stored activity.
     */
    static public void updateSkin(SkinConfig skinConfig)
    {
        if (skinConfig != null)
        {
            SkinManager.instance().initialize(m_activity, skinConfig);
        }
    }

    /**
     * Accepts a raw native handle, and zero is ignored. Otherwise a SkinConfig is built around the
     * handle through the declared (long, boolean) constructor, made accessible by reflection, with
     * false as the second argument, and passed to the overload above. Any reflection failure is
     * printed and the skin stays unchanged.
     */
    static public void updateSkin(long skinConfig)
    {
        if (skinConfig != 0)
        {
            try
            {
                Class<SkinConfig> configClass = SkinConfig.class;
                Class<?> arguments[] = {long.class, boolean.class};
                Constructor<SkinConfig> constructor = configClass.getDeclaredConstructor(arguments);
                if (constructor != null)
                {
                    constructor.setAccessible(true);
                    Object arglist[] = new Object[2];
                    arglist[0] = skinConfig;
                    arglist[1] = false;
                    SkinConfig config = constructor.newInstance(arglist);
                    updateSkin(config);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The receiver calls m_facade on every connectivity broadcast, so it must be unregistered
     * before the facade is cleared, as uninit does.
     */
    static private void registerNetworkMonitor()
    {
        // Listen to connectivity changes
        m_connectionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, final Intent intent)
            {
                m_facade.OnDeviceNetworkChange(isNetworkOnline());
            }
        };
        m_activity.registerReceiver(
                m_connectionReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );
    }

    static private void unregisterNetworkMonitor()
    {
        // Does nothing if no receiver was ever created.
        if (m_connectionReceiver != null)
            m_activity.unregisterReceiver(m_connectionReceiver);
    }

    static public void setBackground(int data[], int width, int height)
    {
        ImageBlurHelper.setScreenShotTextureData(data, width, height);
    }

    static public void setBackgroundFromEGL(int width, int height)
    {
        ImageBlurHelper.setBackgroundFromEGL(width, height);
    }

    /**
     * Online means an active network that is connected or connecting; a missing active network, or
     * any exception during the lookup, reports offline.
     */
    static private boolean isNetworkOnline()
    {
        boolean connected = false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            connected = ((netInfo != null) && (netInfo.isConnectedOrConnecting()));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return connected;
    }

    /**
     * Activity results are routed only to the first-party binder; the host activity must call this
     * from its own onActivityResult.
     */
    static public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        FirstPartyBinder.onActivityResult(requestCode, resultCode, data);
    }

    static public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        PermissionsManager.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    static public void onStart()
    {
        FirstPartyBinder.onActivityStart();
    }

    static public void onStop()
    {
        FirstPartyBinder.onActivityStop();
    }

    static public SkinConfig getSkinConfig()
    {
        return SkinManager.instance().getSkinConfig();
    }

    static public void sendPendingNotifications()
    {
        // Not supported yet
    }

    static public void setNotificationPayload(String payload)
    {
        m_notificationPayload = payload;
    }

    static public void sendUserNotificationEnabled( boolean enabled )
    {
        // Not supported yet
    }

    /**
     * Lets the host supply the credentials for the authentication flow that init launches; it must
     * be set before init to take effect.
     */
    public interface SecureInfoSupportInterface
    {
        Credentials loadOldCredentials();
    }
}
