/*
 * Wraps the native events client, with which Java registers and unregisters EventHandlerInterface
 * handlers by pointer.
 */
package com.calranor.playground;

public class EventsClient {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected EventsClient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EventsClient obj) {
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
        PlaygroundJNI.delete_EventsClient(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void RegisterEventCallback(EventHandlerInterface handler) {
    // The handler crosses as its native pointer together with the Java object, and a null handler
    // is sent as 0.
    PlaygroundJNI.EventsClient_RegisterEventCallback(swigCPtr, this, EventHandlerInterface.getCPtr(handler), handler);
  }

  public void UnregisterEventCallback(EventHandlerInterface handler) {
    // Takes the same kind of handler given at registration, and only the pointer and the object
    // are passed, with no matching done in Java.
    PlaygroundJNI.EventsClient_UnregisterEventCallback(swigCPtr, this, EventHandlerInterface.getCPtr(handler), handler);
  }

}
