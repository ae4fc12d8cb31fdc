/*
 * Base class whose native counterpart can call OnEvent back into a Java subclass. Construction
 * links the two sides, and the ownership methods decide which side frees the native object.
 */
package com.calranor.playground;

/**
 * Director: AnalyticsClient.SendEventWithHook hands each event to the registered hook.
 */
public class AnalyticsHookBase {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AnalyticsHookBase(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AnalyticsHookBase obj) {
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
        PlaygroundJNI.delete_AnalyticsHookBase(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Ownership is dropped before delete, so disconnecting only zeroes the pointer and leaves the
    // native object alive.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // The native side is told it now owns the object, so Java finalization no longer frees it.
    PlaygroundJNI.AnalyticsHookBase_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PlaygroundJNI.AnalyticsHookBase_change_ownership(this, swigCPtr, true);
  }

  public AnalyticsHookBase() {
    this(PlaygroundJNI.new_AnalyticsHookBase(), true);
    // Runs after this(...) has stored the pointer and ties the native object to this Java
    // instance, so native calls reach overrides.
    PlaygroundJNI.AnalyticsHookBase_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void OnEvent(String eventName, String jsonData) {
    PlaygroundJNI.AnalyticsHookBase_OnEvent(swigCPtr, this, eventName, jsonData);
  }

}
