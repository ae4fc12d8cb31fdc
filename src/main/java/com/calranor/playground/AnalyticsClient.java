/*
 * Java handle for a native analytics client. Each method forwards the native pointer and this
 * wrapper to PlaygroundJNI. delete() frees the native object once, and only when this wrapper owns
 * it, and finalize calls delete() as a fallback.
 */
package com.calranor.playground;

public class AnalyticsClient {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AnalyticsClient(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(AnalyticsClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_AnalyticsClient(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The hook crosses as both its pointer and its object, and a null hook becomes pointer 0.
   */
  public void SetAnalyticsHook(AnalyticsHookBase hook) {
    PlaygroundJNI.AnalyticsClient_SetAnalyticsHook(swigCPtr, this, AnalyticsHookBase.getCPtr(hook), hook);
  }

  public void SendEvent(String eventType, String jsonString) {
    PlaygroundJNI.AnalyticsClient_SendEvent(swigCPtr, this, eventType, jsonString);
  }

  /**
   * Same arguments as SendEvent, but routed to a separate native entry point.
   */
  public void SendEventWithHook(String eventType, String jsonString) {
    PlaygroundJNI.AnalyticsClient_SendEventWithHook(swigCPtr, this, eventType, jsonString);
  }

  public void EndTracking() {
    PlaygroundJNI.AnalyticsClient_EndTracking(swigCPtr, this);
  }

}
