/*
 * Base wrapper for a native display controller in which each method forwards one display command,
 * such as closing, showing dialogs, notifications or errors, toggling the activity indicator, or
 * changing state. Instances arrive through a protected constructor, and swigDirectorDisconnect
 * lets native code detach the wrapper without freeing the object.
 */
package com.calranor.playground;

/**
 * Director base of the display controllers: the SDK calls these methods on the Java subclass.
 */
public class DisplayControllerInterface {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DisplayControllerInterface(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DisplayControllerInterface obj) {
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
        PlaygroundJNI.delete_DisplayControllerInterface(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void Close(boolean closedOnHardwareBack) {
    // The flag tells the controller whether the close came from the hardware back button.
    PlaygroundJNI.DisplayControllerInterface_Close(swigCPtr, this, closedOnHardwareBack);
  }

  public void DisplayConfirmationDialog(String title, String message, String confirmButtonText, String cancelButtonText) {
    PlaygroundJNI.DisplayControllerInterface_DisplayConfirmationDialog(swigCPtr, this, title, message, confirmButtonText, cancelButtonText);
  }

  public void DisplayNotification(String title, String message, String buttonText) {
    PlaygroundJNI.DisplayControllerInterface_DisplayNotification(swigCPtr, this, title, message, buttonText);
  }

  public void DisplayErrors(FlowErrorVector errors) {
    // The errors are passed by pointer, and a null vector is sent as 0.
    PlaygroundJNI.DisplayControllerInterface_DisplayErrors(swigCPtr, this, FlowErrorVector.getCPtr(errors), errors);
  }

  public void SetRootDisplayController(boolean isRootDisplayController) {
    // Marks whether this controller is the root controller, and the flag is forwarded unchanged.
    PlaygroundJNI.DisplayControllerInterface_SetRootDisplayController(swigCPtr, this, isRootDisplayController);
  }

  public void ShowActivityIndicator() {
    PlaygroundJNI.DisplayControllerInterface_ShowActivityIndicator(swigCPtr, this);
  }

  public void HideActivityIndicator() {
    PlaygroundJNI.DisplayControllerInterface_HideActivityIndicator(swigCPtr, this);
  }

  public void TransitionToState(int newState, int previousState) {
    // States cross as plain ints with no check here, and the previous state travels alongside the
    // new one.
    PlaygroundJNI.DisplayControllerInterface_TransitionToState(swigCPtr, this, newState, previousState);
  }

}
