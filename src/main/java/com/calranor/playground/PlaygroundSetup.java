/*
 * Static controls for the native SDK. They set flags and web socket parameters, start and stop the
 * SDK, and build a Facade from a GameConfig. Each Init overload returns null when native code
 * yields address 0. Otherwise it returns a Facade wrapped with the ownership flag false, so the
 * Java side never frees it. An instance made by the public constructor owns its native object.
 */
package com.calranor.playground;

public class PlaygroundSetup {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PlaygroundSetup(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PlaygroundSetup obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_PlaygroundSetup(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static void SetNeedInitializeUbiservices(boolean needInitialize) {
    PlaygroundJNI.PlaygroundSetup_SetNeedInitializeUbiservices(needInitialize);
  }

  public static void SetWorkWithMsdk(boolean workWithMsdk) {
    PlaygroundJNI.PlaygroundSetup_SetWorkWithMsdk(workWithMsdk);
  }

  public static boolean GetWorkWithMsdk() {
    return PlaygroundJNI.PlaygroundSetup_GetWorkWithMsdk();
  }

  public static void SetWebSocketParams(WebSocketParams webSocketParams) {
    // Sends the params as its address (0 for null) and as the object.
    PlaygroundJNI.PlaygroundSetup_SetWebSocketParams(WebSocketParams.getCPtr(webSocketParams), webSocketParams);
  }

  public static void InitSDK() {
    PlaygroundJNI.PlaygroundSetup_InitSDK();
  }

  public static boolean UninitSDK() {
    return PlaygroundJNI.PlaygroundSetup_UninitSDK();
  }

  public static Facade Init(GameConfig gameConfig, FirstPartyEnvironment environment) {
    // environment.swigValue() runs before the native call, so a null environment throws
    // NullPointerException here.
    long cPtr = PlaygroundJNI.PlaygroundSetup_Init__SWIG_0(GameConfig.getCPtr(gameConfig), gameConfig, environment.swigValue());
    return (cPtr == 0) ? null : new Facade(cPtr, false);
  }

  public static Facade Init(GameConfig gameConfig) {
    // Without an environment, a separate native entry point is used.
    long cPtr = PlaygroundJNI.PlaygroundSetup_Init__SWIG_1(GameConfig.getCPtr(gameConfig), gameConfig);
    return (cPtr == 0) ? null : new Facade(cPtr, false);
  }

  public static void Uninit() {
    PlaygroundJNI.PlaygroundSetup_Uninit();
  }

  public PlaygroundSetup() {
    this(PlaygroundJNI.new_PlaygroundSetup(), true);
  }

}
