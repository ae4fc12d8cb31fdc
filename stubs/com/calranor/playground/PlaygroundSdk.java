/*
 * Stand-in for the core of the native account SDK (it is not part of this project), in plain Java: the state
 * behind one PlaygroundSetup.Init (the Facade and its authentication, flows, analytics, first-parties and events
 * clients), the SDK's tick on the main looper, the session, analytics events, and the secure storage that goes
 * through the SecureInfoManager which the app's NativeFactory creates.
 */
package com.calranor.playground;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

final class PlaygroundSdk implements AccountService.Store {
  static final long TICK_MS = 16;
  static final String TICKET_KEY = "pg.ticket";
  static final String INSTANCE_ID_KEY = PlaygroundConstants.PG_APPLICATION_PERSISTENCE_PREFIX + ".instanceId";

  // process-wide: the SDK library and the platform services the app registers
  static boolean sdkInitialized;
  static PlaygroundSdk current;
  static NativeFactoryInterface nativeFactory;
  static SecureInfoManagerInterface secureInfoManager;
  static DeviceInfoManagerInterface deviceInfoManager;
  static final PlaygroundJNI.Struct deviceInfo = new PlaygroundJNI.Struct("DeviceInfo");
  /** Storage used while the app has registered no native factory. */
  private static final Map<String, String> memory = new HashMap<>();

  final PlaygroundJNI.Struct gameConfig;
  final int environment;
  final AccountService accounts = new AccountService(this);
  boolean online = true;
  boolean paused;
  DisplayControllerFactoryInterface displayControllerFactory;
  final List<EventHandlerInterface> handlers = new CopyOnWriteArrayList<>();
  AnalyticsHookBase analyticsHook;
  final List<JSONObject> pendingEvents = new ArrayList<>();
  final Map<Integer, FirstPartyClientInterface> firstParties = new LinkedHashMap<>();
  final PlaygroundJNI.Struct firstPartyProperties = new PlaygroundJNI.Struct("Properties");
  PlaygroundJNI.Struct prefilledAccountInfo;
  PlaygroundJNI.Struct session;
  final PlaygroundJNI.Struct noSession = new PlaygroundJNI.Struct("SessionInfo").with("UserId", new PlaygroundJNI.Struct("Guid"));
  AuthenticationFlow flow;

  private final Queue<Runnable> work = new ConcurrentLinkedQueue<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private boolean running = true;
  private boolean pumping;
  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      if (!running) return;
      pump();
      mainHandler.postDelayed(this, TICK_MS);
    }
  };

  private PlaygroundSdk(PlaygroundJNI.Struct gameConfig, int environment) {
    this.gameConfig = gameConfig;
    this.environment = environment;
    firstPartyProperties.put("ubiMobileUseUat", environment == FirstPartyEnvironment.Dev.swigValue());
  }

  static PlaygroundSdk init(PlaygroundJNI.Struct gameConfig, int environment) {
    if (current == null) {
      current = new PlaygroundSdk(gameConfig, environment);
      current.mainHandler.post(current.tick);
    }
    return current;
  }

  static void uninit() {
    PlaygroundSdk sdk = current;
    if (sdk == null) return;
    sdk.endTracking();
    for (FirstPartyClientInterface client : sdk.firstParties.values()) client.Uninit();
    sdk.running = false;
    sdk.mainHandler.removeCallbacks(sdk.tick);
    current = null;
  }

  /** Drops what is still pending, so that the app's busy wait in uninit ends. */
  static boolean uninitSdk() {
    if (current != null) current.work.clear();
    sdkInitialized = false;
    return true;
  }

  void post(Runnable job) {
    work.add(job);
  }

  /** One SDK step: the queued service work, then the running flow. Called by the tick and by the clients' Update. */
  void pump() {
    if (pumping || paused) return;
    pumping = true;
    try {
      for (Runnable job; (job = work.poll()) != null; ) job.run();
      if (flow != null) flow.update();
      if (analyticsHook != null && !pendingEvents.isEmpty()) flushEvents();
    } finally {
      pumping = false;
    }
  }

  // ---- native factory and secure storage

  static void registerNativeFactory(NativeFactoryInterface factory) {
    nativeFactory = factory;
    secureInfoManager = factory.CreateSecureInfoManager();
    deviceInfoManager = factory.CreateDeviceInfoManager();
    DeviceInfo info = new DeviceInfo(PlaygroundJNI.ptr(deviceInfo), false);
    deviceInfoManager.GetTimezoneID(info);
    deviceInfoManager.GetApplicationBundleVersion(info);
  }

  static void unregisterNativeFactory() {
    if (nativeFactory == null) return;
    nativeFactory.DestroySecureInfoManager(secureInfoManager);
    nativeFactory.DestroyDeviceInfoManager(deviceInfoManager);
    nativeFactory = null;
    secureInfoManager = null;
    deviceInfoManager = null;
  }

  static String load(String key) {
    if (secureInfoManager == null) return memory.get(key);
    PlaygroundJNI.Struct out = new PlaygroundJNI.Struct("SecureInfo");
    secureInfoManager.Find(key, new SecureInfo(PlaygroundJNI.ptr(out), false));
    PlaygroundJNI.free(PlaygroundJNI.ptr(out));
    return out.bool("isSuccess") ? out.str("value") : null;
  }

  static void save(String key, String value) {
    if (secureInfoManager == null) memory.put(key, value);
    else secureInfoManager.Update(key, value);
  }

  static void erase(String key) {
    if (secureInfoManager == null) memory.remove(key);
    else secureInfoManager.Remove(key);
  }

  /** Never called with an empty prefix: the app's preferences file holds more than the SDK's keys. */
  static void eraseAll(String prefix) {
    if (secureInfoManager == null) memory.keySet().removeIf(key -> key.startsWith(prefix));
    else secureInfoManager.RemoveAll(prefix);
  }

  @Override
  public String get(String key) {
    return load(key);
  }

  @Override
  public void put(String key, String value) {
    save(key, value);
  }

  @Override
  public void remove(String key) {
    erase(key);
  }

  // ---- session

  String environmentName() {
    return FirstPartyEnvironment.swigToEnum(environment).name();
  }

  boolean isAuthenticated() {
    return session != null;
  }

  /** Signs in with the local service; null on success, else the error. */
  PlaygroundJNI.Struct signIn(String email, String password) {
    return online ? signIn(accounts.checkCredentials(email, password), FirstPartyId.kNone) : error(ErrorCode.PG_NETWORK_REQUIRED, "pg_NetworkRequired");
  }

  /** Signs in the account that a first party's token is linked to. */
  PlaygroundJNI.Struct signInLinked(int firstPartyId, String token) {
    return online ? signIn(accounts.linkedAccount(firstPartyId, token), firstPartyId) : error(ErrorCode.PG_NETWORK_REQUIRED, "pg_NetworkRequired");
  }

  private PlaygroundJNI.Struct signIn(JSONObject account, int firstPartyId) {
    if (account == null) return error(ErrorCode.PG_INVALID_CREDENTIALS, "pg_InvalidCredential");
    startSession(accounts.openSession(account, environmentName()).with("firstParty", firstPartyId));
    return null;
  }

  /** Takes up the open session whose ticket a publisher's app shares (the UbiMobile token). */
  PlaygroundJNI.Struct signInWithTicket(String ticket) {
    PlaygroundJNI.Struct resumed = accounts.resumeSession(ticket, environmentName());
    if (resumed == null) return error(ErrorCode.PG_INVALID_CREDENTIALS, "pg_InvalidCredential");
    startSession(resumed.with("firstParty", FirstPartyId.kUbiMobile));
    return null;
  }

  /** Takes up the session whose ticket is stored, if it is still open. */
  boolean resumeStoredSession() {
    PlaygroundJNI.Struct resumed = accounts.resumeSession(load(TICKET_KEY), environmentName());
    if (resumed != null) startSession(resumed);
    return resumed != null;
  }

  private void startSession(PlaygroundJNI.Struct sessionInfo) {
    session = sessionInfo;
    save(TICKET_KEY, sessionInfo.str("Ticket"));
    track("login", "{}");
  }

  PlaygroundJNI.Struct logout() {
    if (session == null) return error(ErrorCode.PG_NOT_AUTHENTICATED, "pg_NotAuthenticated");
    accounts.closeSession(session.str("Ticket"));
    FirstPartyClientInterface firstParty = firstParties.get(session.num("firstParty"));
    if (firstParty != null && firstParty.GetId() == FirstPartyId.kUbiMobile) {
      firstParty.ImplementCall(new AsyncMethodInterface(PlaygroundJNI.ptr(new PlaygroundJNI.Struct("UbiMobileRemoveToken")), false));
    }
    erase(TICKET_KEY);
    session = null;
    for (EventHandlerInterface handler : handlers) handler.OnLogoutSucceeded();
    return null;
  }

  static PlaygroundJNI.Struct error(ErrorCode code, String message) {
    return new PlaygroundJNI.Struct("ErrorDetails").with("code", code.swigValue()).with("message", message);
  }

  /** Runs a job on the next tick and completes the future with its error, or with success when it gives none. */
  PlaygroundJNI.Struct future(final AsyncJob job) {
    final PlaygroundJNI.Struct future = new PlaygroundJNI.Struct("Future");
    post(new Runnable() {
      @Override
      public void run() {
        PlaygroundJNI.Struct error = job.run(future);
        future.with("error", error).with("state", error == null ? 1 : 2);
      }
    });
    return future;
  }

  interface AsyncJob {
    /** Puts a result in the future if it has one; returns the error, or null. */
    PlaygroundJNI.Struct run(PlaygroundJNI.Struct future);
  }

  // ---- events and analytics

  void flowClosing(boolean canceled) {
    for (EventHandlerInterface handler : handlers) handler.OnFlowClosing(Flows.kAuthenticationFlow, canceled);
  }

  void flowClosed(boolean canceled) {
    for (EventHandlerInterface handler : handlers) handler.OnFlowClosed(Flows.kAuthenticationFlow, canceled);
  }

  /** Keeps an event, with the device and session it comes from, until the hook or EndTracking takes it. */
  JSONObject track(String type, String json) {
    JSONObject event = new JSONObject();
    try {
      event.put("type", type).put("data", json).put("time", System.currentTimeMillis())
          .put("applicationId", gameConfig.struct("applicationId").str("value"))
          .put("applicationVersion", gameConfig.str("applicationVersion"))
          .put("timezone", deviceInfo.str("timezoneID")).put("bundleVersion", deviceInfo.str("bundleVersion"))
          .put("userId", session == null ? "" : session.struct("UserId").str("value"))
          .put("sessionId", session == null ? "" : session.str("SessionId"));
    } catch (JSONException e) {
      Log.w("Playground", "analytics event dropped", e);
      return event;
    }
    pendingEvents.add(event);
    return event;
  }

  /** Hands an event to the registered hook at once. */
  void trackWithHook(String type, String json) {
    JSONObject event = track(type, json);
    if (analyticsHook == null) return;
    pendingEvents.remove(event);
    analyticsHook.OnEvent(type, json);
  }

  private void flushEvents() {
    for (JSONObject event : new ArrayList<>(pendingEvents)) analyticsHook.OnEvent(event.optString("type"), event.optString("data"));
    pendingEvents.clear();
  }

  void endTracking() {
    if (analyticsHook != null) flushEvents();
    for (JSONObject event : pendingEvents) Log.i("Playground", "analytics: " + event);
    pendingEvents.clear();
  }

  // ---- first parties

  void registerFirstParty(FirstPartyClientInterface client) {
    firstParties.put(client.GetId(), client);
    client.Init(new Properties(PlaygroundJNI.ptr(firstPartyProperties), false));
  }

  void unregisterFirstParty(int id) {
    FirstPartyClientInterface client = firstParties.remove(id);
    if (client != null) client.Uninit();
  }
}
