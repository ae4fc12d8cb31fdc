/*
 * Wraps a native display event that is identified only by an int type. Subclasses add their
 * payload and keep their own pointer, while this class holds the upcast base pointer.
 */
package com.calranor.playground;

/**
 * An event the views send through DisplayCallbackInterface.OnDisplayEvent; its type is a
 * CommonDisplayEventType or AuthenticationDisplayEventType value.
 */
public class DisplayEvent {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DisplayEvent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DisplayEvent obj) {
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
        PlaygroundJNI.delete_DisplayEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DisplayEvent(int type) {
    // The type int is forwarded with no check that it belongs to either enum.
    this(PlaygroundJNI.new_DisplayEvent(type), true);
  }

}
