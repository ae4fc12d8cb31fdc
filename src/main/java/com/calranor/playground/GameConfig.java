/*
 * Holds game settings in a native object and reads and writes them through PlaygroundJNI using
 * this wrapper's address. Each public constructor creates the native config with the ownership
 * flag true, so delete or finalize frees it. They differ only in whether the application id is a
 * Guid or a String, and whether a game version is supplied. Guid and SkinConfig results are
 * wrapped with the ownership flag false.
 */
package com.calranor.playground;

public class GameConfig {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected GameConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GameConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Idempotent: the first call zeroes the address, so repeated calls and finalize are no-ops.
   * Native memory is freed only if this wrapper owns it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_GameConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GameConfig(Guid applicationId, String buildId, String gameStartEventGameVersion) {
    // The Guid is passed both as its address and as the object.
    this(PlaygroundJNI.new_GameConfig__SWIG_0(Guid.getCPtr(applicationId), applicationId, buildId, gameStartEventGameVersion), true);
  }

  public GameConfig(Guid applicationId, String buildId) {
    this(PlaygroundJNI.new_GameConfig__SWIG_1(Guid.getCPtr(applicationId), applicationId, buildId), true);
  }

  public GameConfig(String applicationId, String buildId, String gameStartEventGameVersion) {
    this(PlaygroundJNI.new_GameConfig__SWIG_2(applicationId, buildId, gameStartEventGameVersion), true);
  }

  public GameConfig(String applicationId, String buildId) {
    this(PlaygroundJNI.new_GameConfig__SWIG_3(applicationId, buildId), true);
  }

  public void SetApplicationId(Guid application) {
    PlaygroundJNI.GameConfig_SetApplicationId(swigCPtr, this, Guid.getCPtr(application), application);
  }

  /**
   * A new Guid wrapper is built on every call from the returned address, with the ownership flag
   * set to false.
   */
  public Guid GetApplicationId() {
    return new Guid(PlaygroundJNI.GameConfig_GetApplicationId(swigCPtr, this), false);
  }

  public void SetBuildId(String buildId) {
    PlaygroundJNI.GameConfig_SetBuildId(swigCPtr, this, buildId);
  }

  public String GetBuildId() {
    return PlaygroundJNI.GameConfig_GetBuildId(swigCPtr, this);
  }

  public void SetCountry(String country) {
    PlaygroundJNI.GameConfig_SetCountry(swigCPtr, this, country);
  }

  public String GetCountry() {
    return PlaygroundJNI.GameConfig_GetCountry(swigCPtr, this);
  }

  public void SetLanguage(String language) {
    PlaygroundJNI.GameConfig_SetLanguage(swigCPtr, this, language);
  }

  public String GetLanguage() {
    return PlaygroundJNI.GameConfig_GetLanguage(swigCPtr, this);
  }

  /**
   * This class has no setter for this value; it is supplied through the three-argument
   * constructors.
   */
  public String GetGameStartEventGameVersion() {
    return PlaygroundJNI.GameConfig_GetGameStartEventGameVersion(swigCPtr, this);
  }

  public String GetApplicationVersion() {
    return PlaygroundJNI.GameConfig_GetApplicationVersion(swigCPtr, this);
  }

  public void SetApplicationVersion(String applicationVersion) {
    PlaygroundJNI.GameConfig_SetApplicationVersion(swigCPtr, this, applicationVersion);
  }

  public SkinConfig GetSkinConfig() {
    // A new SkinConfig wrapper is built from the returned address on each call, with the ownership
    // flag false.
    return new SkinConfig(PlaygroundJNI.GameConfig_GetSkinConfig(swigCPtr, this), false);
  }

}
