package com.calranor.playground;

/**
 * The SDK side of a flow, handed to the display controller that shows it: the views send their events
 * here, and the presentation's tick calls UpdateFromPresentation.
 */
public class DisplayCallbackInterface {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DisplayCallbackInterface(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DisplayCallbackInterface obj) {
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
        PlaygroundJNI.delete_DisplayCallbackInterface(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void OnDisplayEvent(DisplayEvent event) {
    PlaygroundJNI.DisplayCallbackInterface_OnDisplayEvent(swigCPtr, this, DisplayEvent.getCPtr(event), event);
  }

  public void UpdateFromPresentation() {
    PlaygroundJNI.DisplayCallbackInterface_UpdateFromPresentation(swigCPtr, this);
  }

}
