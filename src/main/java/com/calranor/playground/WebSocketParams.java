/*
 * Wraps websocket parameters built from notification types, an optional connection data string and
 * an optional spaces list. Each constructor overload goes to its own PlaygroundJNI entry point,
 * and the new wrapper owns the result. delete(), also reached from finalize, releases the handle
 * at most once and zeroes it.
 */
package com.calranor.playground;

public class WebSocketParams {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected WebSocketParams(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WebSocketParams obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before calling delete_WebSocketParams and zeroes the handle even when not
   * owned, so repeated calls do nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_WebSocketParams(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public WebSocketParams(StringVector notificationTypes, String connectionJsonData, GuidVector spaces) {
    // Each vector crosses as its handle plus the object itself, which keeps it reachable during
    // the call.
    this(PlaygroundJNI.new_WebSocketParams__SWIG_0(StringVector.getCPtr(notificationTypes), notificationTypes, connectionJsonData, GuidVector.getCPtr(spaces), spaces), true);
  }

  public WebSocketParams(StringVector notificationTypes, String connectionJsonData) {
    this(PlaygroundJNI.new_WebSocketParams__SWIG_1(StringVector.getCPtr(notificationTypes), notificationTypes, connectionJsonData), true);
  }

  public WebSocketParams(StringVector notificationTypes) {
    this(PlaygroundJNI.new_WebSocketParams__SWIG_2(StringVector.getCPtr(notificationTypes), notificationTypes), true);
  }

  public WebSocketParams() {
    this(PlaygroundJNI.new_WebSocketParams__SWIG_3(), true);
  }

  public WebSocketParams(WebSocketParams rvalue) {
    // The copy is owned by the new wrapper; a null rvalue is passed as handle 0.
    this(PlaygroundJNI.new_WebSocketParams__SWIG_4(WebSocketParams.getCPtr(rvalue), rvalue), true);
  }

}
